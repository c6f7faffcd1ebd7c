/*
 * A full-screen overlay offering four publish choices plus a close icon. show logs an entry event,
 * starts staggered slide-up animations and then makes the view visible. hide puts every group back
 * at its off-screen offset and sets the view to GONE. One shared listener routes all taps: each
 * group logs its content type and starts PhotoPublishStartActivity with its own entry string,
 * while the close icon or the backdrop hides the overlay. The animators are kept in fields so that
 * every show and every reset cancels the previous run first.
 */
package com.ss.android.evvidex.main.entry

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bytedance.bdtracker.MobilityAnimator
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.applog.PublishLogHelper
import com.ss.android.evvidex.common.util.startActivity
import com.ss.android.evvidex.common.util.toActivity
import com.ss.android.evvidex.publish.controller.PhotoPublishStartActivity
import platform.android.extension.bind
import platform.http.PageLifecycle

class PublishEntryViewContainer : RelativeLayout {

    /**
     * These hold the animators from the latest run so cancelAnimations can stop them. Each stays
     * null until the first show.
     */
    private var videoAnimator: Animator? = null
    private var photoAnimator: Animator? = null
    private var beatAnimator: Animator? = null
    private var skyAnimator: Animator? = null
    private var closeAnimator: Animator? = null

    private val mCloseView: View by bind(R.id.publish_entry_iv_close_icon)

    private val mVideoGroup: ViewGroup by bind(R.id.publish_entry_ll_video_group)

    private val mPhotoGroup: ViewGroup by bind(R.id.publish_entry_ll_photo_group)

    private val mBeatGroup: ViewGroup by bind(R.id.publish_entry_ll_beat_group)

    private val mSkyGroup: ViewGroup by bind(R.id.publish_entry_ll_sky_group)

    var lifecycle: PageLifecycle? = null

    /**
     * This name goes to every log call and to createIntent. Callers may replace the default before
     * calling show.
     */
    var pageName: String = "choose_content_type"

    /**
     * This is the translationY offset, in pixels, where hidden groups wait and where slideIn
     * starts. Both uses read this one field, so the parked position and the animation start always
     * agree.
     */
    private val slideDistance = 800f

    /**
     * This property is declared above init, so it is already set when initView attaches it. One
     * instance serves all five children and the container, and it tells them apart by view id.
     */
    private val clickListener: OnClickListener = EntryClickListener(this)

    private class EntryClickListener(private val container: PublishEntryViewContainer) : OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.publish_entry_ll_video_group -> {
                    PublishLogHelper.enterChooseContentType(container.pageName, "video")
                    container.launchPublish("CommonVideoEntry")
                }
                R.id.publish_entry_ll_photo_group -> {
                    PublishLogHelper.enterChooseContentType(container.pageName, "photo")
                    container.launchPublish("CommonPostEntry")
                }
                R.id.publish_entry_ll_beat_group -> {
                    PublishLogHelper.enterChooseContentType(container.pageName, "beatvideo")
                    container.launchPublish("musicPost")
                }
                R.id.publish_entry_ll_sky_group -> {
                    PublishLogHelper.enterChooseContentType(container.pageName, "dynamic_filter")
                    container.launchPublish("dynamicFilter")
                }
                R.id.publish_entry_iv_close_icon -> container.hide()
                // A tap on the backdrop matches the container's own id. That id is checked after
                // all the child ids.
                container.id                             -> container.hide()
            }
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        initView()
    }

    private fun initView() {
        // Passing true for attachToRoot adds the inflated views as direct children. The bound
        // group views come from this layout, so inflation must happen before any of them is used.
        LayoutInflater.from(context).inflate(R.layout.layout_publish_entry_view, this, true)

        mVideoGroup.setOnClickListener(clickListener)
        mPhotoGroup.setOnClickListener(clickListener)
        mBeatGroup.setOnClickListener(clickListener)
        mSkyGroup.setOnClickListener(clickListener)
        mCloseView.setOnClickListener(clickListener)
        setOnClickListener(clickListener)

        // Parking the groups now means the first show slides them in from below.
        resetPositions()
    }

    /**
     * Nothing happens unless lifecycle resolves to an activity. In that case the click has already
     * been logged, but nothing launches and the overlay stays open. The transition is overridden
     * right after startActivity so the slide-from-bottom animation applies to that launch.
     */
    private fun launchPublish(entry: String) {
        val activity = lifecycle?.toActivity()
        activity?.let {
            lifecycle.startActivity(PhotoPublishStartActivity.createIntent(pageName, entry))
            it.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_bottom)
            hide()
        }
    }

    /**
     * Resetting before hiding ensures the next show starts from the parked offset with no animator
     * still running.
     */
    fun hide() {
        resetPositions()

        visibility = View.GONE
    }

    fun show() {
        PublishLogHelper.enterRelease(pageName)

        playEnterAnimations()

        visibility = View.VISIBLE
    }

    /**
     * INVISIBLE and GONE both count as not showing.
     */
    val isShowing: Boolean
        get() = visibility == VISIBLE

    // Slides the view up from below into place after the given delay.
    private fun slideIn(view: View, delay: Long): Animator {
        val slideAnimator = ObjectAnimator.ofFloat(view, "translationY", slideDistance, 0f)
        slideAnimator.startDelay = delay
        slideAnimator.interpolator = MobilityAnimator.ElasticInterpolator(0.8f)
        // With the delays of 0, 100, 200 and 300 ms used by playEnterAnimations, the last group
        // settles at 300 + 800 = 1100 ms.
        slideAnimator.duration = 800
        slideAnimator.start()
        return slideAnimator
    }

    private fun rotateCloseIcon(): Animator
    {
        // The icon turns a quarter turn back to upright in 500 ms with no delay, so it finishes
        // before any group does.
        val  closeAnimator = ObjectAnimator.ofFloat(mCloseView, "rotation", -90f, 0f)
        closeAnimator.duration = 500
        closeAnimator.start()
        return closeAnimator
    }

    private fun playEnterAnimations() {
        // This cancel stops a show that arrives mid-run from leaving two animators writing the
        // same translationY.
        cancelAnimations()

        videoAnimator = slideIn(mVideoGroup, 0)
        photoAnimator = slideIn(mPhotoGroup, 100)
        beatAnimator = slideIn(mBeatGroup, 200)
        skyAnimator = slideIn(mSkyGroup, 300)

        closeAnimator = rotateCloseIcon()
    }

    private fun resetPositions() {
        // Cancelling must come first. Otherwise a running animator would overwrite these values on
        // its next frame.
        cancelAnimations()

        mVideoGroup.translationY = slideDistance
        mPhotoGroup.translationY = slideDistance
        mBeatGroup.translationY = slideDistance
        mSkyGroup.translationY = slideDistance

        mCloseView.rotation = 0f
    }

    private fun cancelAnimations() {
        videoAnimator?.cancel()
        photoAnimator?.cancel()
        beatAnimator?.cancel()
        skyAnimator?.cancel()
        closeAnimator?.cancel()
    }
}

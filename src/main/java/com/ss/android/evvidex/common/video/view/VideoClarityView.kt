/*
 * A popup that lets the user choose a video resolution, drawn inside a bubble. addVideoClarityItem
 * rebuilds one checkable row per resolution, marks the current one and, off Wi‑Fi, shows each
 * row's size in MB. A row click hides the popup, moves the check mark to the row whose label
 * matches, then hands the resolution to clarityCheckClickAction. The setViewLoaction methods
 * translate the popup above an anchor view, showView toggles visibility with an optional scale
 * animation, and addView/removeView attach and detach it. The bubble and list views are looked up
 * in init, so they exist before any other method runs.
 */
package com.ss.android.evvidex.common.video.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.dialog.view.BubbleRelativeLayout
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.video.videoController.VideoController
import com.ss.android.evvidex.common.video.videoController.ViewAnimator
import com.ss.ttvideoengine.Resolution
import com.ss.ttvideoengine.model.VideoInfo
import com.ss.ttvideoengine.model.VideoModel

import platform.android.extension.noDoubleClick
import platform.util.action.Action1

class VideoClarityView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * When null, a row click still updates the check marks and hides the popup.
     */
    var clarityCheckClickAction: Action1<Resolution>? = null
    lateinit var mBubbleRelativeLayout: BubbleRelativeLayout
    lateinit var mClarityLayout: LinearLayout
    /**
     * Holds the rows currently shown; each click handler walks this list to move the check mark.
     */
    var mItemViewList: ArrayList<View> = arrayListOf<View>()

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_video_clarity_view, this)
        assignViews()
    }

    fun assignViews() {

        mBubbleRelativeLayout = findViewById<BubbleRelativeLayout>(R.id.video_clarity_view)!!
        mClarityLayout = findViewById<LinearLayout>(R.id.clarity_layout)!!

    }

    fun addVideoClarityItem(resolutionTypes: ArrayList<Resolution>, videoModel: VideoModel?, pResolution: Resolution) {

        // Both the list and the layout are cleared so repeated calls do not stack duplicate rows.
        mItemViewList.clear()
        mClarityLayout.removeAllViews()
        // Iterates from last to first, so rows appear in reverse order: a list of a, b, c shows c
        // at the top.
        var i = resolutionTypes.size - 1
        while (i >= 0) {
            val resolution = resolutionTypes[i]
            // The row is inflated without attaching and is added to the layout only after it is
            // set up.
            val root = LayoutInflater.from(context).inflate(R.layout.video_clarity_item_view, mClarityLayout, false)
            // The handler captures this row's resolution, but it matches rows by label text, so
            // two resolutions sharing a label would both end up checked.
            root.noDoubleClick(rx.functions.Action1<Void> {

                showView(isShow = false, hasAnimation = true)
                val checkedText = VideoController.getDefinitionText(resolution)
                for (currentItem in mItemViewList) {
                    val clarityNameView = currentItem.findViewById<CheckedTextView>(R.id.clarity_name)!!
                    val vsize = currentItem.findViewById<CheckedTextView>(R.id.video_size)!!
                    clarityNameView.isChecked = false
                    vsize.isChecked = false
                    if (clarityNameView.text == checkedText) {
                        clarityNameView.isChecked = true
                        vsize.isChecked = true
                    }
                }
                clarityCheckClickAction?.action(resolution)
            })

            val clarityName = VideoController.getDefinitionText(resolution)
            val clarityNameView = root.findViewById<CheckedTextView>(R.id.clarity_name)!!
            val vsize = root.findViewById<CheckedTextView>(R.id.video_size)!!
            clarityNameView.isChecked = false
            vsize.isChecked = false
            // The initial check compares enum names against the resolution passed in.
            if (pResolution.name == resolution.name) {
                clarityNameView.isChecked = true
                vsize.isChecked = true
            }

            val videoRef = videoModel?.videoRef
            // Sizes are filled in only off Wi‑Fi; otherwise the size view keeps whatever
            // visibility the layout gives it.
            if (videoRef != null && !Utils.isWIFI(context)) {
                var target: VideoInfo? = null
                for (v in videoRef.mVideoList) {
                    if (v.resolution == resolution) {
                        target = v
                        break
                    }
                }
                // With no VideoInfo for this resolution, the size is 0 and the label stays hidden.
                val sieze = if (target != null) target.mSize else 0L
                // Integer division truncates: 1,572,864 bytes gives 1, shown as "1M", and anything
                // under 1,048,576 gives 0, so no label.
                val sizeInMb = (sieze / 1024 / 1024).toInt()
                if (sizeInMb > 0) {
                    vsize.visibility = View.VISIBLE
                    vsize.text = "${sizeInMb}M"
                }
            }
            mItemViewList.add(root)
            clarityNameView.text = clarityName
            mClarityLayout.addView(root)
            i--
        }
    }

    /**
     * Centers the bubble over trackerView and places it 10dp above it. A bubble 200px wide over an
     * anchor 80px wide at x=500 gives des 60 and offsetX 440. The visible rects are empty until
     * layout has run.
     */
    fun setViewLoaction(trackerView: View) {

        val anchorLocation = IntArray(2)
        trackerView.getLocationOnScreen(anchorLocation)
        val trackerViewRect = Rect()
        trackerView.getLocalVisibleRect(trackerViewRect)
        val bubbleRevRect = Rect()
        mBubbleRelativeLayout.getLocalVisibleRect(bubbleRevRect)
        // The bubble's leg sits at the middle of its bottom edge.
        mBubbleRelativeLayout.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.BOTTOM, bubbleRevRect.width() / 2f)
        val des = ((bubbleRevRect.width() - trackerViewRect.width()) / 2).toFloat()
        val offsetX = (anchorLocation[0] - des).toInt()
        val offsetY = anchorLocation[1] - bubbleRevRect.height() - UIUtils.dip2Px(getContext(), 10f)
        ViewAnimator.putOn(mBubbleRelativeLayout).translation(offsetX.toFloat(), offsetY.toFloat())

    }

    /**
     * Moves the whole view rather than the bubble and puts the leg at the bubble's right edge.
     * Horizontally, it places the view three quarters of its own width left of the anchor.
     */
    fun setViewLoactionLeft(trackerView: View) {

        val anchorLocation = IntArray(2)
        trackerView.getLocationOnScreen(anchorLocation)
        val trackerViewRect = Rect()
        trackerView.getLocalVisibleRect(trackerViewRect)
        val currentViewRect = Rect()
        this.getLocalVisibleRect(currentViewRect)
        val bubbleRevRect = Rect()
        mBubbleRelativeLayout.getLocalVisibleRect(bubbleRevRect)
        mBubbleRelativeLayout.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.BOTTOM, (bubbleRevRect.width()).toFloat())
        val offsetX = (anchorLocation[0] - currentViewRect.width() * 3 / 4).toInt()
        val offsetY = anchorLocation[1] - currentViewRect.height() - UIUtils.dip2Px(getContext(), 10f)
        ViewAnimator.putOn(this).translation(offsetX.toFloat(), offsetY.toFloat())

    }

    /**
     * On hide, the outer view becomes GONE while the bubble is only INVISIBLE.
     */
    fun showView(isShow: Boolean, hasAnimation: Boolean) {

        visibility = if (isShow) View.VISIBLE else View.GONE
        mBubbleRelativeLayout.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
        if (hasAnimation)
            bubbleViewAnimation(isShow)

    }

    fun bubbleViewAnimation(isShow: Boolean) {

        val anchorLocation = IntArray(2)
        mBubbleRelativeLayout.getLocationOnScreen(anchorLocation)
        val bubbleRevRect = Rect()
        mBubbleRelativeLayout.getLocalVisibleRect(bubbleRevRect)
        val set = AnimationSet(true)
        // Scales only vertically, from 0 to 1 when showing and 1 to 0 when hiding. The pivot comes
        // from the bubble's on-screen left x and its on-screen y plus its height.
        val animation = ScaleAnimation(1f, 1f, if (isShow) 0f else 1f, if (isShow) 1f else 0f, Animation.ABSOLUTE, anchorLocation[0].toFloat(), Animation.ABSOLUTE, anchorLocation[1] + bubbleRevRect.height().toFloat())
        animation.interpolator = AccelerateInterpolator()
        set.addAnimation(animation)
        set.duration = 400
        mBubbleRelativeLayout.startAnimation(set)

    }

    fun addView(parentView: ViewGroup) {

        // Adds the view only when it has no parent, because Android throws if a view that already
        // has a parent is added again.
        if (parent == null) {
            parentView.addView(this)
        }

    }

    fun removeView(parentView: ViewGroup) {

        // Hides the popup and starts the hide animation before detaching it from parentView.
        this.visibility = View.GONE
        showView(isShow = false, hasAnimation = true)
        parentView.removeView(this)

    }

}

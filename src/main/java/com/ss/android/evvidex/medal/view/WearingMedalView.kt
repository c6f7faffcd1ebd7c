/*
 * Shows one camera medal and lets the user act on it according to its status: go and unlock it,
 * claim it, or view it as already obtained. setData must run first; it loads both medal images,
 * sets the texts and attaches the tap handler for the status. A claim calls the medal API and, on
 * success, posts an ObtainMedalEvent on the EventBus. It then plays a layered animation: the medal
 * lifts and grows, its active image fades in under a shimmer sweep, it shrinks back, and the
 * button text crossfades into the obtained texts.
 */
package com.ss.android.evvidex.medal.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.animation.PathInterpolatorCompat

import com.bytedance.bdtracker.CameraMedalApi
import com.bytedance.bdtracker.ObtainMedalEvent
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.applog.MedalLogHelper
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.view.ShimmerFrameLayout
import com.ss.android.evvidex.medal.model.CameraMedalModel
import com.ss.android.evvidex.medal.model.UserCameraMedalModel

import de.greenrobot.event.EventBus

import platform.android.extension.bind
import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.IResult

import rx.functions.Action0

/**
 * Inflates its own layout in init, so the bound child views are available as soon as construction
 * finishes.
 */
class WearingMedalView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Holds the medal images; playEnterAnimation scales, lifts and shimmers it as one unit.
     */
    private val medalDrawableLayout: MedalShimmerFrameLayout by bind(this, R.id.sfl_medal)
    private val medalContentIv: ViewGroup by bind(this, R.id.ll_wearing_medal_content)

    private val medalUnwearIv: ImageView by bind(this, R.id.iv_medal_unwear)
    /**
     * The active medal image sits above the inactive one, and fading its alpha from 0 to 1 makes
     * the medal look unlocked.
     */
    private val medalWearingIv: ImageView by bind(this, R.id.iv_medal_wear)

    private val cancelIv: ImageView by bind(this, R.id.iv_dismiss_wearing_medal)
    private val wearMedalTv: TextView by bind(this, R.id.tv_wearing_medal)
    private val wearingMedalTipTv: TextView by bind(this, R.id.tv_medal_wearing_tip)
    private val wearingMedalReasonTv: TextView by bind(this, R.id.tv_medal_wearing_reason)
    private val medalDescriptionTv: TextView by bind(this, R.id.tv_medal_description)
    private val medalNameTv: TextView by bind(this, R.id.tv_medal_name)
    private val fakeAnimView: View by bind(this, R.id.fakeAnimView)

    /**
     * Kept from the last setData call.
     */
    private var medalModel: UserCameraMedalModel? = null

    /**
     * The setter replaces the dismiss button's tap handler with one that calls the new action;
     * setting null leaves a handler that does nothing.
     */
    var cancelAction: Action0? = null
        set(value) {
            field = value
            cancelIv.noDoubleClick{
                value?.call()
            }
        }

    /**
     * received turns true only after a successful claim, and requesting is true while a claim
     * request is in flight; together they stop repeat claims.
     */
    private var received = false
    private var requesting = false
    private val debugMode = false

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_wearing_model, this)
        initView()
    }

    private fun initView() {
        // These views start hidden because they belong to the obtained state, which the enter
        // animation or status 2 and 3 reveal.
        medalWearingIv.alpha = 0f
        wearingMedalReasonTv.alpha = 0f
        wearingMedalTipTv.alpha = 0f
        // Empty handlers make the medal and content area clickable, so taps on them are consumed
        // here rather than reaching views behind them.
        medalDrawableLayout.noDoubleClick {  }
        medalContentIv.noDoubleClick {  }
    }

    /**
     * Resets received but not requesting, so a request still in flight from an earlier call keeps
     * blocking claims until it ends.
     */
    fun setData(pageLifecycle: PageLifecycle, fragment: BaseDialogFragment, pageName:String, enterFrom:String,medalModel: UserCameraMedalModel) {
        this.medalModel = medalModel
        received = false
        // If cameraMedalModel is null, nothing below runs and every view keeps its previous text,
        // image and handler.
        medalModel.cameraMedalModel?.run {
            medalNameTv.text = cameraName

            // The transparent drawable is the placeholder for both images while they load.
            val transparentDrawable = ColorDrawable(
                    medalUnwearIv.context.resources.getColor(R.color.transparent))
            //解锁图片
            ImageLoaderUtils.displayImage(pageLifecycle, iconActiveUrl, medalWearingIv,
                    transparentDrawable)
            //底框图片
            ImageLoaderUtils.displayImage(pageLifecycle, iconInactiveUrl, medalUnwearIv,
                    transparentDrawable)

            if (debugMode) {
                medalModel.cameraStatus = 1
            }
            // A status other than 0 to 3 matches no branch and leaves visibility and tap handlers
            // from any earlier state.
            when (medalModel.cameraStatus) {
                0//锁定
                -> {
                    medalWearingIv.alpha = 0f
                    wearingMedalReasonTv.alpha = 0f
                    wearingMedalTipTv.alpha = 0f
                    medalDescriptionTv.alpha = 1f
                    wearMedalTv.alpha = 1f
                    // Locked state: the progress text and the unlock button are shown, and the
                    // obtained texts stay hidden.
                    medalDescriptionTv.text = buildProgressText(medalModel, this)
                    wearMedalTv.text = toLockText
                    wearMedalTv.noDoubleClick {
                        MedalLogHelper.medalOperation(id, enterFrom, "go_unlock")
                        // The operation is logged before the URL is checked, so a tap is recorded
                        // even when the URL cannot be parsed or the fragment has no activity.
                        val entity = BridgeUtil.parseWebViewUrl(toLockUrl)
                        if (entity != null) {
                            val activity = fragment.activity
                            if (activity != null) {
                                val opened = BridgeUtil.openPageFromType(activity, fragment, entity, pageName)
                                // The view is dismissed whenever a page open was attempted, but
                                // the event, flagged true, is posted only when the open succeeded.
                                cancelAction?.call()
                                if (opened) {
                                    EventBus.getDefault()
                                            .post(ObtainMedalEvent(medalModel.cameraId, true))
                                }
                            }
                        }
                    }
                }
                1//可领取
                -> {
                    medalWearingIv.alpha = 0f
                    wearingMedalReasonTv.alpha = 0f
                    wearingMedalTipTv.alpha = 0f
                    medalDescriptionTv.alpha = 1f
                    wearMedalTv.alpha = 1f
                    medalDescriptionTv.text = buildProgressText(medalModel, this)
                    // The obtained texts are filled in now while still invisible, so the final
                    // crossfade only has to change alpha.
                    wearingMedalReasonTv.text = unlockedText
                    wearingMedalTipTv.text = obtainedText
                    wearMedalTv.text = "领取"
                    wearMedalTv.noDoubleClick {
                        if (debugMode) {
                            playEnterAnimation()
                        }
                        // For example, a second tap while the first request is pending hits
                        // requesting and returns; a tap after success hits received and returns.
                        if (received || requesting) return@noDoubleClick
                        requesting = true
                        MedalLogHelper.medalOperation(id,enterFrom,"go_receive")
                        CameraMedalApi.obtainCameraMedal(medalModel.cameraId,
                                object : SimpleJsonResponseHandler() {
                                    override fun lifecycle(): PageLifecycle? {
                                        return pageLifecycle
                                    }

                                    override fun success() {
                                        EventBus.getDefault()
                                                .post(ObtainMedalEvent(medalModel.cameraId))
                                        // Set before the animation starts, so taps during the
                                        // animation are ignored.
                                        received = true
                                        playEnterAnimation()
                                    }

                                    // end runs after success or failure, so requesting is cleared
                                    // either way and a failed claim can be retried.
                                    override fun end(iResult: IResult) {
                                        super.end(iResult)
                                        requesting = false
                                    }
                                })
                    }
                }
                // Obtained states are shown statically with no animation, and the empty handler
                // drops any claim or unlock action left from an earlier status.
                2,
                3
                -> {
                    medalWearingIv.alpha = 1f
                    wearingMedalReasonTv.alpha = 1f
                    wearingMedalTipTv.alpha = 1f
                    medalDescriptionTv.alpha = 0f
                    wearMedalTv.alpha = 0f
                    wearMedalTv.noDoubleClick {  }
                    wearingMedalReasonTv.text = unlockedText
                    wearingMedalTipTv.text = obtainedText
                }
            }
        }
    }

    /**
     * Example: lockedText "A", progress 3, threshold 10 gives "A\n当前进度：3/10", with only "3/10" in
     * bold, because the span starts at prefix.length.
     */
    private fun buildProgressText(medalModel: UserCameraMedalModel, cameraMedalModel: CameraMedalModel): SpannableStringBuilder {
        val prefix = cameraMedalModel.lockedText+"\n" + "当前进度："
        val msg = prefix+medalModel.progress+"/"+cameraMedalModel.threshold
        val spannableStringBuilder = SpannableStringBuilder(msg)
        spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD),prefix.length,msg.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableStringBuilder
    }

    /**
     * Timeline in ms: lift and grow 0–500, active image fade-in and shimmer 200–600, hold at 1.5
     * until 750, shrink 750–950, text crossfade 800–900.
     */
    private fun playEnterAnimation() {
        val animeSet = AnimatorSet()

        // Resets the transform so that replaying starts from the resting pose rather than from
        // wherever the last run stopped.
        medalDrawableLayout.scaleX = 1f
        medalDrawableLayout.scaleY = 1f
        medalDrawableLayout.translationY = 0f
        medalDrawableLayout.translationX = 0f

        val scaleOutInterpolator = PathInterpolatorCompat.create(0.14f, 1.0f, 0.34f, 1f)
        val scaleXStageOneAnim = createFloatAnimator(medalDrawableLayout, "scaleX", 1f, 1.5f, 500, 0, scaleOutInterpolator)
        // The listener copies the scaleX value to scaleY and derives the lift, so a single
        // animator drives all three.
        scaleXStageOneAnim.addUpdateListener { animation ->
            val value = animation.animatedValue
            if (value is Float) {
                // 缩放比例
                val scale = 1f
                // Maps scale 1 to 1.5 onto 0 to 1; for example, a scale of 1.25 gives x = 0.5 and
                // translationY = -15.
                val x = ((value- scale)/(1.5f - scale))
                medalDrawableLayout.translationY = -30 * x
                medalDrawableLayout.scaleX = value
                medalDrawableLayout.scaleY = value
            }
        }

        // With the pivot at the bottom centre, the medal grows upward and sideways while its
        // bottom edge stays put. These values are read when playEnterAnimation runs, so they
        // depend on the layout already having a size.
        medalDrawableLayout.pivotX = (medalDrawableLayout.width/2).toFloat()
        medalDrawableLayout.pivotY = medalDrawableLayout.height*1f

        val wearingMedalAlphaAnim = createAlphaAnimator(medalWearingIv,0f, 1f, 400, 200)
        wearingMedalAlphaAnim.addUpdateListener { animation ->
            val value = animation.animatedValue
            if (value is Float) {
                medalWearingIv.alpha = value
            }
        }

        // Sets up the shimmer so that it does not start on its own; the light-sweep animator below
        // controls it frame by frame.
        medalDrawableLayout.setBaseAlpha(1f)
        medalDrawableLayout.setDuration(400)
        medalDrawableLayout.setDropoff(0f)
        medalDrawableLayout.setIntensity(0.2f)
        medalDrawableLayout.setTilt(-45f)
        medalDrawableLayout.setAutoStart(false)
        medalDrawableLayout.setAngle(ShimmerFrameLayout.MaskAngle.CW_90)
        medalDrawableLayout.setRepeatMode(ValueAnimator.RESTART)
        medalDrawableLayout.setMaskShape(ShimmerFrameLayout.MaskShape.LINEAR)
        val lightTransInterpolator = PathInterpolatorCompat.create(0.45f, 0.05f, 0.55f, 0.95f)
        // This animator's 0 to 1 value drives the shimmer position through percent.
        val alphaLightTransBgAnim = createFloatAnimator(fakeAnimView, "scaleX", 0f,1f , 400, 200, lightTransInterpolator)
        alphaLightTransBgAnim.addUpdateListener { animation ->
            val value = animation.animatedValue
            if (value is Float) {
                medalDrawableLayout.startShimmerAnimation()
                medalDrawableLayout.percent = value
            }
        }

        val scaleInInterpolator = PathInterpolatorCompat.create(0.45f, 0.05f, 0.55f, 0.95f)
        // Returns the medal from 1.5 to 1 along the same lift formula, so translationY goes from
        // -30 back to 0.
        val scaleXISwitchAnim = createFloatAnimator(medalDrawableLayout, "scaleX", 1.5f, 1f, 200, 750, scaleInInterpolator)
        scaleXISwitchAnim.addUpdateListener { animation ->
            val value = animation.animatedValue
            if (value is Float) {
                // 缩放比例
                val scale = 1f
                val x = ((value- scale)/(1.5f - scale))
                medalDrawableLayout.translationY = -30 * x
                medalDrawableLayout.scaleX = value
                medalDrawableLayout.scaleY = value
            }
        }

        // One animator crossfades four views: the description and button fade out as the obtained
        // reason and tip fade in.
        val wearingMedalReasonAlphaAnim = createAlphaAnimator(wearingMedalReasonTv,0f, 1f, 100, 800)
        wearingMedalReasonAlphaAnim.addUpdateListener { animation ->
            val value = animation.animatedValue
            if (value is Float) {
                medalDescriptionTv.alpha = (1-value)
                wearMedalTv.alpha = (1-value)
                wearingMedalReasonTv.alpha = value
                wearingMedalTipTv.alpha = value
            }
        }

        // All animators start at once, so their start delays alone set the sequence.
        animeSet.playTogether(scaleXStageOneAnim,wearingMedalAlphaAnim,alphaLightTransBgAnim,scaleXISwitchAnim,wearingMedalReasonAlphaAnim)
        animeSet.start()
    }

    /**
     * Builds an ObjectAnimator for any float property, configured with its duration, delay and
     * easing.
     */
    private fun createFloatAnimator(target: View, propertyName: String, begin: Float, end: Float, duration: Long, startDelay: Long,
                               interpolator: Interpolator): ObjectAnimator {
        val objectAnimator = ObjectAnimator.ofFloat(target, propertyName, begin, end)
        objectAnimator.interpolator = interpolator
        objectAnimator.startDelay = startDelay
        objectAnimator.duration = duration
        return objectAnimator
    }

    /**
     * Same as createFloatAnimator, but it animates alpha and uses linear easing by default.
     */
    private fun createAlphaAnimator(target: View, begin: Float, end: Float, duration: Long, startDelay: Long,
                               interpolator: Interpolator = LinearInterpolator()): ObjectAnimator {
        val objectAnimator = ObjectAnimator.ofFloat(target, "alpha", begin, end)
        objectAnimator.interpolator = interpolator
        objectAnimator.startDelay = startDelay
        objectAnimator.duration = duration
        return objectAnimator
    }
}

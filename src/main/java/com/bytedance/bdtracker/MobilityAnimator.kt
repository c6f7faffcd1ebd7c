/*
 * Builds Android property animations for a view from the mobility name in a BgModel, with
 * createAnimation picking one private builder per name. Most builders run a short entry phase that
 * lands slightly past rest, then a 600 ms phase driven by ElasticInterpolator that settles on it.
 * Builders set the view's pivot as soon as they are called, not when the animation starts, so
 * resetView belongs before reusing a view for another effect. Offsets and pivots come from the
 * measured size, so the view must be measured first.
 */
package com.bytedance.bdtracker

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator

import com.ss.android.evvidex.photomovie.model.BgModel

import kotlin.math.pow
import kotlin.math.sin

class MobilityAnimator {

    private val shortDuration = 100L
    private val mediumDuration = 140L
    private val shakeDuration = 600L
    /**
     * Keep in step with the branches of createAnimation; a name added here without a matching case
     * makes createAnimation return null for it.
     */
    private val mobilityNames = arrayOf(
        "spring_up",
        "spring_down",
        "spring_zoom",
        "spring_rotate",
        "spring_left",
        "spring_right",
        "zoom_always",
        "shark"
    )
    /**
     * Each entry is a time in milliseconds from the effect's start and the scale at that moment;
     * consecutive entries form one segment, so createShark needs at least two.
     */
    private val sharkKeyframes: ArrayList<BgAnimItem>

    init {
        sharkKeyframes = arrayListOf()
        sharkKeyframes.add(BgAnimItem(0L, 1f))
        sharkKeyframes.add(BgAnimItem(230L, 1f))
        sharkKeyframes.add(BgAnimItem(770L, 1.25f))
        sharkKeyframes.add(BgAnimItem(1130L, 1f))
        sharkKeyframes.add(BgAnimItem(1330L, 1.12f))
        sharkKeyframes.add(BgAnimItem(1630L, 1f))
        sharkKeyframes.add(BgAnimItem(2000L, 1.25f))
    }

    fun getMobilityNames() = mobilityNames

    /**
     * Returns an unstarted set, or null when model.mobility matches none of the names; starting it
     * is left to the caller.
     */
    fun createAnimation(view: View, model: BgModel): AnimatorSet? =
        when(model.mobility) {
            "spring_up" -> {
                createSpringUp(view)
            }

            "spring_down" -> {
                createSpringDown(view)
            }

            "spring_zoom" -> {
                createSpringZoom(view)
            }

            "spring_rotate" -> {
                createSpringRotate(view)
            }

            "spring_left" -> {
                createSpringLeft(view)
            }

            "spring_right" -> {
                createSpringRight(view)
            }

            "zoom_always" -> {
                createZoomAlways(view, model)
            }

            "shark" -> {
                createShark(view)
            }

            else -> null
        }

    /**
     * Restores the identity transform and a centred pivot; spring_left and spring_right move the
     * pivot outside the view, so without this a later effect would rotate or scale around that
     * point.
     */
    fun resetView(view: View) {
        view.translationX = 0f
        view.translationY = 0f
        view.scaleX = 1f
        view.scaleY = 1f
        view.rotation = 0f
        view.pivotX = view.measuredWidth/2f
        view.pivotY = view.measuredHeight/2f
    }

    /**
     * 自上而下，弹性效果
     */
    private fun createSpringUp(view: View, duration: Long = shortDuration): AnimatorSet {
        // Enters from one full view height above rest, accelerating to 20 px short of it in 100
        // ms; on an unmeasured view the height is 0 and only the bounce shows.
        val animatorFirst = ObjectAnimator.ofFloat(view, "translationY", -view.measuredHeight.toFloat(), -20f)
        animatorFirst.interpolator = AccelerateInterpolator()
        animatorFirst.duration = duration

        val animatorSecond = ObjectAnimator.ofFloat(view, "translationY", -20f, 0f)
        animatorSecond.duration = shakeDuration
        animatorSecond.interpolator = ElasticInterpolator()


        val animatorSet = AnimatorSet()
        // after makes the elastic part start only when the entry animator ends, 100 + 600 ms in
        // total.
        animatorSet.play(animatorSecond).after(animatorFirst)
        return animatorSet
    }

    /**
     * 自下而上，弹性效果
     */
    private fun createSpringDown(view: View, duration: Long = shortDuration): AnimatorSet {
        // Mirror of createSpringUp: starts one view height below and stops 20 px below rest before
        // bouncing.
        val animatorFirst = ObjectAnimator.ofFloat(view, "translationY", view.measuredHeight.toFloat(), 20f)
        animatorFirst.interpolator = AccelerateInterpolator()
        animatorFirst.duration = duration

        val animatorSecond = ObjectAnimator.ofFloat(view, "translationY", 20f, 0f)
        animatorSecond.duration = shakeDuration
        animatorSecond.interpolator = ElasticInterpolator()


        val animatorSet = AnimatorSet()
        animatorSet.play(animatorSecond).after(animatorFirst)
        return animatorSet
    }


    /**
     * 放大效果
     */
    private fun createSpringZoom(view: View, duration: Long = shortDuration): AnimatorSet {
        // X and Y scale together from 2 to 1.1 in 100 ms, then elastically from 1.1 to 1, around
        // the centre pivot set below.
        val animatorXFirst = ObjectAnimator.ofFloat(view, "scaleX", 2f, 1.1f)
        animatorXFirst.duration = duration
        val animatorYFirst = ObjectAnimator.ofFloat(view, "scaleY", 2f, 1.1f)
        animatorYFirst.duration = duration

        val animatorXSecond = ObjectAnimator.ofFloat(view, "scaleX", 1.1f, 1f)
        animatorXSecond.duration = shakeDuration
        animatorXSecond.interpolator = ElasticInterpolator()
        val animatorYSecond = ObjectAnimator.ofFloat(view, "scaleY", 1.1f, 1f)
        animatorYSecond.duration = shakeDuration
        animatorYSecond.interpolator = ElasticInterpolator()


        view.pivotX = view.measuredWidth/2f
        view.pivotY = view.measuredHeight/2f
        val animatorSetFirst = AnimatorSet()
        animatorSetFirst.play(animatorXFirst).with(animatorYFirst)

        val animatorSetSecond = AnimatorSet()
        animatorSetSecond.play(animatorXSecond).with(animatorYSecond)

        val animatorSet = AnimatorSet()
        animatorSet.play(animatorSetSecond).after(animatorSetFirst)

        return animatorSet
    }

    /**
     * 旋转放大效果
     */
    private fun createSpringRotate(view: View, duration: Long = shortDuration): AnimatorSet {
        // Spins from -110 to 5 degrees while shrinking from double size to 1; only the rotation
        // then settles from 5 to 0, since scale is already at rest.
        val animatorRotateFirst = ObjectAnimator.ofFloat(view, "rotation", -110f, 5f)
        animatorRotateFirst.interpolator = DecelerateInterpolator()
        animatorRotateFirst.duration = duration

        val animatorXFirst = ObjectAnimator.ofFloat(view, "scaleX", 2f, 1f)
        animatorXFirst.interpolator = DecelerateInterpolator()
        animatorXFirst.duration = duration

        val animatorYFirst = ObjectAnimator.ofFloat(view, "scaleY", 2f, 1f)
        animatorYFirst.interpolator = DecelerateInterpolator()
        animatorYFirst.duration = duration

        val animatorRotateSecond = ObjectAnimator.ofFloat(view, "rotation", 5f, 0f)
        animatorRotateSecond.duration = shakeDuration
        animatorRotateSecond.interpolator = ElasticInterpolator()


        view.pivotX = view.measuredWidth/2f
        view.pivotY = view.measuredHeight/2f
        val animatorSet = AnimatorSet()
        // The three first-phase animators start together, and the elastic rotation starts when
        // animatorRotateFirst ends.
        animatorSet.play(animatorRotateFirst).with(animatorXFirst).with(animatorYFirst).before(animatorRotateSecond)
        return animatorSet
    }

    /**
     * 自左而右，旋转效果
     */
    private fun createSpringLeft(view: View, duration: Long = mediumDuration): AnimatorSet {
        val animatorRotateFirst = ObjectAnimator.ofFloat(view, "rotation", -58f, 2.5f)
        animatorRotateFirst.interpolator = AccelerateInterpolator()
        animatorRotateFirst.duration = duration

        val animatorTranslationXFirst = ObjectAnimator.ofFloat(view, "translationX", -view.measuredWidth.toFloat()/3, 0f)
        animatorTranslationXFirst.interpolator = AccelerateInterpolator()
        animatorTranslationXFirst.duration = duration

        val animatorRotateSecond = ObjectAnimator.ofFloat(view, "rotation", 2.5f, 0f)
        animatorRotateSecond.duration = shakeDuration
        animatorRotateSecond.interpolator = ElasticInterpolator()


        // The pivot sits half a width left of the view and half a height below it, so the -58
        // degree rotation swings the view in along an arc from the lower left while it slides a
        // third of its width.
        view.pivotX = -view.measuredWidth*0.5f
        view.pivotY = view.measuredHeight*1.5f
        val animatorSet = AnimatorSet()
        animatorSet.play(animatorRotateFirst)
            .with(animatorTranslationXFirst)
            .before(animatorRotateSecond)
        return animatorSet
    }

    /**
     * 自右而左，旋转效果
     */
    private fun createSpringRight(view: View, duration: Long = mediumDuration): AnimatorSet {
        val animatorRotateFirst = ObjectAnimator.ofFloat(view, "rotation", 58f, -2.5f)
        animatorRotateFirst.interpolator = AccelerateInterpolator()
        animatorRotateFirst.duration = duration

        val animatorTranslationXFirst = ObjectAnimator.ofFloat(view, "translationX", view.measuredWidth.toFloat()/3, 0f)
        animatorTranslationXFirst.interpolator = AccelerateInterpolator()
        animatorTranslationXFirst.duration = duration

        val animatorRotateSecond = ObjectAnimator.ofFloat(view, "rotation", -2.5f, 0f)
        animatorRotateSecond.duration = shakeDuration
        animatorRotateSecond.interpolator = ElasticInterpolator()


        // Pivot mirrored to half a width right of the view and half a height below it.
        view.pivotX = view.measuredWidth*1.5f
        view.pivotY = view.measuredHeight*1.5f
        val animatorSet = AnimatorSet()
        animatorSet.play(animatorRotateFirst)
            .with(animatorTranslationXFirst)
            .before(animatorRotateSecond)
        return animatorSet
    }


    /**
     * 不断放大
     */
    private fun createZoomAlways(view: View, model: BgModel?): AnimatorSet {
        // Target scale is rate * 10 + 1, so rate 0.14 gives 2.4, the same value used when the
        // model or its rate is null.
        val scale = model?.rate?.times(10)?.plus(1)?: 2.4f
        view.pivotX = view.measuredWidth/2f
        view.pivotY = view.measuredHeight/2f
        val animatorXFirst = ObjectAnimator.ofFloat(view, "scaleX", 1f, scale)
        // There is no settle phase; once the 10 s zoom ends the view keeps the final scale until
        // resetView.
        animatorXFirst.duration = 10000L
        val animatorYFirst = ObjectAnimator.ofFloat(view, "scaleY", 1f, scale)
        animatorYFirst.duration = 10000L

        val animatorSet = AnimatorSet()
        animatorSet.play(animatorXFirst).with(animatorYFirst)

        return animatorSet
    }

    /**
     * 鯊魚动画
     */
    private fun createShark(view: View): AnimatorSet {
        val animatorSet = AnimatorSet()
        val firstFrame = sharkKeyframes[0]
        val secondFrame = sharkKeyframes[1]
        val creator = createSharkSegment(view, firstFrame, secondFrame)
        // Every segment is attached with with, so all start together; the startDelay set in
        // createSharkSegment places each one on the keyframe timeline.
        val builder = animatorSet.play(creator.first).with(creator.second)

        // Pairs each remaining keyframe with the next; with seven keyframes this adds segments 1-2
        // through 5-6, six segments counting the first.
        for (index in 1..(sharkKeyframes.size - 2)) {
            val start = sharkKeyframes[index]
            val end = sharkKeyframes[index + 1]
            val animatorPair = createSharkSegment(view, start, end)
            builder.with(animatorPair.first).with(animatorPair.second)
        }
        return animatorSet
    }


    private fun createSharkSegment(view: View, startFrame: BgAnimItem, endFrame: BgAnimItem): Pair<ObjectAnimator, ObjectAnimator> {
        // For the 230 ms and 770 ms keyframes: delay 230, duration 540, scale 1 to 1.25; the last
        // segment ends at 2000 ms.
        val duration = endFrame.timePoint - startFrame.timePoint
        val xAnimator = ObjectAnimator.ofFloat(view, "scaleX", startFrame.scale, endFrame.scale)
        xAnimator.startDelay = startFrame.timePoint
        xAnimator.duration = duration

        val yAnimator = ObjectAnimator.ofFloat(view, "scaleY", startFrame.scale, endFrame.scale)
        yAnimator.startDelay = startFrame.timePoint
        yAnimator.duration = duration

        return Pair(xAnimator, yAnimator)
    }


    /**
     * Decaying sine around 1: 2^(-10t) * sin((t - factor/4) * 2pi / factor) + 1, which is 0 at t =
     * 0. With factor 0.3, t = 0.1 gives 0.5 * sin(pi/6) + 1 = 1.25, and by t = 1 it is within
     * about 0.001 of 1; a smaller factor oscillates faster.
     */
    class ElasticInterpolator(private val factor: Float = 0.3f) : Interpolator {
        override fun getInterpolation(input: Float): Float = (2.0.pow((-10 * input).toDouble()) *
                sin(((input - factor / 4) * (2 * Math.PI) / factor)) + 1).toFloat()
    }

}

/*
 * Extends the shimmer frame layout so that its children are drawn into one bitmap and a gradient
 * shimmer layer into a second bitmap, which is composited on top. Setting percent forwards the
 * value to changeMaskValue. The subclass supplies its own mask type with white or black gradient
 * stops, an SRC_IN transfer mode and rotation about the view centre. Its animation start only
 * creates the animation and sets the started flag.
 */
package com.ss.android.evvidex.medal.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet

import androidx.annotation.FloatRange

import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.view.ShimmerFrameLayout

/**
 * @des FrameLayout,可添加遮罩和闪烁效果
 */
class MedalShimmerFrameLayout: ShimmerFrameLayout {
    /**
     * 当前百分比
     */
    @FloatRange(from = 0.0, to = 1.0)
    var percent: Float = 0f
        set(value) {
            field = value
            changeMaskValue(value)
        }

    constructor(context: Context):super(context)
    constructor(context: Context, attrs: AttributeSet?):super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context, attrs, defStyleAttr)

    /**
     * Returns true only when both bitmaps could be obtained; otherwise nothing is drawn here and
     * the method returns false. The children layer is drawn first with mAlphaPaint and the shimmer
     * layer after it with no paint, so this order decides which layer covers the other.
     */
    override fun dispatchDrawUsingBitmap(canvas: Canvas?): Boolean {
        val bitmap = tryObtainRenderUnmaskBitmap()
        val mask = tryObtainRenderMaskBitmap()
        var result = false
        if (bitmap != null && mask != null) {
            //绘制需要遮罩border的所有子控件
            val c = Canvas(bitmap)
            drawUnmasked(c)
            //渲染控件子内容
            canvas?.drawBitmap(bitmap, 0f, 0f, mAlphaPaint)

            //绘制带闪光mask
            val maskCanvas = Canvas(mask)
            drawMasked(maskCanvas)

            canvas?.drawBitmap(mask, 0f, 0f, null)
            result = true
        }

        return result
    }

    /**
     * 以控件中心为圆心，按遮罩倾角旋转画布
     */
    override fun rotate(c: Canvas?, mask: ShimmerFrameLayout.Mask?, maskWidth: Int, maskHeight: Int) {
        // A null mask gives a tilt of 0, which leaves the canvas unrotated.
        val shimmerAngle = mask?.tilt ?: 0f

        c?.rotate(
            shimmerAngle,
            (width / 2).toFloat(),
            (height / 2).toFloat()
        )
    }

    /**
     * 只获取闪烁动画并标记为已启动，不调用父类的启动逻辑
     */
    override fun startShimmerAnimation() {
        // Repeated calls do nothing until mAnimationStarted is set back to false.
        if (mAnimationStarted) {
            return
        }
        getShimmerAnimation()
        mAnimationStarted = true
    }

    override fun genXfermod(): PorterDuffXfermode {
        // SRC_IN keeps source pixels only where the destination already has alpha, scaled by that
        // alpha.
        return PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }

    companion object {

        /**
         * 有渐变色遮罩
         */
        class GradientMask: ShimmerFrameLayout.Mask() {
            private val color = EvviDexApplication.instance().resources.getColor(R.color.white_30)
            override fun getGradientColors(): IntArray {
                // LINEAR gives a soft-edged band of white_30, RADIAL gives a black centre fading
                // out, and any other shape gives a black band with transparent ends.
                when (shape) {
                    ShimmerFrameLayout.MaskShape.LINEAR -> {
                        return intArrayOf(
                            Color.TRANSPARENT,
                            color,
                            color,
                            Color.TRANSPARENT
                        )
                    }
                    ShimmerFrameLayout.MaskShape.RADIAL -> {
                        return intArrayOf(
                            Color.BLACK,
                            Color.BLACK,
                            Color.TRANSPARENT
                        )
                    }
                    else -> {
                        return intArrayOf(
                            Color.TRANSPARENT,
                            Color.BLACK,
                            Color.BLACK,
                            Color.TRANSPARENT
                        )
                    }
                }
            }

        }
    }

    override fun genMask(): ShimmerFrameLayout.Mask {
        return Companion.GradientMask()
    }
}

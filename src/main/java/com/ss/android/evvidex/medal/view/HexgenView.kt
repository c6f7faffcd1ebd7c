/*
 * Draws a hexagon with a vertex at the top, filled in translucent white only where it overlaps a
 * slanted band whose position follows percent. Setting percent triggers a redraw, and onDraw
 * rebuilds both paths from the current width on every pass, so no geometry carries over between
 * frames. On KitKat and later the band is cut out of the hexagon by a path intersection; on older
 * releases it is applied as a canvas clip.
 */
package com.ss.android.evvidex.medal.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.View

import androidx.annotation.FloatRange

import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication

/**
 * @des 六边形进度view
 */
class HexgenView: View {

    /**
     * 当前 百分比
     */
    @FloatRange(from = 0.0, to = 1.0)
    var percent: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        isDither = true   //加入防抖动处理
    }
    private val fillColor = EvviDexApplication.instance().resources.getColor(R.color.white_50)
    private val shapePath = Path()
    private val clipPath = Path() //裁切的区域
    /**
     * 内嵌距离
     */
    private var inset = UIUtils.dip2Px(EvviDexApplication.instance(), 5f)
        set(value) {
            field = value
        }

    /**
     * 根号3
     */
    private val hexRatio = Math.sqrt(3.0).toFloat()
    private val edgeSize = UIUtils.dip2Px(EvviDexApplication.instance(), 20f)

    constructor(context: Context):this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?):this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        //六边形宽度
        val hexWidth = width * hexRatio / 2
        // Overwrites inset on every draw with the horizontal margin that centres the hexagon, so
        // the dip-based starting value is never used for drawing; for example, width 200 gives
        // hexWidth ≈ 173.2 and inset ≈ 13.4.
        inset = (width - width * hexRatio / 2) / 2

        canvas?.drawColor(Color.TRANSPARENT)

        clipPath.reset()
        paint.color = fillColor
        // perimeter / 6 works out to width + 2 / √3 × edgeSize, which is how far the band travels
        // as percent goes from 0 to 1. Corners on the top line move √3 times as far as corners on
        // the left line, so both band edges keep the same slant as the band slides.
        val perimeter = (width * 6 + 4 * hexRatio * edgeSize).toFloat()

        //随百分比移动的斜向裁切带
        clipPath.moveTo(inset,  perimeter / 6 * percent + hexRatio / 6 * width - 2 / hexRatio * edgeSize - inset / hexRatio)
        clipPath.lineTo(hexRatio * (perimeter / 6) * percent + width / 2 - edgeSize * 2 - inset,  inset / hexRatio)
        clipPath.lineTo(hexRatio * (perimeter / 6) * percent + width / 2 - inset,  inset / hexRatio)
        clipPath.lineTo(inset,  perimeter / 6 * percent + hexRatio / 6 * width - inset / hexRatio)
        clipPath.lineTo(inset,  perimeter / 6 * percent + hexRatio / 6 * width - 2 / hexRatio * edgeSize - inset / hexRatio)

        shapePath.reset()
        shapePath.moveTo(hexWidth / 2 + inset,  0f)
        shapePath.lineTo(inset + hexWidth,  hexRatio / 6 * hexWidth)
        shapePath.lineTo(inset + hexWidth,  hexRatio / 2 * hexWidth)
        shapePath.lineTo(inset + hexWidth / 2,  2 * hexWidth / hexRatio)
        shapePath.lineTo(inset + 0f,  hexRatio / 2 * hexWidth)
        shapePath.lineTo(inset + 0f,  hexRatio / 6 * hexWidth)
        shapePath.lineTo(hexWidth / 2 + inset,  0f)

        paint.color = fillColor

        //路径裁切
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Path.op replaces shapePath with its overlap with the band, so only that region is
            // filled; this is why shapePath is reset before it is rebuilt.
            shapePath.op(clipPath, Path.Op.INTERSECT)
        }else {
            canvas?.clipPath(clipPath, Region.Op.INTERSECT)
        }

        canvas?.drawPath(shapePath, paint)
    }
}

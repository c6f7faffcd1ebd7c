package com.ss.android.evvidex.publish.adjust.params

import android.graphics.RectF
import java.io.Serializable

/**
 * A crop rect kept with the photo's params, its sides as fractions (0..1) of the image.
 */
class SerializableRectF(
    var left: Float,
    var top: Float,
    var right: Float,
    var bottom: Float,
) : Serializable {

    constructor(rect: RectF) : this(rect.left, rect.top, rect.right, rect.bottom)

    fun width(): Float = right - left

    fun height(): Float = bottom - top

    fun toRectF(): RectF = RectF(left, top, right, bottom)

    /** Turns the rect a quarter clockwise with the image it lies on. */
    fun rotate90() {
        val oldLeft = left
        val oldTop = top
        left = 1 - bottom
        top = oldLeft
        bottom = right
        right = 1 - oldTop
    }
}

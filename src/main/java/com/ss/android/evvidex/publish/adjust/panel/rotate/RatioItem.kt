package com.ss.android.evvidex.publish.adjust.panel.rotate

/**
 * A crop ratio of the ratio list: width and height of its cell (in dp, also the ratio's sides)
 * and its label, e.g. RatioItem(12f, 16f, "3:4").
 */
class RatioItem(val width: Float, val height: Float, val ratioString: String) {
    var selected = false

    fun ratio(): Float = width / height
}

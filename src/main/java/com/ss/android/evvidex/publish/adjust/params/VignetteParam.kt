/*
 * Progress 0..100 maps onto 0..1, so 75 gives a filter value of 0.75.
 */
package com.ss.android.evvidex.publish.adjust.params

class VignetteParam : AdjustFilterParam() {
    override val desc: String
        get() = "暗角"
    override val paramMin: Float
        get() = 0f
    override val paramMax: Float
        get() = 1f
}

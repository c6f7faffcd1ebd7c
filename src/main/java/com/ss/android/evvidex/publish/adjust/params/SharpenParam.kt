/*
 * Progress 0..100 maps onto 0..2, so 25 gives a filter value of 0.5.
 */
package com.ss.android.evvidex.publish.adjust.params

class SharpenParam : AdjustFilterParam() {
    override val desc: String
        get() = "锐化"
    override val paramMin: Float
        get() = 0f
    override val paramMax: Float
        get() = 2f
}

/*
 * Progress 0..100 maps onto 0..0.5, so 40 gives a filter value of 0.2.
 */
package com.ss.android.evvidex.publish.adjust.params

class FadeParam : AdjustFilterParam() {
    override val desc: String
        get() = "褪色"
    override val paramMin: Float
        get() = 0f
    override val paramMax: Float
        get() = 0.5f
}

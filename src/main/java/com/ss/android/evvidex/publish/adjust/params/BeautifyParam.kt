/*
 * Progress 0..100 maps onto 0..1, the base ranges unchanged, so 50 gives 0.5.
 */
package com.ss.android.evvidex.publish.adjust.params

class BeautifyParam : AdjustFilterParam() {
    override val desc: String
        get() = "磨皮"
    override val paramMin: Float
        get() = 0f
    override val paramMax: Float
        get() = 1f
}

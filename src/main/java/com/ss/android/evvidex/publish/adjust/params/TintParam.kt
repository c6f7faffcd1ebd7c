/*
 * Progress -100..100 maps onto -100..100 one to one, so 30 gives 30 and reset gives 0.
 */
package com.ss.android.evvidex.publish.adjust.params

class TintParam : AdjustFilterParam() {
    override val desc: String
        get() = "色调"
    override val progressMin: Float
        get() = -100f
    override val paramMin: Float
        get() = -100f
    override val paramMax: Float
        get() = 100f
}

/*
 * Progress -100..100 maps onto 0..2. The reset value 0 gives 1.0, and 50 gives 1.5.
 */
package com.ss.android.evvidex.publish.adjust.params

class SaturationParam : AdjustFilterParam() {
    override val desc: String
        get() = "饱和度"
    override val progressMin: Float
        get() = -100f
    override val paramMin: Float
        get() = 0f
    override val paramMax: Float
        get() = 2f
}

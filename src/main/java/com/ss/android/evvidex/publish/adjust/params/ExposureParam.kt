/*
 * Progress -100..100 maps onto -1..1. The reset value 0 gives 0, and 50 gives 0.5.
 */
package com.ss.android.evvidex.publish.adjust.params

class ExposureParam : AdjustFilterParam() {
    override val desc: String
        get() = "曝光"
    override val progressMin: Float
        get() = -100f
    override val paramMin: Float
        get() = -1f
    override val paramMax: Float
        get() = 1f
}

/*
 * Progress -100..100 maps onto 4000..6000. The reset value 0 gives 5000, and -50 gives 4500.
 */
package com.ss.android.evvidex.publish.adjust.params

class TemperatureParam : AdjustFilterParam() {
    override val desc: String
        get() = "色温"
    override val progressMin: Float
        get() = -100f
    override val paramMin: Float
        get() = 4000f
    override val paramMax: Float
        get() = 6000f
}

/*
 * Progress 0..100 maps onto 0..0.5, so 60 gives a filter value of 0.3.
 */
package com.ss.android.evvidex.publish.adjust.params

class GrainParam : AdjustFilterParam() {
    override val desc: String
        get() = "颗粒"
    override val paramMin: Float
        get() = 0f
    override val paramMax: Float
        get() = 0.5f
}

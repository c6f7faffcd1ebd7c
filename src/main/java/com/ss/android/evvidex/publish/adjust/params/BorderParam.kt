/*
 * Progress 0..100 maps onto 0..0.2, so 50 gives a filter value of 0.1.
 */
package com.ss.android.evvidex.publish.adjust.params

class BorderParam : AdjustFilterParam() {
    override val desc: String
        get() = "边框"
    override val paramMin: Float
        get() = 0f
    override val paramMax: Float
        get() = 0.2f
}

/*
 * Progress -100..100 maps onto 0.5..1.5. The reset value 0 gives 1.0, and -100 gives 0.5.
 */
package com.ss.android.evvidex.publish.adjust.params

class HighlightParam : AdjustFilterParam() {
    override val desc: String
        get() = "高光"
    override val progressMin: Float
        get() = -100f
    override val paramMin: Float
        get() = 0.5f
    override val paramMax: Float
        get() = 1.5f
}

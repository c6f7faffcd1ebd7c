/*
 * Holds hue, saturation and brightness settings for eight colour slots as integer slider progress,
 * plus a confirmed copy and a confirmed colour index used for rollback. Edits go into hslProgress
 * and selectedColorIndex. Confirm copies them into cleanProgress and cleanSelectedColorIndex,
 * cancel copies them back, and reset zeroes both. toFilterParam turns the live progress into eight
 * float triples by mapping each value linearly from the progress range onto a per-channel range.
 */
package com.ss.android.evvidex.publish.adjust.params

import com.bytedance.bdtracker.ConfirmCallback
import com.ss.android.evvidex.R

/**
 * HSL滤镜参数
 *
 */
class HSLParam() : AdjustFilterParam(), ConfirmCallback {

    /**
     * One row per colour slot; the columns are hue, saturation and brightness, in the order
     * toFilterParam reads them.
     */
    val hslProgress: Array<IntArray> = arrayOf(IntArray(3), IntArray(3), IntArray(3), IntArray(3),
                            IntArray(3), IntArray(3), IntArray(3), IntArray(3))

    /**
     * Snapshot of hslProgress taken at the last confirm; it is only read by cancel.
     */
    val cleanProgress: Array<IntArray> = arrayOf(IntArray(3), IntArray(3), IntArray(3), IntArray(3),
                            IntArray(3), IntArray(3), IntArray(3), IntArray(3))

    override val drawable: Int
        get() = R.drawable.hsl_filter_adjust_icon_layer_list
    override val desc: String
        get() = "HSL"
    override fun getItemType(): Int = 1

    override val progressMin: Float
        get() = -100f

    private val hueMax = 0.05f
    private val hueMin = -0.05f

    private val saturationMax = 2f
    private var saturationMin = 0f

    private val brightnessMax = 1.2f
    private val brightnessMin = 0.8f

    override fun reset() {
        super.reset()
        selectedColorIndex = 1
        cleanSelectedColorIndex = 1
        // changed is raised only if some slot was non-zero before clearing.
        for ((itemIndex, rawArray) in hslProgress.withIndex()) {
            for ((index, item) in rawArray.withIndex()) {
                if (item != 0) {
                    changed = true
                }
                hslProgress[itemIndex][index] = 0
                cleanProgress[itemIndex][index] = 0
            }
        }
    }

    /**
     * Only the live values count: a single non-zero slot makes the filter active, whatever the
     * confirmed copy holds.
     */
    override fun active(): Boolean {
        for (rawProgress in hslProgress) {
            for (p in rawProgress) {
                if (p != 0) {
                    return true
                }
            }
        }
        return false
    }

    override fun toFilterParam(): Array<Any> {
        // Each element is a FloatArray of hue, saturation and brightness for the slot with the
        // same index.
        return Array(8) { hslIndex ->
            floatArrayOf(toParam(hslProgress[hslIndex][0], hueMax, hueMin),
                    toParam(hslProgress[hslIndex][1], saturationMax, saturationMin),
                    toParam(hslProgress[hslIndex][2], brightnessMax, brightnessMin))
        }
    }
    // 当前选中的颜色下标
    var selectedColorIndex = 1

    // 已确认的颜色下标
    var cleanSelectedColorIndex = 1

    /**
     * Linear map where progressMin gives hslMin and progressMax gives hslMax. A progress halfway
     * between them yields the midpoint, e.g. 0 for hue, 1 for saturation and 1.0 for brightness.
     */
    private fun toParam(theProgress: Int, hslMax: Float, hslMin: Float): Float {
        return (theProgress - progressMin) / (progressMax - progressMin) * (hslMax - hslMin) + hslMin
    }

    override fun cancel() {
        // Unlike reset, cancel flags a change even when the live values already equal the
        // confirmed copy.
        changed = true
        selectedColorIndex = cleanSelectedColorIndex
        for ((itemIndex, rawArray) in cleanProgress.withIndex())
            for ((index, _) in rawArray.withIndex())
                hslProgress[itemIndex][index] = cleanProgress[itemIndex][index]
    }

    override fun confirm() {
        // changed is left untouched here.
        this.cleanSelectedColorIndex = selectedColorIndex

        for ((itemIndex, rawArray) in hslProgress.withIndex())
            for ((index, _) in rawArray.withIndex())
                cleanProgress[itemIndex][index] = hslProgress[itemIndex][index]
    }

}

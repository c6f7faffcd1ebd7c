/*
 * Holds state for a two-channel filter: a working set of values the UI edits, and a clean copy
 * that confirm saves. toFilterParam maps each channel's progress to a strength between
 * posterizeMin and posterizeMax. Confirm takes a snapshot of the working values, cancel restores
 * them from it, and reset zeroes both sets.
 */
package com.ss.android.evvidex.publish.adjust.params

import com.bytedance.bdtracker.ConfirmCallback
import com.ss.android.evvidex.R

class PosterizeParam() : AdjustFilterParam() , ConfirmCallback{

    var selectTabIndex = 0
    var cleanSelectIndex = 0

    /**
     * Index 0 and 1 are the two channels. Every loop below runs over this array's size, so all the
     * paired arrays must keep the same length.
     */
    val posterizeProgress = intArrayOf(0, 0) //渐变色强度进度条，progressMin -> progressMax : 0 -> 0.3
    val cleanPosterizeProgress = intArrayOf(0, 0) //缓存 渐变色强度进度条
    val selectColor = intArrayOf(0, 0) //当前的颜色值
    val cleanSelectColor = intArrayOf(0, 0) //缓存 当前的颜色值
    var selectColorIndex = intArrayOf(1, 1) //当前的颜色index
    var cleanSelectColorIndex = intArrayOf(1, 1) //缓存 当前的颜色index
    var applyColorIndex = intArrayOf(1, 1)//滤镜处理的颜色index
    var cleanApplyColorIndex = intArrayOf(1, 1)//缓存 滤镜处理的颜色index

    private val posterizeMax = floatArrayOf(0.3f, 0.3f)
    private val posterizeMin = floatArrayOf(0f, 0f)

    override fun toFilterParam(): Array<Any> {
        return Array(posterizeProgress.size) {toParam(posterizeProgress[it], posterizeMax[it], posterizeMin[it])}
    }

    private fun toParam(theProgress: Int, theMax: Float, theMin: Float): Float {
        // This is a linear map. A progress halfway between progressMin and progressMax gives 0.5 *
        // (0.3 - 0) + 0 = 0.15.
        return  (theProgress - progressMin) / (progressMax - progressMin) * (theMax - theMin) + theMin
    }

    override fun active(): Boolean {
        return posterizeProgress.any { it != 0 }
    }

    override fun cancel() {
        // This marks a change even when nothing differs from the snapshot, unlike reset.
        changed = true
        selectTabIndex = cleanSelectIndex
        // Values are copied element by element, so the working arrays stay the same objects.
        for (i in 0 until posterizeProgress.size) {
            selectColor[i] = cleanSelectColor[i]
            posterizeProgress[i] = cleanPosterizeProgress[i]
            selectColorIndex[i] = cleanSelectColorIndex[i]
            applyColorIndex[i] = cleanApplyColorIndex[i]
        }
    }

    override fun confirm() {
        cleanSelectIndex = selectTabIndex
        for (i in 0 until posterizeProgress.size) {
            cleanSelectColor[i] = selectColor[i]
            cleanPosterizeProgress[i] = posterizeProgress[i]
            cleanSelectColorIndex[i] =  selectColorIndex[i]
            cleanApplyColorIndex[i] = applyColorIndex[i]
        }
    }

    override fun reset() {
        super.reset()
        selectTabIndex = 0
        cleanSelectIndex = 0
        for (i in 0 until posterizeProgress.size) {
            // This check runs before the value is zeroed below, so changed is set only when a
            // channel had a non-zero strength.
            if (posterizeProgress[i] != 0) {
                changed = true
            }
            posterizeProgress[i] = 0
            cleanPosterizeProgress[i] = 0
            selectColor[i] = 0
            cleanSelectColor[i] = 0
            selectColorIndex[i] = 1
            cleanSelectColorIndex[i] = 1
            applyColorIndex[i] = 1
            cleanApplyColorIndex[i] = 1
        }
    }

    override fun getItemType(): Int = 1

    override val desc: String
        get() = "分离色调"

    override val drawable: Int
        get() = R.drawable.adjust_filter_button_icon_posterize
}

/*
 * Supplies the fixed option lists for an image adjust screen: filter kinds with a leading "原图"
 * entry, eight HSL colour swatches, the ordered adjustment parameter objects, and crop aspect
 * ratios. getFilterKindsByType builds on getFilterKinds, so the "原图" entry is inserted before
 * filtering. The colour, parameter and ratio functions each build a new list with new items on
 * every call.
 */
package com.bytedance.bdtracker

import com.kedian.wei.R
import com.ss.android.evvidex.filter.FilterCaseModel
import com.ss.android.evvidex.publish.adjust.panel.rotate.RatioItem
import com.ss.android.evvidex.publish.adjust.params.AdjustFilterParam
import com.ss.android.evvidex.publish.adjust.params.BeautifyParam
import com.ss.android.evvidex.publish.adjust.params.BorderParam
import com.ss.android.evvidex.publish.adjust.params.ContrastParam
import com.ss.android.evvidex.publish.adjust.params.ExposureParam
import com.ss.android.evvidex.publish.adjust.params.FadeParam
import com.ss.android.evvidex.publish.adjust.params.GrainParam
import com.ss.android.evvidex.publish.adjust.params.HSLParam
import com.ss.android.evvidex.publish.adjust.params.HighlightParam
import com.ss.android.evvidex.publish.adjust.params.PosterizeParam
import com.ss.android.evvidex.publish.adjust.params.RotateCropParam
import com.ss.android.evvidex.publish.adjust.params.SaturationParam
import com.ss.android.evvidex.publish.adjust.params.ShadowParam
import com.ss.android.evvidex.publish.adjust.params.SharpenParam
import com.ss.android.evvidex.publish.adjust.params.TemperatureParam
import com.ss.android.evvidex.publish.adjust.params.TintParam
import com.ss.android.evvidex.publish.adjust.params.VignetteParam
import com.ss.android.evvidex.publish.model.FilterKindModel

object AdjustOptions {

    /**
     * Inserts a "原图" entry with id 0, already checked, at index 0 of the list the manager returns.
     * The first item is therefore the pre-selected choice, ahead of every usable kind.
     */
    fun getFilterKinds(): List<FilterKindModel> {
        val kinds: ArrayList<FilterKindModel> = FilterLookupManager.getInstance().getUsableFilterKinds()
        kinds.add(0, FilterKindModel(0, "原图", "原图").also { it.checked = true })
        return kinds
    }

    /**
     * An entry is kept if its filterType equals the argument or equals "原图". With a type that
     * matches nothing, only entries typed "原图" remain.
     */
    fun getFilterKindsByType(filterType: String): List<FilterKindModel> {
        return getFilterKinds().filter {
            it.filterType == filterType || it.filterType == "原图"
        }
    }

    /**
     * Copies the case's id, name, intensity, author id, avatar, settings and logo in constructor
     * order. The type comes from the caller rather than from the case.
     */
    fun toFilterKind(filterCase: FilterCaseModel, filterType: String): FilterKindModel {
        return FilterKindModel(
            filterCase.filterId,
            filterCase.filterName,
            filterType,
            filterCase.filterIntensity,
            filterCase.filterAuthorId,
            filterCase.filterAuthorAvatar,
            filterCase.settings,
            filterCase.logoUrl
        )
    }

    /**
     * Each index from 0 to 7 equals its position in the returned list, so a swatch can be found by
     * index or by position.
     */
    fun getHslColors(): ArrayList<ColorOption> = arrayListOf(
        /** 红色 */
        ColorOption(0, R.color.hsl_red),
        /** 橙色 */
        ColorOption(1, R.color.hsl_orange),
        /** 黄色 */
        ColorOption(2, R.color.hsl_yellow),
        /** 绿色 */
        ColorOption(3, R.color.hsl_green),
        /** 葱色 */
        ColorOption(4, R.color.hsl_green_light),
        /** 蓝色 */
        ColorOption(5, R.color.hsl_blue),
        /** 紫色 */
        ColorOption(6, R.color.hsl_purple),
        /** 洋红 */
        ColorOption(7, R.color.hsl_carmine)
    )

    /**
     * The returned list follows the order written here. Because each call creates new parameter
     * objects, values set on one list's params do not carry into another call's list.
     */
    fun getAdjustParams(): ArrayList<AdjustFilterParam> = arrayListOf(
        RotateCropParam(),
        HSLParam(),
        PosterizeParam(),
        ExposureParam(),
        ContrastParam(),
        HighlightParam(),
        ShadowParam(),
        SaturationParam(),
        TemperatureParam(),
        TintParam(),
        SharpenParam(),
        VignetteParam(),
        GrainParam(),
        FadeParam(),
        BeautifyParam(),
        BorderParam()
    )

    /**
     * The first value divided by the second gives the labelled ratio. For example, 12f/16f = 0.75
     * = 3:4 and 10f/15f ≈ 0.667 = 2:3, while 1:1 is written as 15f by 15f.
     */
    fun getRatioItems(): ArrayList<RatioItem> {
        return arrayListOf(
            RatioItem(15f, 15f, "1:1"),
            RatioItem(10f, 15f, "2:3"),
            RatioItem(15f, 10f, "3:2"),
            RatioItem(12f, 16f, "3:4"),
            RatioItem(16f, 12f, "4:3"),
            RatioItem(12f, 15f, "4:5"),
            RatioItem(15f, 12f, "5:4"),
            RatioItem(9f, 16f, "9:16"),
            RatioItem(16f, 9f, "16:9")
        )
    }
}

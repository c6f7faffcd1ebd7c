/*
 * Holds the adjustment values that a filter case comes with, filled from JSON by Gson under the
 * serialized names. diffFromParams checks these values against the live adjust params. It maps
 * each param by its concrete type to one field. Every field defaults to 0, so a key missing from
 * the JSON makes that param expected at progress 0.
 */
package com.ss.android.evvidex.filter

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import com.ss.android.evvidex.publish.adjust.params.AdjustFilterParam
import com.ss.android.evvidex.publish.adjust.params.ContrastParam
import com.ss.android.evvidex.publish.adjust.params.ExposureParam
import com.ss.android.evvidex.publish.adjust.params.FadeParam
import com.ss.android.evvidex.publish.adjust.params.GrainParam
import com.ss.android.evvidex.publish.adjust.params.HighlightParam
import com.ss.android.evvidex.publish.adjust.params.SaturationParam
import com.ss.android.evvidex.publish.adjust.params.ShadowParam
import com.ss.android.evvidex.publish.adjust.params.SharpenParam
import com.ss.android.evvidex.publish.adjust.params.TemperatureParam
import com.ss.android.evvidex.publish.adjust.params.TintParam
import com.ss.android.evvidex.publish.adjust.params.VignetteParam
import java.io.Serializable

/**
 * The adjustment slider positions that a filter case comes with (the case's "settings" object).
 */
@KeepClassAndMembers
class FilterSettings : Serializable {
    @SerializedName("exposure")
    var exposure = 0
    @SerializedName("contrast")
    var contrast = 0
    @SerializedName("highlight")
    var highlight = 0
    @SerializedName("shadow")
    var shadow = 0
    @SerializedName("saturation")
    var saturation = 0
    @SerializedName("temperature")
    var temperature = 0
    @SerializedName("tint")
    var tint = 0
    @SerializedName("sharpen")
    var sharpen = 0
    @SerializedName("vignette")
    var vignette = 0
    @SerializedName("grain")
    var grain = 0
    @SerializedName("fade")
    var fade = 0

    /**
     * True when any of the given params stands at another progress than these settings. Params
     * these settings don't cover count only when active.
     */
    fun diffFromParams(params: List<AdjustFilterParam>?): Boolean {
        // Null or empty params give false, and the scan stops at the first param that differs. A
        // param type with no field here counts only when its active() is true. Example: with
        // contrast 10, a ContrastParam at progress 12 gives true. At progress 10 it counts as
        // unchanged and the scan goes on.
        return params.orEmpty().any { param ->
            val expected = when (param) {
                is ExposureParam -> exposure
                is ContrastParam -> contrast
                is HighlightParam -> highlight
                is ShadowParam -> shadow
                is SaturationParam -> saturation
                is TemperatureParam -> temperature
                is TintParam -> tint
                is SharpenParam -> sharpen
                is VignetteParam -> vignette
                is GrainParam -> grain
                is FadeParam -> fade
                else -> return@any param.active()
            }
            // Progress and the expected value are compared as plain Ints, with no tolerance.
            param.progress != expected
        }
    }
}

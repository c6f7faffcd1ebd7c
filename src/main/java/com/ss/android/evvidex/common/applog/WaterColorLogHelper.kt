/*
 * Each of the three entry points builds a JSONObject keyed by the effect id and sends it under its
 * own event name through logV3. Only produceAction carries a status, and only a failure adds a
 * reason.
 */
package com.ss.android.evvidex.common.applog

import org.json.JSONException
import org.json.JSONObject

/**
 * Logs of the water-colour effect: making one, and downloading or sharing the result.
 */
object WaterColorLogHelper : BaseLogHelper() {

    const val CONTENT_TYPE_PHOTO = "photo"
    const val CONTENT_TYPE_VIDEO = "video"

    /**
     * The ERROR_REASON_* values fit produceAction's errorReason, which is sent unchanged, so any
     * other string passes through as is.
     */
    const val ERROR_REASON_URL = "url"
    const val ERROR_REASON_SOURCE_IMAGE = "source_image"
    const val ERROR_REASON_OUT_PATH = "out_path"
    const val ERROR_REASON_SKD = "sdk"

    @JvmStatic
    fun produceAction(id: Int, contentType: String, isSuccess: Boolean, errorReason: String?) {
        val params = JSONObject()
        try {
            params.put("effect_id", id)
            params.put("content_type", contentType)
            params.put("status", if (isSuccess) "success" else "fail")
            // Example: produceAction(7, CONTENT_TYPE_PHOTO, false, null) sends effect_id 7,
            // content_type "photo", status "fail" and error_reason "". With isSuccess true, no
            // error_reason is put even when one is given.
            if (!isSuccess) {
                params.put("error_reason", errorReason ?: "")
            }
        } catch (e: JSONException) {
        }
        logV3("water_color_produce", params)
    }

    @JvmStatic
    fun downloadAction(id: Int, contentType: String) {
        val params = JSONObject()
        try {
            params.put("effect_id", id)
            params.put("content_type", contentType)
        } catch (e: JSONException) {
        }
        logV3("water_color_download", params)
    }

    /**
     * No content_type is sent here, so photo and video shares look the same in this event.
     */
    @JvmStatic
    fun shareAction(id: Int) {
        val params = JSONObject()
        try {
            params.put("effect_id", id)
        } catch (e: JSONException) {
        }
        logV3("water_color_share", params)
    }
}

/*
 * Sends a "sky_animation_download" event with the progress, content type and a success or fail
 * status through logV3.
 */
package com.ss.android.evvidex.common.applog

import org.json.JSONException
import org.json.JSONObject

/**
 * Logs of the sky animation downloads.
 */
object SkyAnimationLogHelper : BaseLogHelper() {

    const val CONTENT_TYPE_VIDEO = "video"

    @JvmStatic
    fun downloadAction(progress: Int, contentType: String, isSuccess: Boolean) {
        val params = JSONObject()
        try {
            // The progress is put as given, with no range check.
            params.put("progress", progress)
            params.put("content_type", contentType)
            params.put("status", if (isSuccess) "success" else "fail")
        } catch (e: JSONException) {
        }
        logV3("sky_animation_download", params)
    }
}

/*
 * Builds one flat JSON record for a single video download step and sends it to LogFacade.logV3
 * under the event name video_download_baby_step. Every field except position defaults to an empty
 * string.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.util.LogFacade
import org.json.JSONException
import org.json.JSONObject

object VideoDownloadLogger {

    fun logDownloadStep(
        position: String,
        url: String = "",
        path: String = "",
        currentPage: String = "",
        enterFrom: String = "",
        contentId: String = "",
        filename: String = "",
        fileDir: String = "",
        fileSize: String = "",
        metadata: String = "") {
        val logParams = JSONObject()
        // A JSONException is swallowed here, so the event is still logged with whichever keys were
        // put before the failure.
        try {
            // The user id is read only when AccountManager reports a login; otherwise user_id is
            // sent empty.
            val userId = if (AccountManager.instance().isLogin()) AccountManager.instance().userId else ""
            logParams.put("entry_position", position)
            logParams.put("url", url)
            logParams.put("user_id", userId)
            logParams.put("path", path)
            logParams.put("current_page", currentPage)
            logParams.put("enter_from", enterFrom)
            logParams.put("content_id", contentId)
            logParams.put("filename", filename)
            logParams.put("file_dir", fileDir)
            logParams.put("file_size", fileSize)
            logParams.put("metadata", metadata)
        } catch (ignore: JSONException) {
        }
        // Sits outside the try, so the event is emitted even when the payload is partial.
        LogFacade.logV3("video_download_baby_step", logParams)
    }
}

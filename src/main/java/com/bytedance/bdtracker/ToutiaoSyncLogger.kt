/*
 * Sends analytics events through LogFacade.logV3, each carrying a JSON object whose flags are
 * encoded as "Y" or "N". All four methods follow one pattern: build the object, print any
 * JSONException, and still send the event, which may then lack fields.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.util.LogFacade

import org.json.JSONException
import org.json.JSONObject

/**
 * 头条同步日志
 *
 */
object ToutiaoSyncLogger {

    @JvmStatic
    fun logSwitchState(enable: Boolean) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("switch_on", if (enable) "Y" else "N")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        LogFacade.logV3("syncto_toutiao_switch", jsonObject)

    }

    @JvmStatic
    fun logPopupClick(positive: Boolean) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("click_position", if (positive) "Y" else "N")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        LogFacade.logV3("syncto_toutiao_popup", jsonObject)
    }

    @JvmStatic
    fun logSyncResult(success: Boolean, pageName: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("is_success", if (success) "Y" else "N")
            // If the first put throws, current_page is never added, yet the event is still logged.
            jsonObject.put("current_page", pageName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        LogFacade.logV3("syncto_toutiao", jsonObject)
    }

    fun logReleaseSync(selected: Boolean, bgmId: String?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("sync_release", if (selected) "Y" else "N")
            // When bgmId is null, bgm_id is left out of the event rather than sent as a JSON null.
            if (bgmId != null) {
                jsonObject.put("bgm_id", bgmId)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        LogFacade.logV3("syncto_toutiao_release", jsonObject)
    }


}

/*
 * Builds a "click_tag" event from the page name and tag type and sends it through the inherited
 * logV3.
 */
package com.ss.android.evvidex.common

import com.ss.android.evvidex.common.applog.BaseLogHelper
import org.json.JSONException
import org.json.JSONObject

/**
 * Logs of clicks on a tag, circle or topic.
 */
object TagLogHelper : BaseLogHelper() {

    const val TYPE_CIRCLE = "circle"

    @JvmStatic
    fun clickTagAction(pageName: String, tagType: String) {
        val params = JSONObject()
        // A JSONException only drops the remaining fields, and the event is still sent with
        // whatever was already put.
        try {
            params.put("enter_from", pageName)
            params.put("tag_type", tagType)
        } catch (e: JSONException) {
        }
        logV3("click_tag", params)
    }
}

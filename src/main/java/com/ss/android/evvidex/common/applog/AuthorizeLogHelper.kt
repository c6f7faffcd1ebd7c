package com.ss.android.evvidex.common.applog

import org.json.JSONException
import org.json.JSONObject

/**
 * Logs of the photo licensing ("authorize") entry and its first step.
 */
object AuthorizeLogHelper : BaseLogHelper() {

    /** The user opened the licensing entry; authorized tells whether they had licensed before. */
    @JvmStatic
    fun clickAuthorizeInto(authorized: Boolean) {
        val params = JSONObject()
        try {
            params.put("is_authorized", if (authorized) 1 else 0)
        } catch (e: JSONException) {
        }
        logV3("click_authorize_into", params)
    }

    /** The user left the first step of licensing, agreeing or not. */
    @JvmStatic
    fun clickAuthorizeFirstStep(agree: Boolean) {
        val params = JSONObject()
        try {
            params.put("action", if (agree) "agree" else "cancel")
        } catch (e: JSONException) {
        }
        logV3("click_authorize_first_step", params)
    }
}

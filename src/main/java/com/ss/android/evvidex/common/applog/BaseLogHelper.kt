/*
 * Shared base for analytics helpers. logV3 hands an event name and JSON parameters to LogFacade,
 * while postLogView sends the same kind of event straight to a given host as an HTTP POST form.
 */
package com.ss.android.evvidex.common.applog

import androidx.collection.ArrayMap

import com.bytedance.common.utility.NetworkUtils
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.util.LogFacade

import org.json.JSONException
import org.json.JSONObject

import platform.http.HttpClient
import platform.http.HttpMethod
import platform.http.RequestParams
import platform.http.responsehandler.ResponseHandler

open class BaseLogHelper {
    protected fun logV3(name: String, params: JSONObject) {
        LogFacade.logV3(name, params)
    }

    private fun postLogView(url: String, name: String, params: JSONObject) {
        val postParam = JSONObject()
        try {
            // Caller keys are copied first, so the category, tag and nt keys put afterwards
            // overwrite any caller keys with those names.
            for (key in params.keys())
            {
                postParam.put(key, params.get(key))
            }
            postParam.put("category", "event_v3")
            postParam.put("tag", name)
            val connectivity = NetworkUtils.getNetworkType(EvviDexApplication.instance())
            postParam.put("nt", connectivity.getValue())

            val parameterArray : MutableMap<String, String> = ArrayMap()
            parameterArray.put("parameter", postParam.toString())
            val requestParams = RequestParams.Builder().url("http://$url").method(HttpMethod.POST).urlEncodedForm(parameterArray).build()
            HttpClient.instance().execute(requestParams, ResponseHandler.DummyResponseHandler());
        } catch (e: JSONException) {
        }
    }
}

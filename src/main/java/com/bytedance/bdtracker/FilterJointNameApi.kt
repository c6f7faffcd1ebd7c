/*
 * Sends a GET request for one user's filter joint name data: the user id is formatted into a URL
 * template, no query parameters are added, and the handler receives the parsed result.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.publish.model.FilterJointNameUserResultModel
import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler

object FilterJointNameApi {
    @JvmStatic
    fun fetchFilterJointNameUser(userId: String, responseHandler: JsonResponseHandler<FilterJointNameUserResultModel>) {
        val params = hashMapOf<String, String>()
        val url = String.format(Urls.TC_GET_FILTER_JOINT_NAME_USER, userId)
        HttpAgent.get(url, params, responseHandler)
    }
}

/*
 * Builds query parameters for event listing requests and hands each request, with the caller's
 * response handler, to HttpAgent.get; both methods keep no state and are callable from Java as
 * statics.
 */
package com.bytedance.bdtracker

import androidx.collection.ArrayMap
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.find.model.EventResultModel
import com.ss.android.evvidex.mine.model.UserEventResultModel
import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler

object EventApi {
    @JvmStatic
    fun getEvents(page: Int, count: Int, handler: JsonResponseHandler<EventResultModel>) {
        val url = Urls.FIND_EVENTS
        val params = ArrayMap<String, String>()
        // Page and count are sent as decimal strings, so page 3 with count 20 becomes page=3 and
        // count=20.
        params["page"] = page.toString()
        params["count"] = count.toString()
        HttpAgent.get(url, params, handler)
    }

    /**
     * The events a user took part in, with the user's posts in each.
     */
    @JvmStatic
    fun getUserEvents(userId: String, pager: Pager, handler: JsonResponseHandler<UserEventResultModel>) {
        val params = ArrayMap<String, String>()
        pager.addToMap(params)
        // userId is placed into the URL template by String.format instead of being sent as a
        // parameter.
        HttpAgent.get(String.format(Urls.TC_USER_GET_USERS_EVENTS, userId), params, handler)
    }
}

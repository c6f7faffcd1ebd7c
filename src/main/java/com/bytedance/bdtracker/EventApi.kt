package com.bytedance.bdtracker

import androidx.collection.ArrayMap
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.find.model.EventResultModel
import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler

object EventApi {
    @JvmStatic
    fun getEvents(page: Int, count: Int, handler: JsonResponseHandler<EventResultModel>) {
        val url = Urls.FIND_EVENTS
        val params = ArrayMap<String, String>()
        params["page"] = page.toString()
        params["count"] = count.toString()
        HttpAgent.get(url, params, handler)
    }
}

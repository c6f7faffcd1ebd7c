/*
 * Sends blacklist HTTP requests through HttpAgent and passes each response to the caller's
 * handler. Each URL is built by filling an id into a Urls template with String.format. The add and
 * remove calls send PUT and DELETE with empty parameters, while listing sends GET with paging
 * fields.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.detail.controller.BlacklistResultModel
import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler

class BlacklistApi {

    companion object BlacklistRequests {
        @JvmStatic
        fun pullBlacklist(siteId: String, handler: SimpleJsonResponseHandler) {
            val url = String.format(Urls.TC_BLACK_LIST_PULL, siteId)
            val params = HashMap<String, String>()
            HttpAgent.put(url, params, handler)
        }

        @JvmStatic
        fun removeFromBlacklist(siteId: String, handler: SimpleJsonResponseHandler) {
            val url = String.format(Urls.TC_BLACK_LIST_POP, siteId)
            val params = HashMap<String, String>()
            HttpAgent.delete(url, params, handler)
        }

        @JvmStatic
        fun loadBlacklist(userId: String, pager: Pager, handler: JsonResponseHandler<BlacklistResultModel>) {
            val url = String.format(Urls.TC_BLACK_LIST_LIST, userId)
            val params = HashMap<String, String>()
            pager.addToMap(params)
            // This line runs after the pager fills the map, so 20 replaces any count the pager
            // wrote.
            params["count"] = 20.toString()
            HttpAgent.get(url, params, handler)
        }

    }

}

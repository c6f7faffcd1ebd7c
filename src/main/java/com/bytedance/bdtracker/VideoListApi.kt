/*
 * Builds the paged request for a tag's video event list and sends it through HttpAgent. The tag is
 * placed in the URL path either by id or by URL-encoded name, and tag_type tells which one was
 * used.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.detail.model.VideoListResultModel
import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler
import java.net.URLEncoder

object VideoListApi {

    /**
     * 视频活动
     *
     */
    @JvmStatic
    fun getVideoEventList(pager: Pager, tagName: String?, tagId: String?, orderType: String, handler: JsonResponseHandler<VideoListResultModel>) {
        // With neither a name nor an id, the method returns before any request. The handler is
        // then never called.
        if (tagName.isNullOrEmpty() && tagId.isNullOrEmpty()) {
            return
        }
        val params = HashMap<String, String>()
        pager.addToMap(params)
        params["order"] = orderType

        val url: String
        // An id wins when both are given. For example, tagId "42" with tagName "x" builds the URL
        // from "42" and sets tag_type to "id".
        if (tagId.isNullOrEmpty()) {
            params["tag_type"] = "name"
            url = String.format(Urls.TC_GET_VIDEO_EVENT_LIST, URLEncoder.encode(tagName, "UTF-8"))
        } else {
            params["tag_type"] = "id"
            url = String.format(Urls.TC_GET_VIDEO_EVENT_LIST, tagId)
        }

        HttpAgent.get(url, params, handler)

    }

}

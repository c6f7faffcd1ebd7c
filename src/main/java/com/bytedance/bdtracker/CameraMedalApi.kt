/*
 * Builds and sends the medal HTTP calls: each function formats a URL template from Urls, usually
 * with an id, fills a string map of parameters and passes both with a handler to HttpAgent.get or
 * HttpAgent.patch. No state is kept between calls, so they can be made in any order. Results reach
 * only the caller's handler, except for the read mark, which uses its own handler.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.medal.model.UserCameraMedalResult
import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler

/**
 * Description: 勋章相关接口
 */
object CameraMedalApi {

    /**
     * 获取用户勋章列表
     */
    @JvmStatic
    fun fetchUserMedalList(
        userId: String,
        pager: Pager,
        handler: JsonResponseHandler<UserCameraMedalResult>
    ) {
        val url = String.format(
            Urls.TC_GET_USER_CAMERA_MEDAL_LIST, userId
        )
        // The map starts empty and pager.addToMap writes the paging parameters into it.
        val params = hashMapOf<String, String>().apply { pager.addToMap(this) }
        HttpAgent.get(url, params, handler)
    }

    /**
     * 按状态筛选获取用户勋章列表
     */
    @JvmStatic
    fun fetchUserMedalListByStatus(
        userId: String,
        pager: Pager,
        handler: JsonResponseHandler<UserCameraMedalResult>
    ) {
        val url = String.format(
            Urls.TC_GET_USER_CAMERA_MEDAL_LIST, userId
        )
        val params = hashMapOf<String, String>().apply { pager.addToMap(this) }
        // Adds two indexed keys, status[0]=3 and status[1]=2, to the paging parameters and sends
        // them to the same list URL that fetchUserMedalList uses.
        params["status[0]"] = 3.toString()
        params["status[1]"] = 2.toString()
        HttpAgent.get(url, params, handler)
    }

    /**
     * 点亮勋章
     */
    @JvmStatic
    fun obtainCameraMedal(cameraMedalId: Int, handler: SimpleJsonResponseHandler) {
        val url = String.format(
            Urls.TC_PATCH_USER_OBTAIN_CAMERA_MEDAL,
            cameraMedalId
        )
        val params = hashMapOf<String, String>()
        HttpAgent.patch(url, params, handler)
    }

    /**
     * 更改勋章展示状态
     */
    @JvmStatic
    fun updateCameraMedalAdornment(
        isAdorn: Boolean,
        cameraMedalId: Int,
        handler: SimpleJsonResponseHandler
    ) {
        // The flag only picks the template, and the medal id is formatted into whichever one is
        // chosen; for example, true with id 7 formats the adorn template with 7.
        val urlTemp = if (isAdorn) {
            Urls.TC_PATCH_USER_ADORN_CAMERA_MEDAL
        } else {
            Urls.TC_PATCH_USER_UNADORN_CAMERA_MEDAL
        }
        val url = String.format(
            urlTemp,
            cameraMedalId
        )
        val params = hashMapOf<String, String>()
        HttpAgent.patch(url, params, handler)
    }

    /**
     * 标记勋章已读
     */
    @JvmStatic
    fun markCameraMedalRead() {
        val url = Urls.TC_GET_USER_CAMERA_READ
        val params = hashMapOf<String, String>()
        // The anonymous handler's success does nothing, and this function takes no handler, so no
        // caller is notified of the outcome.
        HttpAgent.patch(url, params, object : SimpleJsonResponseHandler() {
            override fun success() {
            }
        })
    }
}

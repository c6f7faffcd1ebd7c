/*
 * Sends a batch of per-post view counts to the server in one PUT request, with one form parameter
 * per post. Success and parse failures do nothing, and failures are only marked as handled.
 */
package com.ss.android.evvidex.common.applog.monitor

import com.ss.android.evvidex.common.applog.monitor.bean.PostReadCountModel
import com.ss.android.evvidex.common.http.Urls
import platform.http.HttpAgent
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.JsonParseFailedResult

object EventMethodHelper {
    
    /**
     * 上传用户对作品的浏览次数
     */
    @JvmStatic
    fun postBlogReadCountData(list: ArrayList<PostReadCountModel.PostCountModel>) {
        val params = HashMap<String, String>()
        // Duplicate post ids share a map key, so the later entry wins: entries ("7", 2) and ("7",
        // 3) send only posts[7]=3.
        list.forEach {
            //posts[post_id]=post_view_count
            params["posts[${it.postId}]"] = "${it.count}"
        }
        HttpAgent.put(Urls.TC_POST_USER_POST_VIEWS, params, object : SimpleJsonResponseHandler() {
            override fun success() {
            }
            override fun failed(r: FailedResult) {
                r.isHandled = true
            }

            override fun jsonParseFailed(r: JsonParseFailedResult) {
            }
        })
    }

}

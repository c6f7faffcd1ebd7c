/*
 * Adds or removes a post from favorites by sending PUT or DELETE with an empty parameter map to a
 * URL formatted with the post ID. One handler, scoped to the given PageLifecycle, sends success to
 * the success lambda and both failure kinds to the failed lambda.
 */
package com.bytedance.bdtracker

import android.app.Activity
import androidx.collection.ArrayMap
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.detail.model.PostFavoriteResultModel
import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.FailedResult

object PostFavoriteApi {

    @JvmStatic
    fun setFavorite(
        pageLifecycle: PageLifecycle,
        activity: Activity?,
        addFavorite: Boolean,
        postId: String,
        success: (PostFavoriteResultModel) -> Unit,
        failed: (FailedResult) -> Unit
    ) {
        // The same formatted URL serves both the PUT and the DELETE below.
        val formatUrl = String.format(Urls.TC_USER_PUT_FAVORITES, postId)
        val params = ArrayMap<String, String>()

        val handler = object : JsonResponseHandler<PostFavoriteResultModel>() {
            override fun lifecycle(): PageLifecycle? {
                return pageLifecycle
            }

            override fun success(data: PostFavoriteResultModel) {
                success.invoke(data)
            }

            override fun failed(result: FailedResult) {
                failed.invoke(result)
            }

            // ErrNoFailedResult goes to the same failed lambda, so callers handle one failure
            // path.
            override fun errNoFailed(result: ErrNoFailedResult) {
                failed.invoke(result)
            }
        }
        if (addFavorite) {
            HttpAgent.put(formatUrl, params, handler)
        } else {
            HttpAgent.delete(formatUrl, params, handler)
        }
    }
}

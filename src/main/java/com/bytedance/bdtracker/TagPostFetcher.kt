/*
 * Fetches a page of a tag's posts through ApiRequests.getDiscoverTagPosts and reduces the outcome
 * to one callback: the result model on success, null on failure. The handler is tied to the given
 * PageLifecycle.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.feed.model.TagPostListResultModel
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult

class TagPostFetcher {
    fun fetchTagPosts(
        lifecycle: PageLifecycle,
        pager: Pager,
        tagId: String,
        firstPostId: String,
        endPostId: String,
        callback: (TagPostListResultModel?) -> Unit
    ) {
        ApiRequests.getDiscoverTagPosts(
            pager,
            tagId,
            firstPostId,
            endPostId,
            object : JsonResponseHandler<TagPostListResultModel>() {
                override fun lifecycle(): PageLifecycle? {
                    return lifecycle
                }

                override fun success(data: TagPostListResultModel) {
                    callback(data)
                }

                override fun failed(result: FailedResult) {
                    // Default failure handling runs first; the caller then receives null and never
                    // sees the FailedResult.
                    super.failed(result)
                    callback(null)
                }
            }
        )
    }
}

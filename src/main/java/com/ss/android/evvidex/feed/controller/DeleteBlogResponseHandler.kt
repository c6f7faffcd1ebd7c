/*
 * Handles the response to a blog delete request. begin shows a progress dialog through the
 * fragment's dialog factory, and end dismisses it. On success it shows a keep hint tied to the
 * fragment's page lifecycle, and that hint is what posts a PostDeleteEvent for the deleted blog.
 */
package com.ss.android.evvidex.feed.controller

import com.bytedance.bdtracker.PostDeleteEvent
import com.ss.android.evvidex.common.dialog.controller.TCDialogs
import com.ss.android.evvidex.common.entity.DeleBlogResultEntity
import de.greenrobot.event.EventBus
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.IResult

class DeleteBlogResponseHandler : JsonResponseHandler<DeleBlogResultEntity> {
    private var blogId: String? = null
    private var fragment: FollowFragment? = null

    constructor(fragment: FollowFragment, blogId: String?) : super() {
        this.fragment = fragment
        this.blogId = blogId
    }

    override fun success(data: DeleBlogResultEntity) {
        // The event is posted from the lambda handed to the hint dialog, so it is sent whenever
        // TCDialogs invokes that callback, not directly here.
        TCDialogs.showDeleteBlogLorrirenKeepHint(fragment as PageLifecycle) { EventBus.getDefault().post(PostDeleteEvent(blogId.orEmpty())) }
    }

    override fun begin() {
        fragment?.mDialogFactory?.showProgressDialog("\u6b63\u5728\u5220\u9664", true)
    }

    override fun end(result: IResult) {
        fragment?.mDialogFactory?.dissProgressDialog()
    }
}

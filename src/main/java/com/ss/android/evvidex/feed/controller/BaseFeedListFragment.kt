package com.ss.android.evvidex.feed.controller

import com.bytedance.bdtracker.PostDeleteEvent
import com.ss.android.evvidex.common.dialog.controller.TCDialogs
import com.ss.android.evvidex.common.entity.DeleBlogResultEntity
import de.greenrobot.event.EventBus
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.IResult

class BaseFeedListFragment {
    /**
     * Handles the delete request for one blog and posts PostDeleteEvent only after the user
     * confirms the follow-up dialog.
     */
    inner class DeleteBlogHandler(private val blogId: String) : JsonResponseHandler<DeleBlogResultEntity>() {
        override fun success(data: DeleBlogResultEntity) {
            showDeleteConfirm(data)
        }

        override fun begin() {
            mDialogFactory.showProgressDialog("正在删除", true)
        }

        override fun end(result: IResult) {
            // Closes the progress dialog opened in begin.
            mDialogFactory.dissProgressDialog()
        }

        fun showDeleteConfirm(data: DeleBlogResultEntity) {
            TCDialogs.showDeleteBlogLorrirenKeepHint(this@BaseFeedListFragment as PageLifecycle) {
                // The event fires from the dialog callback, so nothing is posted if the user
                // dismisses the hint.
                EventBus.getDefault().post(
                    PostDeleteEvent(blogId)
                )
            }
        }
    }
}

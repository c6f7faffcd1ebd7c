/*
 * Handles the JSON response of a post delete request for a BlogDetailPicFragment. A progress
 * dialog is shown in begin and dismissed in end. On success, a hint dialog is shown, and its
 * callback runs DeleteFinishAction.
 */
package com.ss.android.evvidex.detail.controller

import com.ss.android.evvidex.common.dialog.controller.TCDialogs
import com.ss.android.evvidex.common.entity.DeleBlogResultEntity

import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.IResult

class DeleteBlogHandler(val fragment: BlogDetailPicFragment, val postId: String) : JsonResponseHandler<DeleBlogResultEntity>() {
    override fun success(result: DeleBlogResultEntity) {
        onDeleteSuccess(result)
    }

    override fun begin() {
        fragment.mDialogFactory.showProgressDialog("正在删除", true)
    }

    /**
     * Dismisses the progress dialog without reading the result.
     */
    override fun end(result: IResult) {
        fragment.mDialogFactory.dissProgressDialog()
    }

    private fun onDeleteSuccess(deleteBlogResult: DeleBlogResultEntity) {
        TCDialogs.showDeleteBlogLorrirenKeepHint(fragment) { DeleteFinishAction(this).invoke() }
    }
}

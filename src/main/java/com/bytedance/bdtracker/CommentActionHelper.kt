/*
 * Builds the label list for each comment, shows it through the host activity's dialog factory and
 * maps a tapped position back to its label. Delete goes through a confirmation dialog and then a
 * request, and only that request's success calls onRemoved. Each step first resolves the activity
 * from the lifecycle and stops quietly if there is none.
 */
package com.bytedance.bdtracker

import android.content.DialogInterface
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.dialog.controller.ConfirmDialogFragment
import com.ss.android.evvidex.common.dialog.controller.CustomListDialogFragment
import com.ss.android.evvidex.detail.model.CommentModel
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.util.action.Action1

/**
 * Long press on a comment: a list dialog offers copying the text and, on the user's own comment,
 * deleting it. A deleted comment is handed to onRemoved. Video comments are deleted through the
 * video API, post comments through the post API.
 */
class CommentActionHelper @JvmOverloads constructor(
    private val lifecycle: PageLifecycle,
    private val isVideo: Boolean = false,
    private val onRemoved: (CommentModel) -> Unit
) : Action1<CommentModel> {

    override fun action(comment: CommentModel) = showOperationDialog(comment)

    fun showOperationDialog(comment: CommentModel) {
        val activity = AppUtils.toBaseActivity(lifecycle) ?: return
        // Copy is always at position 0; delete is added at position 1 only for the user's own
        // comment.
        val labels = arrayListOf(COPY)
        if (isOwnComment(comment)) {
            labels.add(DELETE)
        }
        activity.mDialogFactory.showCommentOperationListDialog("", CustomListDialogFragment.construct(labels),
            object : CustomListDialogFragment.ListDialogListener<CommentModel> {
                override fun onCustomListDialogItemClicked(position: Int, model: CommentModel?) {
                    // getOrNull turns an out-of-range position into null, which matches neither
                    // branch, so such a tap does nothing.
                    when (labels.getOrNull(position)) {
                        COPY -> AppUtils.copyToClipboard(comment.content)
                        DELETE -> confirmDelete(comment)
                    }
                }
            }, comment)
    }

    private fun isOwnComment(comment: CommentModel): Boolean {
        if (!AccountManager.instance().isLogin()) return false
        // The author's siteId, as a string, is preferred; authorId is used only when there is no
        // author or no siteId. A logged-out user never owns a comment.
        val authorId = comment.author?.siteId?.toString() ?: comment.authorId
        return authorId == AccountManager.instance().userId
    }

    private fun confirmDelete(comment: CommentModel) {
        val activity = AppUtils.toBaseActivity(lifecycle) ?: return
        activity.mDialogFactory.showConfirmDialog("", "确认删除此评论吗？", true,
            object : ConfirmDialogFragment.ConfirmDialogListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // Only the positive button leads to deletion; any other button does nothing
                    // here.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        deleteComment(comment)
                    }
                }
            })
    }

    private fun deleteComment(comment: CommentModel) {
        val handler = object : SimpleJsonResponseHandler() {
            override fun lifecycle(): PageLifecycle? = lifecycle

            // onRemoved is called only from success, so a failed request leaves the caller's list
            // untouched.
            override fun success() {
                ToastUtils.show("删除成功")
                onRemoved(comment)
            }
        }
        // Video comments are deleted with the parent note id as well; post comments need only
        // their own note id.
        if (isVideo) {
            VideoApi.deleteComment(comment.noteId, comment.parentNoteId, handler)
        } else {
            PostApi.deleteComment(comment.noteId, handler)
        }
    }

    companion object {
        private const val COPY = "复制"
        private const val DELETE = "删除"
    }
}

/*
 * Given a comment item, stops the face view's auto-play and opens an operation dialog whose
 * removal callback deletes that comment from the activity.
 */
package com.ss.android.evvidex.detail.controller

import com.bytedance.bdtracker.CommentActionHelper
import com.ss.android.evvidex.detail.model.CommentModel
import platform.util.action.Action1

class CommentAction<T>(private val activity: VideoDetailActivity) : Action1<T> {
    /**
     * The cast is checked at runtime, so any item that isn't a CommentModel throws
     * ClassCastException.
     */
    override fun action(item: T) = handleComment(item as CommentModel)

    fun handleComment(it: CommentModel) {
        activity.faceView.cancelAutoPlay()
        CommentActionHelper(activity, true) { comment: CommentModel -> activity.removeComment(comment) }.showOperationDialog(it)
    }
}

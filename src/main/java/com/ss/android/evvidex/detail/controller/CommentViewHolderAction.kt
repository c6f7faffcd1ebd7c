/*
 * Given a comment's view holder, stops the face view's auto-play and passes the holder to a
 * handler whose removal callback deletes the chosen comment from the activity.
 */
package com.ss.android.evvidex.detail.controller

import com.bytedance.bdtracker.CommentActionHandler
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.detail.model.CommentModel
import platform.util.action.Action1

class CommentViewHolderAction<T>(private val activity: VideoDetailActivity) : Action1<T> {
    /**
     * Only the BaseViewHolder type is checked at runtime; its CommentModel type argument is not.
     */
    override fun action(item: T) = handleComment(item as BaseViewHolder<CommentModel>)

    fun handleComment(it: BaseViewHolder<CommentModel>) {
        activity.faceView.cancelAutoPlay()
        CommentActionHandler(activity, true) { comment: CommentModel -> activity.removeComment(comment) }.handleItem(it)
    }
}

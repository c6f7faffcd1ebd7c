/*
 * Feeds comment items to a recycler list that also supports loading more, building each row as a
 * video-mode CommentItemViewHolder in NORMAL mode. Six optional callbacks are stored through
 * setters and copied onto each holder when it is created, so setting one after rows exist does not
 * reach those rows. Binding puts the item and its index onto the holder, so callbacks that receive
 * the holder can read both.
 */
package com.ss.android.evvidex.detail.model

import android.view.ViewGroup

import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.detail.view.CommentItemViewHolder

import platform.http.PageLifecycle
import platform.util.action.Action1
import platform.util.action.Action2

class VideoDetailRecomListAdapter(private val pageLifecycle: PageLifecycle) :
        BaseRecyclerWithLoadMoreAdapter<CommentModel>() {

    private var userClickAction: Action2<UserModel, CommentItemViewHolder>? = null

    /**
     * Like, delete and reply callbacks receive the holder rather than the comment, while the click
     * and long-click callbacks receive the CommentModel itself.
     */
    private var likeClickAction: Action1<CommentItemViewHolder>? = null

    private var deleteClickAction: Action1<CommentItemViewHolder>? = null

    private var replyItemClickAction: Action1<CommentItemViewHolder>? = null

    private var commentLongClickAction: Action1<CommentModel>? = null

    private var commentClickAction: Action1<CommentModel>? = null

    fun setUserClickAction(action: Action2<UserModel, CommentItemViewHolder>?) {
        userClickAction = action
    }

    fun setLikeClickAction(action: Action1<CommentItemViewHolder>?) {
        likeClickAction = action
    }

    fun setDeleteClickAction(action: Action1<CommentItemViewHolder>?) {
        deleteClickAction = action
    }

    fun setReplyItemClickAction(action: Action1<CommentItemViewHolder>?) {
        replyItemClickAction = action
    }

    fun setCommentLongClickAction(action: Action1<CommentModel>?) {
        commentLongClickAction = action
    }

    fun setCommentClickAction(action: Action1<CommentModel>?) {
        commentClickAction = action
    }


    /**
     * parent and viewType are not consulted: every row is the same holder type, made through
     * CommentItemViewHolder.make with the page lifecycle.
     */
    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<CommentModel> {
        val viewHolder = CommentItemViewHolder.make(pageLifecycle, isVideo = true)
        viewHolder.mode = CommentItemViewHolder.NORMAL
        viewHolder.userClickAction = userClickAction
        viewHolder.likeClickAction = likeClickAction
        viewHolder.deleteClickAction = deleteClickAction
        viewHolder.replyItemClickAction = replyItemClickAction
        viewHolder.commentLongClickAction = commentLongClickAction
        viewHolder.commentClickAction = commentClickAction
        return viewHolder
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<CommentModel>, actualPosition: Int) {
        // actualPosition indexes items directly and is also stored as the holder's position.
        holder.item = items[actualPosition]
        holder.position = actualPosition
    }
}

/*
 * Lists the replies under a comment, with the parent comment itself as an extra first row when one
 * is set. Holders are built with the theme and video flag from the constructor and get the click
 * callbacks copied in when they are created, so the setters must run before rows exist.
 * setParentComment changes both the row count in getActualItemCount and the index mapping in
 * binding, so a change made after rows are shown only takes effect once rows are rebound.
 */
package com.ss.android.evvidex.detail.model

import android.view.ViewGroup

import com.ss.android.evvidex.comment.controller.PostCommentListViewWrapper
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.detail.view.CommentItemViewHolder

import platform.http.PageLifecycle
import platform.util.action.Action1
import platform.util.action.Action2

/**
 * mTheme defaults to LIGHT, but mIsVideo follows it with no default, so callers that leave out the
 * theme must pass mIsVideo by name.
 */
class CommentExpandAdapter(private val pageLifecycle: PageLifecycle, private val mTheme: PostCommentListViewWrapper.CommentTheme = PostCommentListViewWrapper.CommentTheme.LIGHT, private val mIsVideo: Boolean) : BaseRecyclerWithLoadMoreAdapter<CommentModel>() {

    /**
     * When non-null, it fills row 0 and is handed to every reply row as that row's parent.
     */
    private var parentComment: CommentModel? = null
    private var userClickAction: Action2<UserModel, CommentItemViewHolder>? = null
    private var likeClickAction: Action1<CommentItemViewHolder>? = null
    private var deleteClickAction: Action1<CommentItemViewHolder>? = null
    private var commentLongClickAction: Action1<CommentModel>? = null
    private var commentClickAction: Action1<CommentModel>?=null


    fun setParentComment(parentComment: CommentModel?) {
        this.parentComment = parentComment
    }

    fun setUserClickAction(userClickAction: Action2<UserModel, CommentItemViewHolder>?) {
        this.userClickAction = userClickAction
    }

    fun setLikeClickAction(likeClickAction: Action1<CommentItemViewHolder>?) {
        this.likeClickAction = likeClickAction
    }

    fun setDeleteClickAction(deleteClickAction: Action1<CommentItemViewHolder>?) {
        this.deleteClickAction = deleteClickAction
    }

    fun setCommentLongClickAction(commentLongClickAction: Action1<CommentModel>?) {
        this.commentLongClickAction = commentLongClickAction
    }

    fun setCommentClickAction(commentClickAction: Action1<CommentModel>?){
        this.commentClickAction = commentClickAction
    }

    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<CommentModel> {
        var holder = CommentItemViewHolder.make(pageLifecycle, theme = mTheme, isVideo = mIsVideo)
        holder.userClickAction = userClickAction
        holder.likeClickAction = likeClickAction
        holder.deleteClickAction = deleteClickAction
        holder.commentLongClickAction = commentLongClickAction
        holder.commentClickAction = commentClickAction
        return holder
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<CommentModel>, actualPosition: Int) {
        if(holder is CommentItemViewHolder){
            // When a parent comment is set, replies are shifted by one row. For example, position 3
            // shows items[2].
            when {
                // Mode is set on every bind rather than at creation because a recycled holder can
                // move between the parent row and a reply row.
                parentComment != null && actualPosition == 0 -> {
                    holder.mode = CommentItemViewHolder.PARENT_COMMENT
                    holder.setItem(parentComment)
                }
                else -> {
                    holder.mode = CommentItemViewHolder.SUB_COMMENT
                    holder.parentComment = parentComment
                    holder.setItem(items[actualPosition - if (parentComment == null) 0 else 1])
                }
            }
            // This is the row index, which is one more than the items index whenever a parent
            // comment is shown.
            holder.position = actualPosition
        }
    }

    override fun getActualItemCount(): Int {
        // For example, three replies with a parent comment give four rows; without a parent
        // comment they give three.
        return items.size + if (parentComment == null) 0 else 1
    }
}

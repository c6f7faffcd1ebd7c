/*
 * Shows a text post's comment list in a load-more recycler, every row a CommentItemViewHolder in
 * NORMAL mode built with the post author's name and a comment theme. The constructor values are
 * kept in fields, and the setters store a PostCard and click callbacks. onCreateActualViewHolder
 * copies them into each holder when it is created, so callbacks set later do not reach rows
 * already made. Binding gives each holder its item and row index, then marks row 0 as hot only
 * when the post card reports a best comment for the current items.
 */
package com.ss.android.evvidex.detail.model

import android.text.TextUtils
import android.view.ViewGroup

import com.ss.android.evvidex.comment.controller.PostCommentListViewWrapper.CommentTheme
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.detail.view.CommentItemViewHolder

import platform.http.PageLifecycle
import platform.util.action.Action1
import platform.util.action.Action2
import platform.util.action.Action3

class DetailTextCommentListAdapter(pageLifecycle: PageLifecycle, postAuthorName: String, theme: CommentTheme) : BaseRecyclerWithLoadMoreAdapter<CommentModel>() {

    private var postCard: PostCard? = null
    private var userClickAction: Action2<UserModel, CommentItemViewHolder>? = null
    private var likeClickAction: Action1<CommentItemViewHolder>? = null
    private var deleteClickAction: Action1<CommentItemViewHolder>? = null
    private var commentLongClickAction: Action1<CommentModel>? = null
    private var replyItemLikeClickAction: Action3<CommentItemViewHolder, CommentModel, Int>? = null
    private var replyItemClickAction: Action1<CommentItemViewHolder>? = null
    /**
     * Passed unchanged to every holder; an empty name stays an empty string.
     */
    private var postAuthorName: String = ""
    private var theme : CommentTheme = CommentTheme.LIGHT
    /**
     * Nullable only by declaration: init always assigns the non-null constructor argument, so the
     * assertion in onCreateActualViewHolder does not throw.
     */
    private var pageLifecycle: PageLifecycle? = null

    init {
        this.pageLifecycle = pageLifecycle
        this.postAuthorName = if (TextUtils.isEmpty(postAuthorName)) "" else postAuthorName
        this.theme = theme
    }

    fun setPostCard(postCard: PostCard?) {
        this.postCard = postCard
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

    fun setReplyItemLikeClickAction(replyItemLikeClickAction: Action3<CommentItemViewHolder, CommentModel, Int>?) {
        this.replyItemLikeClickAction = replyItemLikeClickAction
    }

    fun setReplyItemClickAction(replyItemClickAction: Action1<CommentItemViewHolder>?) {
        this.replyItemClickAction = replyItemClickAction
    }

    override fun onCreateActualViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CommentModel> {
        val holder = CommentItemViewHolder.makeWithParent(pageLifecycle!!, parent, postAuthorName, theme)
        // Every holder is fixed to NORMAL mode here; binding only switches between hot and normal
        // styling.
        holder.mode = CommentItemViewHolder.NORMAL
        holder.userClickAction = userClickAction
        holder.likeClickAction = likeClickAction
        holder.deleteClickAction = deleteClickAction
        holder.replyItemClickAction = replyItemClickAction
        holder.commentLongClickAction = commentLongClickAction
        holder.replyItemLikeClickAction = replyItemLikeClickAction
        return holder
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<CommentModel>, actualPosition: Int) {
        holder.setItem(items[actualPosition])
        holder.position = actualPosition
        if (holder is CommentItemViewHolder) {
            if(actualPosition == 0 && postCard?.isBestCommentAvailable(items) == true){
                //如果绑定的是第一条评论且有热评并且有热评标签
                holder.promoteToHotComment()
            }else{
                // Resetting here keeps a recycled holder that was once promoted from showing the
                // hot style at another position; a null postCard also lands in this branch.
                holder.downToNormalComment()
            }
        }
    }
}

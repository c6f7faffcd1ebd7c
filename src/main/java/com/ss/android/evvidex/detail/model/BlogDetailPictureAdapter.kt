/*
 * Shows a blog post's comments as a load-more recycler list, every row a CommentItemViewHolder in
 * NORMAL mode. The screen passes in a PostCard and the click callbacks through the setters, and
 * onCreateActualViewHolder copies the callbacks into each new holder, so they must be set before
 * the list creates its rows. On bind, the first row is drawn as a hot comment only when the post
 * card reports a best comment for the current items.
 */
package com.ss.android.evvidex.detail.model

import android.view.ViewGroup

import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.detail.view.CommentItemViewHolder

import platform.http.PageLifecycle
import platform.util.action.Action1
import platform.util.action.Action2
import platform.util.action.Action3

class BlogDetailPictureAdapter(private val pageLifecycle: PageLifecycle) : BaseRecyclerWithLoadMoreAdapter<CommentModel>(){

    /**
     * Read only during binding, to decide whether row 0 gets the hot-comment look; while it is
     * null, no row is promoted.
     */
    private var postCard: PostCard? = null
    private var userClickAction: Action2<UserModel, CommentItemViewHolder>? = null
    private var likeClickAction: Action1<CommentItemViewHolder>? = null
    private var deleteClickAction: Action1<CommentItemViewHolder>? = null
    private var replyItemClickAction: Action1<CommentItemViewHolder>? = null
    private var commentLongClickAction: Action1<CommentModel>? = null
    private var commentClickAction: Action1<CommentModel>? = null
    private var replyItemLikeClickAction: Action3<CommentItemViewHolder, CommentModel, Int>? = null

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

    fun setReplyItemClickAction(replyItemClickAction: Action1<CommentItemViewHolder>?) {
        this.replyItemClickAction = replyItemClickAction
    }

    fun setCommentLongClickAction(commentLongClickAction: Action1<CommentModel>?) {
        this.commentLongClickAction = commentLongClickAction
    }

    fun setCommentClickAction(commentClickAction: Action1<CommentModel>?) {
        this.commentClickAction = commentClickAction
    }

    fun setReplyItemLikeClickAction(replyItemLikeClickAction: Action3<CommentItemViewHolder, CommentModel, Int>?) {
        this.replyItemLikeClickAction = replyItemLikeClickAction
    }

    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<CommentModel> {
        // makeWithParent needs a non-null parent, and the assertion throws NullPointerException if
        // none is given.
        var holder = CommentItemViewHolder.makeWithParent(pageLifecycle, parent!!)
        holder.mode = CommentItemViewHolder.NORMAL
        // Each action is copied by reference when the holder is created, so a setter called later
        // only reaches holders made after that call.
        holder.userClickAction = userClickAction
        holder.likeClickAction = likeClickAction
        holder.deleteClickAction = deleteClickAction
        holder.replyItemClickAction = replyItemClickAction
        holder.commentLongClickAction = commentLongClickAction
        holder.replyItemLikeClickAction = replyItemLikeClickAction
        holder.commentClickAction = commentClickAction
        return holder
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<CommentModel>, actualPosition: Int) {
        holder.setItem(items[actualPosition])
        if(holder is CommentItemViewHolder){
            // The else branch is needed because holders are recycled: without downToNormalComment,
            // a holder that once showed the hot comment would keep that look at another position.
            // A null postCard makes the check false and lands there too.
            if(actualPosition == 0 && postCard?.isBestCommentAvailable(items) == true){
                holder.promoteToHotComment()
            }else{
                holder.downToNormalComment()
            }
        }
    }

}

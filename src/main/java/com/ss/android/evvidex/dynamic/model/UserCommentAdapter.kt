/*
 * Shows a paged list of comment messages through UserCommentViewHolder. When each holder is
 * created, the adapter copies its item, user and content click handlers into it, and the item
 * handler is used twice. Binding only sets the item and position. The setters reach only holders
 * created after they run.
 */
package com.ss.android.evvidex.dynamic.model

import android.view.ViewGroup
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.dynamic.view.UserCommentViewHolder
import platform.http.PageLifecycle
import platform.util.action.Action1
import platform.util.action.Action2

class UserCommentAdapter constructor(private val pageLifecycle: PageLifecycle) : BaseRecyclerWithLoadMoreAdapter<CommentMsgModel>() {
    private var userClickAction: Action1<UserModel>? = null
    /**
     * The handler receives the holder that was clicked together with a String supplied by that
     * holder.
     */
    private var contentClickAction: Action2<UserCommentViewHolder, String>? = null

    override fun onCreateActualViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CommentMsgModel> {
        return UserCommentViewHolder.make(pageLifecycle).apply {
            this.itemClickAction = this@UserCommentAdapter.itemClickAction
            this.userClickAction = this@UserCommentAdapter.userClickAction
            this.contentClickAction = this@UserCommentAdapter.contentClickAction
            // commentClickAction gets the same handler as itemClickAction, so both targets call
            // one action.
            this.commentClickAction = this@UserCommentAdapter.itemClickAction
        }
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<CommentMsgModel>, actualPosition: Int) {
        holder.item = items[actualPosition]
        // The holder's position is the index in the loaded items, so it matches the index used on
        // the line above.
        holder.position = actualPosition
    }

    fun setUserClickAction(userClickAction: Action1<UserModel>?) {
        this.userClickAction = userClickAction
    }

    /**
     * The handler should be set before the first layout, because holders already created keep
     * their old copy.
     */
    fun setContentClickAction(contentClickAction: Action2<UserCommentViewHolder, String>?) {
        this.contentClickAction = contentClickAction
    }
}

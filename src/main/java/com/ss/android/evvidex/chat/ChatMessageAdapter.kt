/*
 * Chooses and builds a view holder for each chat message. getActualItemViewType sorts every item
 * three ways: an item with no author is a hint, an item whose author's site_id matches the
 * signed-in user id goes on the right, and any other item goes on the left.
 * onCreateActualViewHolder maps those types to holders, and any unknown type gets an empty holder.
 * The avatar click action is copied into left and right holders only when they are created, so
 * call setOnAvatarClickAction before the list creates any holders.
 */
package com.ss.android.evvidex.chat

import android.text.TextUtils
import android.view.ViewGroup
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import platform.http.PageLifecycle
import platform.util.action.Action1

class ChatMessageAdapter(private val pageLifecycle: PageLifecycle) : BaseRecyclerWithLoadMoreAdapter<ChatMessageItem>() {
    private var onAvatarClickAction: Action1<ChatMessageItem>? = null

    companion object {
        private val TYPE_LEFT = 0
        private var TYPE_RIGHT = 1
        private var TYPE_HINT = 2
    }

    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<ChatMessageItem> {
        return if (viewType == TYPE_LEFT) {
            ChatMessageUserOnLeftItemHolder.make(pageLifecycle).apply {
                // The holder keeps its own copy of the action, so if the adapter's action changes
                // later, holders that already exist keep the old value, which may be null.
                onAvatarClickAction = this@ChatMessageAdapter.onAvatarClickAction
            }
        } else if (viewType == TYPE_RIGHT) {
            ChatMessageUserOnRightItemHolder.make(pageLifecycle).apply {
                onAvatarClickAction = this@ChatMessageAdapter.onAvatarClickAction
            }
        } else if (viewType == TYPE_HINT) {
            ChatMessageHintItemHolder.make()
        } else {
            ChatMessageEmptyHolder.make()
        }
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<ChatMessageItem>, actualPosition: Int) {
        holder.setItem(items[actualPosition])
        holder.position = actualPosition
    }

    // Messages without an author are hints; own messages go on the right side
    override fun getActualItemViewType(actualPosition: Int): Int = items[actualPosition].author?.let {
        // TextUtils.equals treats two nulls as equal, so an author with no site_id counts as the
        // current user when userId is also null.
        if (TextUtils.equals(it.site_id, AccountManager.instance().userId)) {
            TYPE_RIGHT
        } else {
            TYPE_LEFT
        }
    } ?: TYPE_HINT

    fun setOnAvatarClickAction(action: Action1<ChatMessageItem>?) {
        onAvatarClickAction = action
    }
}

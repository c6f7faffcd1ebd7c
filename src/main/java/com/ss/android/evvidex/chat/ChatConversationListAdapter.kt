package com.ss.android.evvidex.chat

import android.view.ViewGroup

import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder

import platform.http.PageLifecycle

class ChatConversationListAdapter(private val pageLifecycle: PageLifecycle) : BaseRecyclerWithLoadMoreAdapter<ChatConversationListItem>() {
    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<ChatConversationListItem> {
        return ChatConversationListItemHolder.createHolder(pageLifecycle)
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<ChatConversationListItem>, actualPosition: Int) {
        holder.item = items[actualPosition]
        holder.position = actualPosition
    }
}

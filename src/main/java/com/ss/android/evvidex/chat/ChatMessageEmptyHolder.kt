/*
 * Holder that only shows its annotated layout, since init and updateWithItem do nothing. The
 * adapter falls back to it for any view type it does not recognise.
 */
package com.ss.android.evvidex.chat

import android.view.View
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder

@LayoutResource(R.layout.layout_chat_detail_item_empty)
class ChatMessageEmptyHolder(itemView: View) : BaseViewHolder<ChatMessageItem>(itemView) {

    override fun init() {
    }

    override fun updateWithItem(item: ChatMessageItem) {
    }

    companion object {

        @JvmStatic
        fun make(): ChatMessageEmptyHolder = BaseViewHolder.makeView(ChatMessageEmptyHolder::class.java).let {
            ChatMessageEmptyHolder(it)
        }

    }

}

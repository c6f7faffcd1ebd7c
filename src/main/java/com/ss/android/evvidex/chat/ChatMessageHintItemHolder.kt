/*
 * Shows a centred hint line for a message that has no author. init caches the container and the
 * text view, and updateWithItem decides whether the container is visible.
 */
package com.ss.android.evvidex.chat

import android.view.View
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import platform.android.extension.findViewByIdCompat
import platform.android.extension.setVisible

@LayoutResource(R.layout.layout_chat_detail_item_hint_item)
class ChatMessageHintItemHolder(itemView: View) : BaseViewHolder<ChatMessageItem>(itemView) {
    private lateinit var mHint: TextView
    private lateinit var mContainer: View
    override fun init() {
        mContainer = itemView.findViewById(R.id.chat_detail_right_ll_hint_container)
        mHint = itemView.findViewByIdCompat(R.id.chat_detail_right_tv_hint) as TextView
    }

    override fun updateWithItem(item: ChatMessageItem) {
        // The trim is only used for the test, so "  " and null both hide the row. Content such as
        // " joined " is shown with its spaces kept, because the next line assigns the untrimmed
        // parsedContent.
        item.parsedContent?.trim()?.takeIf { it.isNotBlank() }?.also {
            mHint.text = item.parsedContent
            mContainer.setVisible(true)
        } ?: mContainer.setVisible(false)
    }

    companion object {
        @JvmStatic
        fun make(): ChatMessageHintItemHolder =
            BaseViewHolder.makeView(ChatMessageHintItemHolder::class.java).let {
                ChatMessageHintItemHolder(it)
            }
    }
}

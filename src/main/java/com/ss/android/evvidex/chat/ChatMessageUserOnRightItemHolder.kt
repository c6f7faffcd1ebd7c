/*
 * Binds one chat message to a right-hand row: the author's avatar and verifications, the parsed
 * text, and a formatted post time shown only when the item's timeVisible is set. make() builds the
 * row view with BaseViewHolder.makeView and wraps it with the page lifecycle that the avatar loads
 * under. The lateinit view fields are set in init(), so updateWithItem can use them only after it.
 */
package com.ss.android.evvidex.chat

import android.view.View
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.util.DateTimeUtils
import com.ss.android.evvidex.common.view.AvatarImageView
import platform.android.extension.findViewByIdCompat
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action1

/**
 * A message this user sent, shown on the right; the same row as the left one, mirrored.
 */
@LayoutResource(R.layout.layout_chat_detail_item_user_right)
class ChatMessageUserOnRightItemHolder(
        private val pageLifecycle: PageLifecycle, itemView: View
) : BaseViewHolder<ChatMessageItem>(itemView) {
    private lateinit var mAvatar: AvatarImageView
    private lateinit var mText: TextView
    private lateinit var mMessageContainer: View
    private lateinit var mMessage: TextView
    /**
     * Read at tap time, so it may be set after binding; while null, avatar taps do nothing.
     */
    var onAvatarClickAction: Action1<ChatMessageItem>? = null

    override fun init() {
        mAvatar = itemView.findViewByIdCompat(R.id.chat_detail_right_fl_avatar) as AvatarImageView
        mText = itemView.findViewByIdCompat(R.id.chat_detail_right_tv_text) as TextView
        mMessageContainer = itemView.findViewById(R.id.chat_detail_right_ll_message_container)
        mMessage = itemView.findViewByIdCompat(R.id.chat_detail_right_tv_message) as TextView
    }

    override fun updateWithItem(item: ChatMessageItem) {
        item.apply {
            // With no author, the avatar is left as this row last showed it.
            author?.run {
                mAvatar.updateItem(pageLifecycle, icon, verifications, verification_list)
            }
            mText.text = parsedContent

            mMessageContainer.setVisible(timeVisible)
            // The time text is set only when shown; a hidden container may keep an older time.
            if (timeVisible) {
                mMessage.text = DateTimeUtils.formatChatFormat(postedAt)
            }

            // The listener is replaced on each bind, and this is the bound item, so a tap reports
            // the current message.
            mAvatar.setOnClickListener {
                onAvatarClickAction?.action(this)
            }
        }
    }

    companion object {

        @JvmStatic
        fun make(pageLifecycle: PageLifecycle):
                ChatMessageUserOnRightItemHolder = BaseViewHolder.makeView(
                ChatMessageUserOnRightItemHolder::class.java
        ).let {
            ChatMessageUserOnRightItemHolder(
                    pageLifecycle, it)
        }
    }
}

package com.ss.android.evvidex.chat

import android.view.View
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.util.DateTimeUtils
import com.ss.android.evvidex.common.view.AvatarImageView

import kotlin.jvm.JvmStatic

import platform.android.extension.findViewByIdCompat
import platform.android.extension.setVisible
import platform.http.PageLifecycle

@LayoutResource(R.layout.layout_chat_conversation_list_item)
class ChatConversationListItemHolder(private val pageLifecycle: PageLifecycle, itemView: View) : BaseViewHolder<ChatConversationListItem>(itemView) {
    private lateinit var mAvatar: AvatarImageView
    private lateinit var mDot: View
    private lateinit var mUsername: TextView
    private lateinit var mReplay: TextView
    private lateinit var mTime: TextView

    override fun init() {
        mAvatar = itemView.findViewByIdCompat(R.id.chat_item_fl_avatar) as AvatarImageView
        mDot = itemView.findViewById(R.id.chat_item_iv_dot)
        mUsername = itemView.findViewByIdCompat(R.id.chat_item_tv_username) as TextView
        mReplay = itemView.findViewByIdCompat(R.id.chat_item_tv_reply) as TextView
        mTime = itemView.findViewByIdCompat(R.id.chat_item_tv_time) as TextView
    }

    override fun updateWithItem(item: ChatConversationListItem) {
        item.user?.let { user ->
            mAvatar.updateItem(pageLifecycle,
                    user.icon,
                    user.verifications,
                    user.verification_list)
            mUsername.text = user.name
        }
        mDot.setVisible(!item.read)
        mReplay.text = item.excerpt

        item.updated?.let {
            try {
                mTime.text = DateTimeUtils.formatPretty(DateTimeUtils.parse(it))
            } catch (ignored: Exception) {
            }
        }

    }

    companion object {
        //  创建ViewHolder
        @JvmStatic fun createHolder(pageLifecycle: PageLifecycle): ChatConversationListItemHolder {
            val view = BaseViewHolder.makeView(ChatConversationListItemHolder::class.java)
            return ChatConversationListItemHolder(pageLifecycle, view)
        }

        @JvmStatic
        fun make(lifecycle: PageLifecycle): ChatConversationListItemHolder {
            return createHolder(lifecycle)
        }
    }

}

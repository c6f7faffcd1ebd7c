package com.ss.android.evvidex.chat

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers

import java.io.Serializable

@KeepClassAndMembers
class ChatConversationListData : Serializable{

    var conversations = 0
    @SerializedName("conversation_list")
    var conversationList: MutableList<ChatConversationListItem>? = null
}

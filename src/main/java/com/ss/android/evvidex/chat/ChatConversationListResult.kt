package com.ss.android.evvidex.chat

import com.ss.android.evvidex.common.util.KeepClassAndMembers

import java.io.Serializable

@KeepClassAndMembers
class ChatConversationListResult : Serializable{
    var result: String? = null
    var message: String? = null
    var data: ChatConversationListData? = null
    var appendSize = -1
}

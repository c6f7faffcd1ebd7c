/*
 * Serializable response for a page of chat messages that Gson fills. responseMessages stays null
 * when the key is absent, so callers must handle null as well as an empty list.
 */
package com.ss.android.evvidex.chat

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

@KeepClassAndMembers
class ChatMessageListResult : Serializable {
    var result: String? = null
    var message: String? = null
    /**
     * These unannotated fields map from JSON keys spelled exactly like the field names, including
     * nofifyMiddle, and they default to 0.
     */
    var notifyStart: Int = 0
    var notifyEnd: Int = 0
    var nofifyMiddle: Int = 0

    @SerializedName("response_messages")
    var responseMessages: MutableList<ChatMessageItem>? = null
}

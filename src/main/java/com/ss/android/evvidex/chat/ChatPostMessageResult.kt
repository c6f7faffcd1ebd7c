package com.ss.android.evvidex.chat

import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Answer to sending a chat message; the message list is fetched again after it.
 */
@KeepClassAndMembers
class ChatPostMessageResult : Serializable {
    var result: String? = null
    var message: String? = null
}

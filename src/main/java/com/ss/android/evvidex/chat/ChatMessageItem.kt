/*
 * Chat message that Gson reads using the SerializedName keys. author has no annotation, so it maps
 * from the key "author", and when author is null the adapter shows the item as a hint.
 */
package com.ss.android.evvidex.chat

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

@KeepClassAndMembers
class ChatMessageItem : Serializable {
    @SerializedName("msg_id")
    var msgId: String? = null

    @SerializedName("posted_at")
    var postedAt: String? = null

    @SerializedName("parsed_content")
    var parsedContent: String? = null

    @SerializedName("time_visible")
    var timeVisible: Boolean = false
    var author: SiteEntity? = null
}

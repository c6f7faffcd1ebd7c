package com.ss.android.evvidex.topic.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Share token of a circle: the text copied to the clipboard, the token pieces in it and the emoji
 * form of the token shown in the share dialog.
 */
@KeepClassAndMembers
class ShareTagToken : Serializable {
    @SerializedName("share_text")
    var shareText: String? = null

    @SerializedName("share_emoji")
    var shareEmoji: String? = null

    @SerializedName("share_tokens")
    var shareTokens: ArrayList<String>? = null
}

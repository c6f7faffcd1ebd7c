package com.ss.android.evvidex.dynamic.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * One comment that another user left on this user's post or video, as the comment messages list
 * returns it.
 */
@KeepClassAndMembers
class CommentMsgModel : Serializable {
    @SerializedName("note_id")
    @JvmField
    var noteId: String = ""

    @SerializedName("parent_note_id")
    @JvmField
    var parentNoteId: String = ""

    @SerializedName("title")
    @JvmField
    val title: String? = null

    @SerializedName("content")
    @JvmField
    var content: String = ""

    @SerializedName("created_at")
    @JvmField
    var createdAt: String = ""

    @SerializedName("author")
    @JvmField
    var user: UserModel? = null

    @SerializedName("feed")
    @JvmField
    var feedCard: FeedCard = FeedCard()
}

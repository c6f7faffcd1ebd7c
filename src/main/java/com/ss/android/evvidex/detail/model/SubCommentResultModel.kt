package com.ss.android.evvidex.detail.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Reply list page under one comment, with the parent comment and the paging cursor.
 */
@KeepClassAndMembers
class SubCommentResultModel : Serializable {
    @SerializedName("before_timestamp")
    @JvmField
    var beforeTimestamp: Int = 0

    @SerializedName("more")
    @JvmField
    var more: Boolean = false

    @SerializedName("parent_note")
    @JvmField
    var parentNote: CommentModel? = null

    @SerializedName("comment_list")
    @JvmField
    var commentList: ArrayList<CommentModel> = ArrayList()
}

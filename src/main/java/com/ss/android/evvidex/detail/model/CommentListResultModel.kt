package com.ss.android.evvidex.detail.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Comment list page of a post: the comments, their total and the paging cursor.
 */
@KeepClassAndMembers
class CommentListResultModel : Serializable {
    @SerializedName("before_timestamp")
    @JvmField
    var beforeTimestamp: Int = 0

    @SerializedName("more")
    @JvmField
    var more: Boolean = false

    @SerializedName("comments")
    @JvmField
    var comments: Int = 0

    @SerializedName("comment_list")
    @JvmField
    var commentList: ArrayList<CommentModel> = ArrayList()
}

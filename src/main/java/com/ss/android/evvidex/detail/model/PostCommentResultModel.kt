package com.ss.android.evvidex.detail.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Answer to posting a comment: the created comment and the points it earned.
 */
@KeepClassAndMembers
class PostCommentResultModel : Serializable {
    @SerializedName("comment")
    @JvmField
    var comment: CommentModel? = null

    @SerializedName("point")
    @JvmField
    var point: Int = 0
}

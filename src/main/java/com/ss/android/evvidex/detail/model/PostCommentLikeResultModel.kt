package com.ss.android.evvidex.detail.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Answer to a comment like or unlike: the new like count.
 */
@KeepClassAndMembers
class PostCommentLikeResultModel : Serializable {
    @SerializedName("likes")
    @JvmField
    var likes: Int = 0
}

package com.ss.android.evvidex.find.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * A page of posts found by a search.
 */
@KeepClassAndMembers
class SearchPostResultModel : Serializable {
    @SerializedName("data")
    @JvmField
    var data: PostListModel = PostListModel()
}

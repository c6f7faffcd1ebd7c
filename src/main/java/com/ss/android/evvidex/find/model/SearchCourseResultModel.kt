/*
 * Gson fills this search page from its JSON.
 */
package com.ss.android.evvidex.find.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import com.ss.android.evvidex.common.model.bean.PostCard
import java.io.Serializable

/**
 * A page of photography courses found by a search.
 */
@KeepClassAndMembers
class SearchCourseResultModel : Serializable {
    @SerializedName("beforeTimestamp")
    @JvmField
    var beforeTimestamp: Int = 0
    /**
     * Starts as an empty list, so a response without post_list leaves it empty instead of null.
     */
    @SerializedName("post_list")
    @JvmField
    var postList: ArrayList<PostCard> = ArrayList()
}

/*
 * Gson fills this search page from its JSON.
 */
package com.ss.android.evvidex.find.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import com.ss.android.evvidex.common.model.bean.SearchTagModel
import java.io.Serializable

/**
 * A page of tags found by a search.
 */
@KeepClassAndMembers
class SearchTagResultModel : Serializable {
    @SerializedName("beforeTimestamp")
    @JvmField
    var beforeTimestamp: Int = 0
    /**
     * Starts as an empty list, so a response without tag_list leaves it empty instead of null.
     */
    @SerializedName("tag_list")
    @JvmField
    var tagList: ArrayList<SearchTagModel> = ArrayList()
}

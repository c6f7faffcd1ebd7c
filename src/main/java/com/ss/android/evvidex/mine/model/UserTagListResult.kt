/*
 * Gson fills topics from the topics key, and it stays an empty list when that key is absent.
 */
package com.ss.android.evvidex.mine.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.util.KeepClassAndMembers

/**
 * The circles (topics) a user belongs to.
 */
@KeepClassAndMembers
class UserTagListResult {
    @SerializedName("topics")
    var topics: ArrayList<TagModel> = ArrayList()
}

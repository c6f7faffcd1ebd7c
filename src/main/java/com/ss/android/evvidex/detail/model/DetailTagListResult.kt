/*
 * Gson fills topics from the JSON key of that name; the class has a no-argument constructor, so a
 * response without the key keeps the empty list.
 */
package com.ss.android.evvidex.detail.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Circles (topics) that a post belongs to.
 */
@KeepClassAndMembers
class DetailTagListResult : Serializable {
    @SerializedName("topics")
    @JvmField
    var topics: ArrayList<TagModel> = ArrayList()
}

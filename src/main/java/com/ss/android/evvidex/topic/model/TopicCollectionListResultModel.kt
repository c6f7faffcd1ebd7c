/*
 * Gson fills this page from JSON; the list starts empty rather than null, so readers can iterate
 * it without a check.
 */
package com.ss.android.evvidex.topic.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * A page of recommended circles.
 */
@KeepClassAndMembers
class TopicCollectionListResultModel : Serializable {
    @SerializedName("tag_list")
    @JvmField
    var tagList: ArrayList<TagModel> = ArrayList()

    /**
     * The "more" flag as the answer sends it, false when the key is missing.
     */
    @SerializedName("more")
    @JvmField
    var more: Boolean = false
}

package com.ss.android.evvidex.publish.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * A page of the circles (tags) a user is in or is recommended.
 */
@KeepClassAndMembers
class UserCircleListResultModel : Serializable {
    @SerializedName("tag_list")
    var circleList: ArrayList<TagModel>? = null
    @SerializedName("more")
    var moreDate = false
    @SerializedName("before_timestamp")
    var beforeTimestamp = 0
}

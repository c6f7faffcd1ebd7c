package com.ss.android.evvidex.mine.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.util.KeepClassAndMembers

/**
 * A page of a user's works as feed cards; beforeTimestamp moves the pager on.
 */
@KeepClassAndMembers
class UserWorksListResultModel {
    @SerializedName("feedList")
    var workList: ArrayList<FeedCard>? = null
    @SerializedName("beforeTimestamp")
    var beforeTimestamp: Int = 0
}

/*
 * Holds one page of activity cards parsed by Gson from the keys in @SerializedName. The class has
 * a no-argument constructor, so keys missing from the JSON keep these initial values: more stays
 * true and type stays "following".
 */
package com.ss.android.evvidex.feed.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.util.KeepClassAndMembers

import java.io.Serializable

@KeepClassAndMembers
class FollowListResultNew : Serializable {
    @SerializedName("before_timestamp")
    var beforeTimestamp = 0
    @SerializedName("new_activities")
    var new_activities = 0

    @SerializedName("activity_list")
    var followList: List<FeedCard> = ArrayList()

    @SerializedName("more")
    var more = true
    @SerializedName("type")
    var dataType = "following"
}

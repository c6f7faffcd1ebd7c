package com.ss.android.evvidex.find.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * A page of search results of every kind, as feed cards.
 */
@KeepClassAndMembers
class SearchAllResultModel : Serializable {
    @SerializedName("data")
    @JvmField
    var feedModel: FeedCardListModel = FeedCardListModel()
    @SerializedName("beforeTimestamp")
    @JvmField
    var beforeTimestamp: Int = 0
    @SerializedName("more")
    @JvmField
    var more: Boolean = true
}

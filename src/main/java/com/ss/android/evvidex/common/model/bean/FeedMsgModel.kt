package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One news line of a followed circle in the feed: its kind, the circle, a cover and how many
 * new items there are.
 */
class FeedMsgModel : Serializable {
    var type: String? = null

    @SerializedName("tag_id")
    var tagId: Int = 0

    @SerializedName("tag_name")
    var tagName: String? = null

    @SerializedName("cover_url")
    var coverUrl: String? = null

    var count: Int = 0
}

/*
 * Extends FeedListResult with the tag details of a circle feed, mapped by Gson.
 */
package com.ss.android.evvidex.common.model.entity

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

@KeepClassAndMembers
class CircleFeedListResult : FeedListResult(), Serializable {

    @SerializedName("tag_name")
    var tagName: String? = null

    @SerializedName("tag_id")
    var tagId: String? = null

    /**
     * subscribed and url map by field name, and postCount keeps the "posts" count as text.
     */
    var subscribed: Boolean = false

    @SerializedName("posts")
    var postCount: String? = null

    @SerializedName("cover_url")
    var coverUrl: String? = null

    var url: String? = null

}

package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A circle or topic as the feeds show it: its id, name, kind ("topic" or a circle kind), cover,
 * description and number of participants.
 */
open class FeedTagModel : Serializable {

    @SerializedName("tag_id")
    var tagId: Int = 0

    @SerializedName("tag_name")
    var tagName: String? = null

    @SerializedName("tag_type")
    var tagType: String? = null

    @SerializedName("cover_url")
    var coverUrl: String? = null

    @SerializedName("participants")
    var participantCount: Int = 0

    var description: String? = null

    protected fun getTagFollowStr(isFollowing: Boolean): String = getCircleFollowStr(isFollowing)

    companion object {
        /** The kind of circle for the logs: "topic" for a topic, "circle" for any other. */
        @JvmStatic
        fun getCircleType(tagType: String?): String = if (tagType == "topic") "topic" else "circle"

        @JvmStatic
        fun getCircleFollowStr(isFollowing: Boolean): String = if (isFollowing) "已加入" else "加入"

        @JvmStatic
        fun getFormatTagName(tagName: String?): String = "#" + (tagName ?: "")
    }
}

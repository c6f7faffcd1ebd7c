package com.ss.android.evvidex.dynamic.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * One entry of the event news list. isNew is set by the page, not read from the server.
 */
@KeepClassAndMembers
class NewsEventModel : Serializable {
    @SerializedName("title")
    @JvmField
    var title: String = ""

    @SerializedName("description")
    @JvmField
    var description: String = ""

    @SerializedName("prize_url")
    @JvmField
    var prizeUrl: String? = null

    @SerializedName("created_at")
    @JvmField
    var createdAt: String = ""

    @SerializedName("is_event")
    @JvmField
    var isEventType: Boolean = false

    @SerializedName("tag_id")
    @JvmField
    var tagId: String = ""

    @SerializedName("tag_name")
    @JvmField
    var tagName: String = ""

    @Transient
    @JvmField
    var isNew: Boolean = false
}

/*
 * Holds the unread and new-item counters from one Gson response, plus a message, a link and a flag
 * for an event. It is Serializable, so an instance can be written with Java serialization whole.
 * Each field keeps its default when its key is absent.
 */
package com.ss.android.evvidex.dynamic.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable
import kotlin.jvm.JvmField

@KeepClassAndMembers
class NewsTotalResultModel : Serializable {

    @SerializedName("commentsTotal")
    @JvmField
    var commentsTotal: Int = 0

    @SerializedName("newFollowers")
    @JvmField
    var newFollowers: Int = 0

    @SerializedName("newNotifications")
    @JvmField
    var newNotifications: Int = 0

    @SerializedName("newFavorites")
    @JvmField
    var newFavorites: Int = 0

    /**
     * The field is named total, but Gson reads it from "total_v2". A "total" key in the JSON is
     * ignored.
     */
    @SerializedName("total_v2")
    @JvmField
    var total: Int = 0

    @SerializedName("unread_messages")
    @JvmField
    var unreadMessages: Int = 0

    /**
     * The Kotlin name differs from the JSON key, so search by the key when tracing this value.
     */
    @SerializedName("ac_camera_obtainable_num")
    @JvmField
    var obtainableMedalNum: Int = 0

    @SerializedName("hb_msg")
    @JvmField
    var redPacketMsg: String = ""

    @SerializedName("hb_link")
    @JvmField
    var redPacketLink: String = ""

    @SerializedName("has_event")
    @JvmField
    var hasRedPacketEvent: Boolean = false


    /**
     * This is a separate count from total, filled from its own "newsTotal" key.
     */
    @SerializedName(value = "newsTotal")
    @JvmField
    var newsTotal: Int = 0
}

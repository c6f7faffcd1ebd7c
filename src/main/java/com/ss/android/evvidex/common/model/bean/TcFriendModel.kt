package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A user of the app found among the phone's contacts, with the contact's name.
 */
class TcFriendModel : Serializable {
    @SerializedName("site_id")
    var siteId: String = ""
    var name: String? = null
    @SerializedName("icon")
    var iconUrl: String? = null
    @SerializedName("phone_name")
    var phoneName: String? = null
    @SerializedName("is_following")
    var isFollowing: Boolean = false
    @SerializedName("is_follower")
    var isFollower: Boolean = false
}

package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A page of the app's users among the phone's contacts.
 */
class TcFriendsResultModel : Serializable {
    @SerializedName("users")
    var tcUserList: List<TcFriendModel>? = null
}

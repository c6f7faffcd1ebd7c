package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A page of the phone's contacts to invite.
 */
class PhoneFriendsResultModel : Serializable {
    @SerializedName("contacts")
    var phoneFriendList: List<PhoneFriendModel>? = null
}

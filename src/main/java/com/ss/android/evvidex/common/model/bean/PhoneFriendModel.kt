package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A phone contact who does not use the app yet, to invite.
 */
class PhoneFriendModel : Serializable {
    @SerializedName("phone_name")
    var phoneName: String? = null
}

/*
 * Gson-mapped, Serializable holder for a user's real name, mobile number, email, location and
 * credential number, each read from the JSON key on its annotation and defaulting to an empty
 * string.
 */
package com.ss.android.evvidex.publish.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

@KeepClassAndMembers
class AccountGalleryUserInfo : Serializable {

    @SerializedName("user_realname")
    var realName = ""

    @SerializedName("mobile_number")
    var mobileNumber = ""

    @SerializedName("user_email")
    var email = ""

    @SerializedName("user_location")
    var location = ""

    @SerializedName("credential_num")
    var idCardNum = ""
}

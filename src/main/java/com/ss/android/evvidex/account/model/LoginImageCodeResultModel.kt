package com.ss.android.evvidex.account.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers

/**
 * An image captcha for login: the image as the server sends it.
 */
@KeepClassAndMembers
class LoginImageCodeResultModel {
    @SerializedName("captcha")
    var captcha: String = ""
}

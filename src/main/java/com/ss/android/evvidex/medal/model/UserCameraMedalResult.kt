package com.ss.android.evvidex.medal.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.util.KeepClassAndMembers

/**
 * A page of a user's camera medals, with the user.
 */
@KeepClassAndMembers
class UserCameraMedalResult {
    @SerializedName("user")
    var userModel: UserModel? = null
    @SerializedName("cameras")
    var cameraList: ArrayList<UserCameraMedalModel>? = null
    @SerializedName("more")
    var moreData: Boolean = false
}

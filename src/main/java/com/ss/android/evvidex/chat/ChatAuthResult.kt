package com.ss.android.evvidex.chat

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Answer to the chatable check: whether this user may send messages to the other one.
 */
@KeepClassAndMembers
class ChatAuthResult : Serializable {
    var result: String? = null
    var message: String? = null
    @SerializedName("chatable")
    var isAuth: Boolean = false
}

package com.ss.android.evvidex.account.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers

/**
 * Whether a red packet waits for the user (prompt).
 */
@KeepClassAndMembers
class RedPacketResultModel {
    @SerializedName("prompt")
    @JvmField
    var prompt: Boolean = false
}

package com.ss.android.evvidex.account.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers

/**
 * An opened red packet: its amount in hundredths of a yuan.
 */
@KeepClassAndMembers
class OpenRedPacketModel {
    @SerializedName("amount")
    var amount: Int = 0
}

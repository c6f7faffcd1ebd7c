/*
 * Maps the amount and status that the server returns for a withdrawal. WithdrawalActivity only
 * waits for success and reads neither field.
 */
package com.ss.android.evvidex.reward.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers

/**
 * The answer to a withdrawal request.
 */
@KeepClassAndMembers
class WithdrawalResultModel {
    @SerializedName("amount")
    var amount: Int = 0
    @SerializedName("status")
    var status: String = ""
}

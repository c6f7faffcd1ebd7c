package com.ss.android.evvidex.reward.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers

/**
 * One row of the withdrawal records: a withdrawal to WeChat, or money paid in by an activity.
 * Amounts are integer hundredths of a yuan.
 */
@KeepClassAndMembers
class WithdrawalRecordModel {
    @SerializedName("type")
    var type: String = ""
    @SerializedName("created_at")
    var createdAt: String = ""
    @SerializedName("amount")
    var amount: Int = 0
    @SerializedName("credited_amount")
    var creditedAmount: Int = 0
    @SerializedName("fee_amount")
    var feeAmount: Int = 0
    @SerializedName("status")
    var status: String = ""
    @SerializedName("weixin")
    var weixin: Weixin? = null

    fun isWithdrawType(): Boolean = type == "withdrawal"

    @KeepClassAndMembers
    class Weixin {
        @SerializedName("name")
        var name: String = ""
    }
}

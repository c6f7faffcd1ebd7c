/*
 * Gson fills records from the withdrawals key; WithdrawalRecordActivity treats an empty list as
 * the last page.
 */
package com.ss.android.evvidex.reward.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers

/**
 * A page of withdrawal records.
 */
@KeepClassAndMembers
class WithdrawalRecordResultModel {
    @SerializedName("withdrawals")
    var records: ArrayList<WithdrawalRecordModel> = ArrayList()
}

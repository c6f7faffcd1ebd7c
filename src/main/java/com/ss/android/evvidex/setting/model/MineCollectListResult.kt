/*
 * Gson maps one page of collected items, together with the more flag and beforeTimestamp. A
 * missing key leaves an empty list, false or 0.
 */
package com.ss.android.evvidex.setting.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers

/**
 * A page of the user's collection.
 */
@KeepClassAndMembers
class MineCollectListResult {
    @SerializedName("collect_list")
    var collectList: ArrayList<CollectCardModel> = ArrayList()
    @SerializedName("more")
    var more: Boolean = false
    @SerializedName("beforeTimestamp")
    var beforeTimestamp: Int = 0
}

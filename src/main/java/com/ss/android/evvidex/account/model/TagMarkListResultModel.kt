package com.ss.android.evvidex.account.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers

/**
 * The tags offered for marking, and how many the user may pick (1 or less: a single choice).
 */
@KeepClassAndMembers
class TagMarkListResultModel {
    @SerializedName("tags")
    var tagList: ArrayList<TagMarkModel> = ArrayList()
    @SerializedName("count")
    var count: Int = 0
}

package com.ss.android.evvidex.account.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers

/**
 * Whether the user has marked tags already.
 */
@KeepClassAndMembers
class TagMarkStatusResultModel {
    @SerializedName("selected")
    var selected: Boolean = false
}

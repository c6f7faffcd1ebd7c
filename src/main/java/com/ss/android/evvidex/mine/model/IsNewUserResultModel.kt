package com.ss.android.evvidex.mine.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers

/**
 * Whether the logged-in user is new.
 */
@KeepClassAndMembers
class IsNewUserResultModel {
    @SerializedName("is_new")
    var isNew: Boolean = false
}

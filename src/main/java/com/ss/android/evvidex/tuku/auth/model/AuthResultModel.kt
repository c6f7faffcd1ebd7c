package com.ss.android.evvidex.tuku.auth.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.entity.BaseEntity

/**
 * The answer to a real-name check: whether the name and id number belong together.
 */
class AuthResultModel : BaseEntity() {
    @SerializedName("valid")
    var valid = false
}

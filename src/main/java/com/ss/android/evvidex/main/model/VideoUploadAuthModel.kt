/*
 * JSON-mapped upload credentials: auth comes from key "auth", ttAccess from "x-tt-access", and the
 * expiry from "expire".
 */
package com.ss.android.evvidex.main.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

@KeepClassAndMembers
class VideoUploadAuthModel : Serializable {

    var auth: String? = null

    @SerializedName("x-tt-access")
    var ttAccess: String? = null

    /**
     * The default is 2 × 60 × 60 × 1000 = 7,200,000 ms, which is two hours. It applies when
     * nothing is parsed into this field.
     */
    @SerializedName("expire")
    var expireTimeMillis = 2 * 60 * 60 * 1000L
}

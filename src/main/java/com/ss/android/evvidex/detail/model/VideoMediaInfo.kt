package com.ss.android.evvidex.detail.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Media facts of an uploaded video, parsed from the uploader's JSON.
 */
@KeepClassAndMembers
class VideoMediaInfo : Serializable {
    @SerializedName("width")
    @JvmField
    var width: Int = 0

    @SerializedName("height")
    @JvmField
    var height: Int = 0

    @SerializedName("duration")
    @JvmField
    var duration: Double = 0.0

    @SerializedName("size")
    @JvmField
    var size: Long = 0
}

package com.ss.android.evvidex.smash.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * The answer to a sky or water-colour video request: "SUCCESS" in result, and the video's address.
 */
@KeepClassAndMembers
class SkyVideoUrlResultModel : Serializable {
    @SerializedName("result")
    var result: String? = null
    @SerializedName("video_url")
    var videoUrl: String? = null
}

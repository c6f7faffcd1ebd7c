package com.ss.android.evvidex.smash.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * The sky animation templates and the example photo they are shown on.
 */
@KeepClassAndMembers
class FilterSkyAnimationResultModel : Serializable {
    @SerializedName("example_image")
    var exampleImage: String = ""
    @SerializedName("list")
    var filterSkyRemoteList: ArrayList<SkyAnimationModel>? = null
}

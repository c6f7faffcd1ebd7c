package com.ss.android.evvidex.smash.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * One water-colour style: its name, thumbnail and the preview file downloaded for it.
 */
@KeepClassAndMembers
class WaterColorItemModel : Serializable {
    @SerializedName("id")
    var id = 0
    @SerializedName("name")
    var name: String = ""
    @SerializedName("thumbnail")
    var thumbnail: String = ""
    @SerializedName("preview")
    var preview: String = ""
    @Transient
    var isSelected = false
}

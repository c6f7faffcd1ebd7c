/*
 * Gson maps the style list from the "data" key; it stays null when the answer has no such key.
 */
package com.ss.android.evvidex.smash.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * The water-colour styles offered.
 */
@KeepClassAndMembers
class WaterColorResult : Serializable {
    @SerializedName("data")
    var dataList: ArrayList<WaterColorItemModel>? = null
}

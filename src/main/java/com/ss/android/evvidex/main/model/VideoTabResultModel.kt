package com.ss.android.evvidex.main.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Gson model of the video home's tabs; a tab has the same fields as a home tab.
 */
@KeepClassAndMembers
class VideoTabResultModel : Serializable {
    @SerializedName("data")
    @JvmField
    var videoTabList: ArrayList<HomeTabModel> = ArrayList()
}

package com.ss.android.evvidex.main.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Gson model of the publish guide tip: its two lines of text.
 */
@KeepClassAndMembers
class MainPublishTipResultModel : Serializable {
    @SerializedName("wide_text")
    @JvmField
    var wideText: String = ""

    @SerializedName("thin_text")
    @JvmField
    var thinText: String = ""
}

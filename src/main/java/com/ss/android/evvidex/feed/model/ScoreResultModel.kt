package com.ss.android.evvidex.feed.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Gson model of the score prompt check: status tells whether the score dialog may show.
 */
@KeepClassAndMembers
class ScoreResultModel : Serializable {
    @SerializedName("status")
    var status = false
}

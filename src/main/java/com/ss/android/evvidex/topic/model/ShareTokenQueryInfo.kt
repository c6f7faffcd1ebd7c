package com.ss.android.evvidex.topic.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * What a pasted share token stands for: the circle it opens and who shared it.
 */
@KeepClassAndMembers
class ShareTokenQueryInfo : Serializable {
    @SerializedName("tag_id")
    @JvmField
    val tagId: String? = null

    @SerializedName("inviter_id")
    @JvmField
    var inviterId: String? = null
}

package com.ss.android.evvidex.account.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers

/**
 * A tag the user can mark as interesting; checked is the choice in the dialog, not sent by the
 * server.
 */
@KeepClassAndMembers
class TagMarkModel {
    @SerializedName("tag_id")
    @JvmField
    var tagId: String = ""
    @SerializedName("tag_name")
    @JvmField
    var tagName: String = ""
    @Transient
    var checked: Boolean = false
}

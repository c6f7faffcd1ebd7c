/*
 * Equipment entry on a post read from JSON: a display name and an equipment id, both nullable
 * strings that default to empty.
 */
package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

@KeepClassAndMembers
class PostCardEquipment : Serializable {
    @SerializedName("display_name")
    var displayName: String? = ""
    @SerializedName("equip_id")
    var equipId: String? = ""
}

/*
 * Holds one equipment entry that Gson fills from the JSON keys named in each SerializedName:
 * equipment names, hot authors, cover URL, id, and participant and post counts. Missing numbers
 * stay 0, and missing lists or strings stay null.
 */
package com.ss.android.evvidex.topic.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.UserModel
import java.io.Serializable
import kotlin.jvm.JvmField

class EquipmentInfoModel : Serializable {
    @SerializedName("equip_name")
    @JvmField
    var equipName: ArrayList<String>? = null

    @SerializedName("hot_authors")
    @JvmField
    var authorList: ArrayList<UserModel>? = null

    @SerializedName("cover_url")
    @JvmField
    var coverUrl: String? = null

    @SerializedName("equip_id")
    @JvmField
    var equipId: Int = 0

    @SerializedName("participants")
    @JvmField
    var participantCount: Int = 0

    @SerializedName("posts")
    @JvmField
    var postCount: Int = 0
}

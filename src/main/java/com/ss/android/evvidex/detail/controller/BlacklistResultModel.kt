/*
 * Holds one page of the blacklist as Gson reads it: each JSON key named in SerializedName fills
 * the matching public field, and the nested Sites entries fill the sites list. Every field has a
 * default, so a key absent from the reply leaves an empty list, empty string, false or 0 rather
 * than null.
 */
package com.ss.android.evvidex.detail.controller

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.bean.Verification
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * A page of the users this user has blacklisted.
 */
@KeepClassAndMembers
class BlacklistResultModel : Serializable {
    @SerializedName("sites")
    @JvmField
    var sites: ArrayList<Sites> = ArrayList()

    @SerializedName("more")
    @JvmField
    var more: Boolean = false

    @KeepClassAndMembers
    class Sites : Serializable {
        @SerializedName("site_id")
        @JvmField
        var siteId: String = ""

        @SerializedName("name")
        @JvmField
        var name: String = ""

        @SerializedName("icon")
        @JvmField
        var icon: String = ""

        @SerializedName("description")
        @JvmField
        var description: String = ""

        @SerializedName("verifications")
        @JvmField
        var verifications: Int = 0

        @SerializedName("verification_list")
        @JvmField
        var verificationList: ArrayList<Verification> = ArrayList()
    }
}

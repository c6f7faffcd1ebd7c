/*
 * Gson fills this from the version key of the version check answer, and every field keeps its
 * default when its key is absent.
 */
package com.ss.android.evvidex.main.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Gson model of the newest app version; versionCode -1 means the server names none.
 */
@KeepClassAndMembers
class VersionModel : Serializable {
    /**
     * isUpdate and isForce read false unless the server sends them.
     */
    @SerializedName("is_update")
    var isUpdate = false

    @SerializedName("is_force")
    var isForce = false

    @SerializedName("version_code")
    var versionCode = -1

    @SerializedName("version_name")
    @JvmField
    var versionName: String = ""

    @SerializedName("url")
    @JvmField
    var url: String = ""

    @SerializedName("comment")
    @JvmField
    var comment: String = ""
}

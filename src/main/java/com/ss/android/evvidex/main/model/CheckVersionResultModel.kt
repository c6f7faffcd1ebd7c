package com.ss.android.evvidex.main.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Gson model of the version check: the newest version and the new-function tip of this version.
 */
@KeepClassAndMembers
class CheckVersionResultModel : Serializable {
    @SerializedName("version")
    @JvmField
    var versionModel: VersionModel? = null

    @SerializedName("function")
    @JvmField
    var functionModel: VersionFunctionModel? = null
}

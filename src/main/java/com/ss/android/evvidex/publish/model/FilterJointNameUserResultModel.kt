/*
 * A Gson model: the response's user_info field is read into userInfo, which stays null when the
 * field is absent.
 */
package com.ss.android.evvidex.publish.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.SiteModel
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * The user behind a joint-name filter.
 */
@KeepClassAndMembers
class FilterJointNameUserResultModel : Serializable {
    @SerializedName("user_info")
    var userInfo: SiteModel? = null
}

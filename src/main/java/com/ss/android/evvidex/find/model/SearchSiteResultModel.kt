/*
 * Gson fills this page from its JSON; a missing key leaves the default, 0 or an empty
 * SiteListModel.
 */
package com.ss.android.evvidex.find.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * A page of users found by a search.
 */
@KeepClassAndMembers
class SearchSiteResultModel : Serializable {
    @SerializedName("beforeTimestamp")
    @JvmField
    var beforeTimestamp: Int = 0
    @SerializedName("data")
    @JvmField
    var data: SiteListModel = SiteListModel()
}

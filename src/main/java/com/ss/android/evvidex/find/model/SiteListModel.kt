/*
 * Gson-mapped page of site results, where site_list holds the rows and more tells whether another
 * page follows. Keys absent from the JSON keep the defaults declared here, so a missing more reads
 * as true.
 */
package com.ss.android.evvidex.find.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.SiteModel
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable
import kotlin.jvm.JvmField

@KeepClassAndMembers
open class SiteListModel : Serializable {
    @SerializedName("sites")
    @JvmField
    var sites = 0
    @SerializedName("beforeTimestamp")
    @JvmField
    var beforeTimestamp = 0
    @SerializedName("site_list")
    @JvmField
    var siteList = ArrayList<SiteModel>()
    @SerializedName("more")
    @JvmField
    var more = true

}

/*
 * Gson-mapped filter description. Keys come from SerializedName, and a missing key leaves the
 * initial value: zero, an empty string, or an intensity of 80.
 */
package com.ss.android.evvidex.filter

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers

import java.io.Serializable

@KeepClassAndMembers
open class FilterBaseCaseModel: Serializable {
    @SerializedName("id")
    var filterId = 0
    @SerializedName("lookup_table_url")
    var lookupTableUrl = ""
    @SerializedName("logo_url")
    var logoUrl = ""
    @SerializedName("intensity")
    var filterIntensity = 80
    @SerializedName("filter_name")
    var filterName = ""
    @SerializedName("filter_type")
    var filterType = ""

    /**
     * useAble has no SerializedName, so Gson matches it by its field name.
     */
    @Expose
    var useAble = false
}

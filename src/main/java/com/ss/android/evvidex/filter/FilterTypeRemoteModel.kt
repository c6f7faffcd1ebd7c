/*
 * Gson-mapped, Serializable model of one filter category, holding its name, its id and the filter
 * cases it groups, all of which default to empty.
 */
package com.ss.android.evvidex.filter

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

@KeepClassAndMembers
class FilterTypeRemoteModel: Serializable {
    @SerializedName("filter_type_name")
    var filterType: String = ""
    @SerializedName("filter_type_id")
    var filterTypeId:String = ""
    @SerializedName("filters")
    var filterCaseList:ArrayList<FilterCaseModel> =arrayListOf()
}

package com.ss.android.evvidex.filter

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * The filter list response: filter types, each with its cases.
 */
@KeepClassAndMembers
class FilterTypeRemoteResultModel : Serializable {
    @SerializedName("filter_types")
    var filterTypeRemoteList: ArrayList<FilterTypeRemoteModel>? = null
}

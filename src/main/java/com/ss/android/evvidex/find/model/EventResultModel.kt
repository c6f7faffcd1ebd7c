/*
 * One page of event results read from JSON: the EventModel entries in eventList, plus a total
 * count and a more flag, which default to 0 and false.
 */
package com.ss.android.evvidex.find.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers

import java.io.Serializable

import kotlin.jvm.JvmField

@KeepClassAndMembers
class EventResultModel : Serializable {
    @SerializedName("more")
    @JvmField
    var more: Boolean = false
    @SerializedName("total")
    @JvmField
    var total: Int = 0
    @SerializedName("eventList")
    @JvmField
    var eventList: ArrayList<EventModel> = ArrayList()
}

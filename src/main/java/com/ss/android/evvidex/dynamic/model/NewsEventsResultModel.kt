/*
 * Gson fills eventList from event_list; without that key the list stays empty, and each entry's
 * transient isNew stays false.
 */
package com.ss.android.evvidex.dynamic.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * A page of the event news list.
 */
@KeepClassAndMembers
class NewsEventsResultModel : Serializable {
    @SerializedName("event_list")
    @JvmField
    var eventList: ArrayList<NewsEventModel> = ArrayList()
}

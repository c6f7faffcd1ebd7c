package com.ss.android.evvidex.feed.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Gson model of an event's detail; eventInfo stays null when the response has none.
 */
@KeepClassAndMembers
class EventDetailRusultModel : Serializable {
    @SerializedName("event_info")
    var eventInfo: EventInfoModel? = null
}

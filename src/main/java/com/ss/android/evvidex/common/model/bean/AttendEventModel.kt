/*
 * Tag read from JSON with its id and name and two type strings, from which isEvent() decides
 * whether the tag counts as an event.
 */
package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable
import kotlin.jvm.JvmField

@KeepClassAndMembers
class AttendEventModel: Serializable {

    //专辑id
    @SerializedName("tag_id")
    @JvmField
    var tagId = 0

    //专辑名
    @SerializedName("tag_name")
    @JvmField
    var tagName = ""

    @SerializedName("type")
    private var type = ""      //标签类型,event为活动话题

    @SerializedName("event_type")
    @JvmField
    var eventType = ""  //活动类型,topic为官方话题

    private var isEvent = false

    fun setEvent(isEvent: Boolean) {
        this.isEvent = isEvent
    }

    /**
     * True only when type is "event" and eventType is anything but "topic", so an official topic
     * marked as an event gives false.
     */
    fun isEvent() = type == "event" && eventType != "topic"

}

/*
 * Search result tag read from JSON, with its id, name, post count, cover and the two type strings
 * that isEvent() combines.
 */
package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable
import kotlin.jvm.JvmField

/**
 * @Description 搜索标签model
 */
@KeepClassAndMembers
class SearchTagModel : Serializable {
    @SerializedName("tag_id")
    var tagId:Int? = null
    @SerializedName("tag_name")
    var tagName:String? = null
    @SerializedName("type")
    var tagType:String? = null      //标签类型,event为活动话题
    @SerializedName("event_type")
    @JvmField
    var eventType = ""      //活动类型,topic为官方话题
    @SerializedName("posts")
    var postCount:Int = 0
    @SerializedName("cover_url")
    var coverUrl:String? = null

    private var isEvent = false

    fun setEvent(isEvent: Boolean) {
        this.isEvent = isEvent
    }

    /**
     * True only when tagType is "event" and eventType is not "topic"; a null tagType gives false.
     */
    fun isEvent() = tagType == "event" && eventType != "topic"
}

/*
 * Topic list read from JSON that exposes its tags and messages as lists that are never null.
 */
package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TopicListModel: Serializable {

    var total = 0

    //话题类型
    @SerializedName("type")
    private val type: String? = null

    @SerializedName("tags")
    private val tagList: ArrayList<TagModel>? = null

    @SerializedName("messages")
    private val messages: ArrayList<FeedMsgModel>? = null

    /**
     * Case-sensitive match on "hot"; a null type gives false.
     */
    fun typeIsHot(): Boolean = "hot".equals(type, false)

    /**
     * When tags were absent from the JSON, each call returns a new empty list, so items added to
     * it are not kept.
     */
    fun getTagList(): ArrayList<TagModel> = tagList ?: ArrayList()

    fun getMsgList(): ArrayList<FeedMsgModel> = messages ?: ArrayList()

}

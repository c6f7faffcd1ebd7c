/*
 * Holds a Gson-parsed tag list from the "list" key and hands out an empty list when that key is
 * absent.
 */
package com.ss.android.evvidex.topic.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.bean.TagModel

import java.io.Serializable
import java.util.ArrayList

class TopicListResultModel: Serializable {

    @SerializedName("list")
    private var tagList: ArrayList<TagModel>? = null


    fun getTagList(): ArrayList<TagModel> = tagList ?: ArrayList()


}

/*
 * Gson model for a page of post cards. @JvmField exposes the three values as plain fields to Java.
 * The timestamp key is camelCase while post_list is snake_case.
 */
package com.ss.android.evvidex.feed.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.bean.PostCard

import java.io.Serializable

import kotlin.jvm.JvmField

class TagPostListResultModel : Serializable {
    @SerializedName("beforeTimestamp")
    @JvmField
    var beforeTimestamp = 0
    @SerializedName("post_list")
    @JvmField
    var postList: ArrayList<PostCard> = ArrayList()
    @SerializedName("more")
    @JvmField
    var more = true
}

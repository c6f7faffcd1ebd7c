/*
 * Holds one page of posts read from JSON as PostCard items, with a before-timestamp and a posts
 * count. Unlike EventResultModel, its more flag defaults to true.
 */
package com.ss.android.evvidex.find.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.bean.PostCard

import java.io.Serializable

import kotlin.jvm.JvmField

open class PostListModel : Serializable {
    @SerializedName("beforeTimestamp")
    @JvmField var beforeTimestamp: Int = 0
    @SerializedName("posts")
    @JvmField var posts: Int = 0
    @SerializedName("post_list")
    @JvmField var postList: ArrayList<PostCard> = ArrayList()
    @SerializedName("more")
    @JvmField var more: Boolean = true

}

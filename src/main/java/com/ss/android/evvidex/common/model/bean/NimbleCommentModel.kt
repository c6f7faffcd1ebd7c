package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The quick comments offered under photo posts, text posts and videos.
 */
class NimbleCommentModel : Serializable {
    @SerializedName("post_list")
    var postList: List<String> = emptyList()
    @SerializedName("text_list")
    var textList: List<String> = emptyList()
    @SerializedName("video_list")
    var videoList: List<String> = emptyList()
}

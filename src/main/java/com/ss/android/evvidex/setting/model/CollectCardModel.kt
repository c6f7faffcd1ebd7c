package com.ss.android.evvidex.setting.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * One collected item: a post or a video. The server sends it raw in entry, typed by type;
 * CollectCardHydrator turns it into postCard or videoCard.
 */
@KeepClassAndMembers
class CollectCardModel : Serializable {
    @SerializedName("type")
    var type: String? = null
    @SerializedName("entry")
    var entry: JsonElement? = null
    var postCard: PostCard? = null
    var videoCard: VideoCard? = null
    var isPost: Boolean = false
    var isVideo: Boolean = false
}

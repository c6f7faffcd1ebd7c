package com.ss.android.evvidex.detail.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * One video, as the recommend call returns it, and the list it heads.
 */
@KeepClassAndMembers
class VideoDetailResultModel : Serializable {
    @SerializedName("video")
    @JvmField
    var videoModel: VideoCard = VideoCard()

    @SerializedName("video_list")
    @JvmField
    var videoList: ArrayList<VideoCard> = ArrayList()
}

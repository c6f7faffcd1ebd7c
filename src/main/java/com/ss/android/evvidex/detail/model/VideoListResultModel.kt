/*
 * Carries one Gson-parsed page of videos: video_list fills videoList, while beforeTimestamp and
 * more tell the caller where the next page starts and whether to ask for it.
 */
package com.ss.android.evvidex.detail.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * A page of videos with the paging cursor.
 */
@KeepClassAndMembers
class VideoListResultModel : Serializable {
    @SerializedName("before_timestamp")
    @JvmField
    var beforeTimestamp: Int = 0

    @SerializedName("more")
    @JvmField
    var more: Boolean = false

    @SerializedName("video_list")
    @JvmField
    var videoList: ArrayList<VideoCard> = ArrayList()
}

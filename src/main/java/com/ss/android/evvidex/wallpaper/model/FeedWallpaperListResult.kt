package com.ss.android.evvidex.wallpaper.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.entity.BaseEntity

/**
 * A page of the wallpaper feed; tosName is the image store that its images are served from.
 */
class FeedWallpaperListResult : BaseEntity() {
    @SerializedName("feedList")
    var feedList: ArrayList<WallpaperCardModel> = ArrayList()

    @SerializedName("tos_name")
    var tosName: String = ""

    @SerializedName("before_timestamp")
    var beforeTimestamp = 0

    var more = false
}

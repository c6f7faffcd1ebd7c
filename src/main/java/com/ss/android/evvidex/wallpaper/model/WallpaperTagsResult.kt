package com.ss.android.evvidex.wallpaper.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.entity.BaseEntity
import com.ss.android.evvidex.common.model.bean.WallpaperTagModel

/**
 * The wallpaper categories shown as tabs above the wallpaper feed.
 */
class WallpaperTagsResult : BaseEntity() {
    @SerializedName("tag_list")
    var tagList: ArrayList<WallpaperTagModel> = ArrayList()
}

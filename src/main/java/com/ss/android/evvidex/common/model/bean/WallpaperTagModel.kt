/*
 * Maps a wallpaper category's id and name from JSON.
 */
package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A wallpaper category.
 */
class WallpaperTagModel : Serializable {
    /**
     * Boxed and nullable, so a missing tag_id stays null rather than 0.
     */
    @SerializedName("tag_id")
    var tagId: Int? = null
    @SerializedName("tag_name")
    var tagName: String? = null
}

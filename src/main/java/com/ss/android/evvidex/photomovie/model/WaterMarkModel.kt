package com.ss.android.evvidex.photomovie.model

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.entity.IMusicWaterMark
import java.io.Serializable

/**
 * A watermark of a film stamp: level 1 is a cover, level 2 a watermark; shown full screen or as an
 * icon of the given size (dp).
 */
class WaterMarkModel : IMusicWaterMark, Serializable {
    var level = 0

    @SerializedName("icon_url")
    var iconUrl: String? = ""

    @SerializedName("icon_width")
    var iconWidth = 0

    @SerializedName("icon_height")
    var iconHeight = 0

    @SerializedName("full_screen")
    var fullScreen = false

    @Transient
    var useImage: String = ""

    /** The local image, with the file:// prefix that image loading needs. */
    val showFilePath: String?
        get() = if (!TextUtils.isEmpty(useImage) && !useImage.startsWith("file://")) "file://$useImage" else useImage
}

package com.ss.android.evvidex.photomovie.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.entity.BaseEntity

/**
 * A film's video: its url once rendered (status true), else the seconds to wait for it.
 */
class FilmUrlResultModel : BaseEntity() {
    var status = false

    @SerializedName("video_url")
    var videoUrl: String = ""

    @SerializedName("wait_time")
    var waitTime = 0

    var msg: String = ""
}

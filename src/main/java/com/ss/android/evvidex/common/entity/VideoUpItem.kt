/*
 * A media item set to TYPE_VIDEO on construction, adding start time, dimensions, cover path and
 * duration.
 */
package com.ss.android.evvidex.common.entity

import com.ss.android.evvidex.common.util.KeepClassAndMembers

import java.io.Serializable

import kotlin.jvm.JvmField

@KeepClassAndMembers
class VideoUpItem : MediaItem(), Serializable {

    init {
        mediaType = TYPE_VIDEO
    }

    @JvmField
    var startTimeMs: Long = 0

    @JvmField
    var width = 0

    @JvmField
    var height = 0

    @JvmField
    var coverImagePath: String? = null

    @JvmField
    var duration: Long = 0
}

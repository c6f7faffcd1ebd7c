/*
 * Describes an upload's progress for display: an integer state, a status text, photo totals and a
 * path, plus a media type string that defaults to photo and is switched by setter methods. The
 * start property returns stateStr except in the begin-upload state of a photo or film event, where
 * a waiting message chosen by photoCount replaces it, so the type must be set before start is
 * read.
 */
package com.ss.android.evvidex.comment.eventbus

import java.io.Serializable

import kotlin.jvm.JvmField

class PhotoUpLoadProgressEvent(
        @JvmField
        var state: Int = 0,
        @JvmField
        var stateStr: String = "开始上传",
        @JvmField
        var photoCount: Int = 0,
        @JvmField
        var uploadedCount: Int = 0,
        @JvmField
        var photoPath: String? = "",
        @JvmField
        var hideWhenFailed: Boolean = false) : Serializable {

    var type: String? = TYPE_PHOTO

    companion object {
        const val STATE_UPLOAD_FAIL = -1
        const val STATE_UPLOADING = 0
        const val STATE_BEGIN_UPLOAD = 1
        const val STATE_UPLOAD_SUCCESS = 2

        private const val TYPE_PHOTO = "photo"
        private const val TYPE_FILM = "film"
        private const val TYPE_VIDEO = "video"
        private const val TYPE_BEAT_VIDEO = "beat_video"
    }

    val start: String
        get() {
            return if (state == STATE_BEGIN_UPLOAD && (isFilm() || isPhoto())) {
                // Thresholds are checked from largest down: 60 photos gives the two-minute text,
                // 35 the one-minute text, and 29 the immediate text.
                if (photoCount >= 50) {
                    "处理中，预计2分钟内开始上传"
                } else if (photoCount >= 30) {
                    "处理中，预计1分钟内开始上传"
                } else {
                    "处理中，马上开始上传"
                }
            } else {
                stateStr
            }
        }

    fun isPhoto(): Boolean {
        return type == TYPE_PHOTO
    }

    fun setTypeToFilm() {
        type = TYPE_FILM
    }

    fun isFilm(): Boolean {
        return type == TYPE_FILM
    }

    fun setTypeToVideo() {
        type = TYPE_VIDEO
    }

    fun isVideo(): Boolean {
        return type == TYPE_VIDEO
    }

    fun setTypeToBeatVideo() {
        type = TYPE_BEAT_VIDEO
    }

    fun isBeatVideo(): Boolean {
        return type == TYPE_BEAT_VIDEO
    }
}

package com.ss.android.evvidex.common.entity

import java.io.Serializable

/**
 * One album of the device's media: its id, name and items. Two buckets with the same name and
 * id are equal.
 */
class MediaBucket : Serializable {
    @JvmField
    var bucketId: String? = null
    @JvmField
    var bucketName: String? = null
    @JvmField
    var mediaList: ArrayList<MediaItem> = ArrayList()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaBucket) return false
        return bucketName == other.bucketName && bucketId == other.bucketId
    }

    override fun hashCode(): Int = (bucketName?.hashCode() ?: 0) * 31 + (bucketId?.hashCode() ?: 0)

    companion object {
        /** The photos among the given items. */
        @JvmStatic
        fun getPhotoUpImageList(mediaList: List<MediaItem>?): List<PhotoUpImageItem> =
                mediaList?.filterIsInstance<PhotoUpImageItem>() ?: emptyList()
    }
}

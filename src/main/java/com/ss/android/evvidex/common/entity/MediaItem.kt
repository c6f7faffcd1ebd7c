/*
 * Describes one picked photo or video file by its path, size, mime type and ids. mediaType doubles
 * as the item type that a multi-type list adapter uses to choose a row layout.
 */
package com.ss.android.evvidex.common.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ss.android.evvidex.common.util.KeepClassAndMembers

import java.io.Serializable

import kotlin.jvm.JvmField

@KeepClassAndMembers
open class MediaItem : MultiItemEntity, Serializable {

    companion object {
        const val TYPE_PHOTO = 0
        const val TYPE_VIDEO = 1
    }

    var disabled = false

    /**
     * The default of 0 equals TYPE_PHOTO, so an item counts as a photo unless this is changed.
     */
    @JvmField
    var mediaType = 0

    @JvmField
    var fileId: String? = null
    @JvmField
    var filePath: String? = null
    @JvmField
    var fileSize: Long = 0
    @JvmField
    var mimeType: String? = null
    @JvmField
    var description: String? = null
    /**
     * Defaults to the creation time, in epoch milliseconds.
     */
    @JvmField
    var modifiedTime: Long = System.currentTimeMillis()
    @JvmField
    var fileUploadId: String? = null

    override fun getItemType(): Int {
        return mediaType
    }

    fun isVideo():Boolean{
        return mediaType == TYPE_VIDEO
    }

    fun isPhoto():Boolean{
        return mediaType == TYPE_PHOTO
    }
}

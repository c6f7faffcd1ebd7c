package com.ss.android.evvidex.publish.model

import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import java.io.Serializable
import kotlin.jvm.JvmField

/**
 * 新发照片选择相关
 */

data class LocalPhotoPreviewPramModel(
    @JvmField
    val currentPosition: Int,
    @JvmField
    val currentAlbumPhotoList: List<PhotoUpImageItem>,
    @JvmField
    val photoSelectedPram: PhotoSelectedPram
) : Serializable {
}

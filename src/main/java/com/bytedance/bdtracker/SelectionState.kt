/*
 * Read-only view of the current media selection, implemented by MediaSelectionManager.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.entity.MediaItem

interface SelectionState {
    val isVideoSelected: Boolean

    val isPhotoSelected: Boolean

    val selectedMediaItems: ArrayList<MediaItem>
    // 是否还可以继续选择（未达到上限）
    val canSelectMore: Boolean
}

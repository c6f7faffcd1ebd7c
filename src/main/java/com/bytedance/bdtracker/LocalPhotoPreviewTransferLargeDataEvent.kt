/*
 * Event holding one local photo preview parameter model as a single object.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.publish.model.LocalPhotoPreviewPramModel

data class LocalPhotoPreviewTransferLargeDataEvent(val localPhotoPreviewPramModel: LocalPhotoPreviewPramModel)

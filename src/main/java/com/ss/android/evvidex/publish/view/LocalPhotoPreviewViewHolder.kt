/*
 * Shows one local photo as a zoomable preview page. A checkbox on the page shows the photo's
 * position in the selection order. updateWithItem resets the zoom view, sets the checkbox from
 * orderIndex, and then loads the image from item.filePath under the given page lifecycle.
 */
package com.ss.android.evvidex.publish.view

import android.view.View
import android.widget.CheckBox

import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.recycler.bind
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.view.ZoomImageView

import platform.http.PageLifecycle

class LocalPhotoPreviewViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val zivPreviewImg: ZoomImageView by bind(itemView, R.id.ziv_preview_image)
    private val ctvSelectImg: CheckBox by bind(itemView, R.id.ctv_select_image)

    fun updateWithItem(pageLifecycle: PageLifecycle, item: PhotoUpImageItem, orderIndex: Int = 0) {
        zivPreviewImg.reset()
        FileUtil.getFormatFileSize(item.fileSize, 3)

        // A positive index means the photo is selected and shows its number, so 2 shows a checked
        // "2". Zero, which is the default, or a negative value shows an unchecked, empty box.
        if (orderIndex > 0) {
            ctvSelectImg.isChecked = true
            ctvSelectImg.text = orderIndex.toString()
        } else {
            ctvSelectImg.isChecked = false
            ctvSelectImg.text = ""
        }
        ImageLoaderUtils.displayImage(pageLifecycle, item.filePath, zivPreviewImg)
    }
}

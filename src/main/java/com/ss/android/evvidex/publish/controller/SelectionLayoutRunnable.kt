/*
 * Posted by updateConfirmVisibility to run after layout: it copies the measured size of the
 * draggable bar onto the fragment's bottom gap, shows the gap, then calls copyBuckets with the
 * selection list.
 */
package com.ss.android.evvidex.publish.controller

import com.ss.android.evvidex.common.entity.MediaItem
import com.ss.android.evvidex.publish.pick.PhotoPublishDraggableBar

import platform.android.extension.setVisible

class SelectionLayoutRunnable(
    private val bar: PhotoPublishDraggableBar,
    private val list: ArrayList<MediaItem>,
    private val fragment: LocalPhotoStartFragment
) : Runnable {
    override fun run() {
        fragment.draggableBottomGap!!.layoutParams.let {
            it.width = bar.measuredWidth
            it.height = bar.measuredHeight
            fragment.draggableBottomGap!!.layoutParams = it
        }
        fragment.draggableBottomGap!!.setVisible(true)
        fragment.copyBuckets(list)
    }
}

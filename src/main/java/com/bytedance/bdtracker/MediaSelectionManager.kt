/*
 * Keeps the ordered list of media the user has picked, where a selection holds either photos or
 * one video. togglePhoto and toggleVideo validate the file, flip the CheckBox and add or remove
 * the item, while setVideoItem and replacePhotos overwrite the whole list. Each change passed to
 * notifySelectionChanged recomputes the photo, video and limit flags from the list. It then hands
 * the list and the changed index range to the registered listener. Photos marked netPhoto stay in
 * the list but are left out of the items exposed for photo selections.
 */
package com.bytedance.bdtracker

import android.widget.CheckBox
import com.kedian.wei.R
import com.ss.android.evvidex.common.app.AppSettingConsts
import com.ss.android.evvidex.common.entity.MediaItem
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.entity.VideoUpItem
import platform.android.util.ToastUtils

class MediaSelectionManager : SelectionState {
    private val selectedMediaList = ArrayList<MediaItem>()
    private var photoSelected = false
    private var videoSelected = false
    /**
     * The photo limit starts from the app setting but callers can change it; a new value is used
     * by the next toggle or notification.
     */
    var maxPhotoCount: Int = AppSettingConsts.maxUploadImageCount
    private val maxVideoCount: Int = 1
    override var canSelectMore: Boolean = true
    private var listener: SelectionListener? = null

    override val isPhotoSelected: Boolean
        get() = photoSelected

    override val isVideoSelected: Boolean
        get() = videoSelected

    val selectedPhotos: ArrayList<PhotoUpImageItem>
        get() = PhotoSelectedPram.getSelectedPhotos(selectedMediaList)

    val selectedVideo: VideoUpItem?
        get() = PhotoSelectedPram.getSelectedVideo(selectedMediaList)

    /**
     * With a video selected this returns the backing list itself. Otherwise it returns a new list
     * of only the photos whose netPhoto is false, so [net photo, local photo] yields just the
     * local photo.
     */
    override val selectedMediaItems: ArrayList<MediaItem>
        get() = if (isVideoSelected) selectedMediaList else ArrayList(selectedMediaList.filter { mediaItem ->
            when (mediaItem) {
                is PhotoUpImageItem -> !mediaItem.netPhoto
                else -> false
            }
        })

    fun setListener(listener: SelectionListener) {
        this.listener = listener
    }

    fun setVideoItem(item: VideoUpItem?) {
        if (item != null) {
            selectedMediaList.clear()
            selectedMediaList.add(item)
            notifySelectionChanged(false, SelectionListener.TYPE_CHANGED, 0, selectedMediaList.size)
        }
    }

    fun replacePhotos(netRelated: Boolean, itemList: List<PhotoUpImageItem>?) {
        if (itemList != null) {
            // Replacement is skipped while a video is selected unless netRelated is true.
            if (netRelated || !isVideoSelected) {
                selectedMediaList.clear()
                selectedMediaList.addAll(itemList)
                notifySelectionChanged(false, SelectionListener.TYPE_CHANGED, 0, itemList.size)
            }
        }
    }

    fun removeRange(startPosition: Int, insertCount: Int) {
        // The count of net photos is added to every index. For startPosition 2, insertCount 5 and
        // one net photo, three items are removed, each at index 3.
        val passCount = selectedMediaList.withIndex().filter { it.value is PhotoUpImageItem && (it.value as PhotoUpImageItem).netPhoto }.size
        for (i in startPosition..insertCount - 1) {
            selectedMediaList.removeAt(startPosition + passCount)
        }
    }

    fun replaceMediaItems(source: List<MediaItem>, startPosition: Int) {
        val passCount = selectedMediaList.withIndex().filter { it.value is PhotoUpImageItem && (it.value as PhotoUpImageItem).netPhoto }.size
        val size = source.size
        // Each source item is written at its own index plus startPosition plus the net-photo
        // count. This happens only where the current list holds a photo at that same source index.
        for (i in 0..size - 1) {
            if (selectedMediaList.get(i) is PhotoUpImageItem) {
                selectedMediaList[i + startPosition + passCount] = source[i]
            }
        }
    }

    fun toggleVideo(item: VideoUpItem, cb: CheckBox) {
        if (isPhotoSelected) {
            ToastUtils.show("选择图片后不能选择视频")
            return
        }

        if (!MediaValidator.isValidVideo(item.duration, item.filePath, true)) {
            return
        }

        // 查找是否已经选过该视频
        val videoIndex = selectedMediaList.indexOfFirst { it.fileId == item.fileId }
        // Any existing entry with the same fileId is removed first, so the branches below only
        // decide whether to add it back at the end.
        if (videoIndex >= 0) {
            selectedMediaList.removeAt(videoIndex)
        }

        // A checked box means deselect. The item is already out of the list, and a remove is
        // reported only if it was actually found.
        if (cb.isChecked) {
            cb.isChecked = false
            cb.text = ""
            if (videoIndex >= 0) {
                notifySelectionChanged(true, SelectionListener.TYPE_REMOVE, videoIndex, videoIndex + 1)
            }
        } else {
            // The count is checked after the removal above, so an item already in the list is not
            // counted twice.
            if (selectedMediaList.size >= maxVideoCount) {
                ToastUtils.show(cb.context.getString(R.string.choose_video_number_limit, maxVideoCount))
                return
            }
            selectedMediaList.add(item)
            cb.isChecked = true
            cb.text = selectedMediaList.size.toString()
            notifySelectionChanged(true, SelectionListener.TYPE_INSERT, selectedMediaList.size - 1, selectedMediaList.size)
        }

        PhotoThumbnailManager.getInstance().requestThumb(item, null)
    }

    fun togglePhoto(item: PhotoUpImageItem, cb: CheckBox) {
        if (isVideoSelected) {
            ToastUtils.show("选择视频后不能选择图片")
            return
        }

        if (!MediaValidator.isValidPhoto(item.filePath)) {
            return
        }

        // 查找是否已经选中
        val index = selectedMediaList.indexOfFirst { it.fileId == item.fileId }
        if (index >= 0) {
            selectedMediaList.removeAt(index)
        }

        if (cb.isChecked) {
            // 已选择，取消图片选择
            cb.isChecked = false
            cb.text = ""
            if (index >= 0) {
                notifySelectionChanged(true, SelectionListener.TYPE_REMOVE, index, index + 1)
            }
        } else {
            if (selectedMediaList.size >= maxPhotoCount) {
                ToastUtils.show(cb.context.getString(R.string.choose_photo_number_limit, maxPhotoCount))
                return
            }
            // 加入选择列表
            selectedMediaList.add(item)
            cb.isChecked = true
            // The number shown comes from selectedMediaItems, which leaves out net photos. With
            // one net photo and two local ones, the newly checked box shows 2.
            cb.text = selectedMediaItems.size.toString()
            PhotoThumbnailManager.getInstance().requestThumb(item, null)
            notifySelectionChanged(true, SelectionListener.TYPE_INSERT, selectedMediaList.size - 1, selectedMediaList.size)
        }
    }

    /**
     * 通知选择状态发生了变化
     */
    private fun notifySelectionChanged(fromUser: Boolean, operateType: Int, startPosition: Int, endPosition: Int) {
        // The flags are derived from the first item only, relying on the toggles keeping photos
        // and videos from mixing.
        val wasVideoSelected = videoSelected
        val wasPhotoSelected = photoSelected
        if (selectedMediaList.size > 0) {
            videoSelected = selectedMediaList[0].isVideo()
            // 其余情况都是选择了照片的
            photoSelected = !videoSelected
        } else {
            videoSelected = false
            photoSelected = false
        }
        val wasCanSelectMore = canSelectMore
        // canSelectMore turns false once the list reaches the limit for its kind: with
        // maxPhotoCount 9, the ninth photo sets it false. An empty list is measured against the
        // photo limit and stays true while that limit is above zero.
        canSelectMore = !if (videoSelected)
            selectedMediaList.size >= maxVideoCount
        else
            selectedMediaList.size >= maxPhotoCount
        // This tells listeners whether the kind of selection or the limit state flipped, not just
        // whether the list contents changed.
        val selectedStateChanged = canSelectMore != wasCanSelectMore || wasVideoSelected != videoSelected || wasPhotoSelected != photoSelected

        listener?.onSelectionChanged(fromUser, selectedMediaList, selectedStateChanged, operateType, startPosition, endPosition)
    }

    interface SelectionListener {
        fun onSelectionChanged(fromUser:Boolean, selectedList:ArrayList<MediaItem>, selectionStateChanged:Boolean,
                               operateType:Int, startPosition:Int, endPosition:Int)
        /**
         * Values passed as operateType. Positions are a start index and an exclusive end index, as
         * in index to index + 1 for a single removal.
         */
        companion object {
            const val TYPE_INSERT = 0
            const val TYPE_REMOVE = 1
            const val TYPE_CHANGED = 2
        }
    }
}

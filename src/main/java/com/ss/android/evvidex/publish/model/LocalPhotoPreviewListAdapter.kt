/*
 * Binds photo items into a preview grid and numbers each cell by where its photo sits in a
 * separate list of local photos. replaceLocalPhotos must fill that list first. Each bind then goes
 * from convert to bindItem, which passes the item, the page lifecycle and that number to the
 * holder and registers the select and done click targets.
 */
package com.ss.android.evvidex.publish.model

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.publish.view.LocalPhotoPreviewViewHolder
import platform.http.PageLifecycle

class LocalPhotoPreviewListAdapter(
    private val pageLifecycle: PageLifecycle,
    layoutId: Int = R.layout.item_local_photo_preview
) : BaseQuickAdapter<PhotoUpImageItem, LocalPhotoPreviewViewHolder>(layoutId) {

    private val photoItems = mutableListOf<PhotoUpImageItem>()

    override fun convert(helper: LocalPhotoPreviewViewHolder, item: PhotoUpImageItem) {
        bindItem(helper, item)
    }

    /**
     * A null list is ignored and leaves the old contents in place. Otherwise the list is replaced,
     * keeping only items whose netPhoto flag is false.
     */
    fun replaceLocalPhotos(list: List<PhotoUpImageItem>?) {
        if (list == null) return
        photoItems.clear()
        photoItems.addAll(list.filterNot {
            it.netPhoto
        })
    }

    protected fun bindItem(holder: LocalPhotoPreviewViewHolder?, item: PhotoUpImageItem?) {

        item?.also {
            // Matching is by fileId. A match at index 0 shows as 1, and an item with no match
            // gives -1 + 1 = 0.
            var selectedIndex = photoItems.indexOfFirst {
                item.fileId == it.fileId
            }
            holder?.updateWithItem(pageLifecycle, item, selectedIndex + 1)
            holder?.addOnClickListener(R.id.fl_select_image)
            holder?.addOnClickListener(R.id.local_preview_cell_tv_done)
        }
    }
}

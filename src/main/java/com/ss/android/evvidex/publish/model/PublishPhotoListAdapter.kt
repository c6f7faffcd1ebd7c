/*
 * Runs a draggable photo list for publishing that always ends with a "+" slot. The slot is a blank
 * PhotoUpImageItem that is pending upload. findAddButtonPosition locates it, and both binding and
 * the drag callback use that position to keep it fixed and without a close button. localPhotos
 * returns the list with pending items removed.
 */
package com.ss.android.evvidex.publish.model

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.publish.view.PublishPhotoViewHolder
import platform.http.PageLifecycle

class PublishPhotoListAdapter(
    pageLifecycle: PageLifecycle,
    itemList: List<PhotoUpImageItem>
) :
    BaseItemDraggableAdapter<PhotoUpImageItem, PublishPhotoViewHolder>(
        itemList
    ) {

    /**
     * Kept so that each new holder receives it in createPublishViewHolder.
     */
    private var pageLifecycle: PageLifecycle? = pageLifecycle

    init {
        mLayoutResId = R.layout.item_publish_layout
        // This runs after the base constructor has taken itemList, so the placeholder lands after
        // the given photos.
        addData(PhotoUpImageItem()) //最後一个是+
    }

    override fun convert(helper: PublishPhotoViewHolder, item: PhotoUpImageItem?) {
        bindItem(helper, item)
    }

    override fun createBaseViewHolder(view: View): PublishPhotoViewHolder {
        return createPublishViewHolder(view)
    }

    /**
     * Builds a new ArrayList on each read, without the "+" slot or any other pending item.
     */
    val localPhotos: ArrayList<PhotoUpImageItem>
        get() {
            return ArrayList(data.filter {
                !isPendingUpload(it)
            })
        }

    /**
     * A null or empty list becomes a list holding only the "+" item. Otherwise pending items are
     * filtered into a new list and one fresh placeholder is appended: 3 photos become 4 items.
     */
    override fun setNewData(list: MutableList<PhotoUpImageItem>?) {

        (if (list.isNullOrEmpty()) {
            mutableListOf(PhotoUpImageItem())
        } else {
            list.filter {
                !isPendingUpload(it)
            }.toMutableList().apply {
                add(PhotoUpImageItem())//追加一張數據用來處理+號狀態標誌
            }
        }).apply {
            super.setNewData(this)
        }
    }

    protected fun createPublishViewHolder(view: View): PublishPhotoViewHolder {
        var pulishViewHolder = super.createBaseViewHolder(view) as PublishPhotoViewHolder
        pulishViewHolder.pageLifecycle = pageLifecycle
        return pulishViewHolder
    }

    /**
     * Only the holder at the "+" position is bound with true. Every other item gets a close button
     * listener.
     */
    protected fun bindItem(holder: PublishPhotoViewHolder, item: PhotoUpImageItem?) {
        item?.also {
            var buttonPosition = findAddButtonPosition()
            var currentPosition = holder.adapterPosition
            if (currentPosition == buttonPosition) {
                holder.updateWithItem(item, true)
            } else {
                holder.updateWithItem(item, false)
                holder.addOnClickListener(R.id.photo_close)
            }
        }
    }

    /**
     * Finds the first pending item and adds the header count. With 1 header and data [a, b, +],
     * the result is 2 + 1 = 3. With no pending item, the result is -1 plus the headers.
     */
    private fun findAddButtonPosition(): Int {
        return data.indexOfFirst {
            isPendingUpload(it)
        } + headerLayoutCount;
    }

    /**
     * An item counts as pending only when it has no fileId, no fileUploadId and is not a network
     * photo.
     */
    private fun isPendingUpload(item: PhotoUpImageItem): Boolean {
        return item.fileId.isNullOrEmpty() && item.fileUploadId.isNullOrEmpty() && !item.netPhoto
    }

    /**
     * Keeps the "+" slot in place during drag-and-drop.
     */
    inner class StickyItemDragAndSwipeCallback(adapter: BaseItemDraggableAdapter<PhotoUpImageItem, PublishPhotoViewHolder>) : ItemDragAndSwipeCallback(adapter) {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            if (viewHolder is PublishPhotoViewHolder) {
                //判断拖动的位置，不拖动
                if (viewHolder.adapterPosition == findAddButtonPosition()) {
                    // Zero flags for the "+" holder mean it cannot be dragged or swiped.
                    return makeMovementFlags(0, 0)
                }
            }
            return super.getMovementFlags(recyclerView, viewHolder)
        }

        override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // Refusing a drop onto the "+" position stops photos from swapping with it, so the
            // slot stays last.
            if (target is PublishPhotoViewHolder) {
                //判断移动的不是加号位置就继续拖动
                return if (target.adapterPosition == findAddButtonPosition()) {
                    false
                } else {
                    super.onMove(recyclerView, source, target)
                }
            }
            return super.onMove(recyclerView, source, target)
        }
    }

}

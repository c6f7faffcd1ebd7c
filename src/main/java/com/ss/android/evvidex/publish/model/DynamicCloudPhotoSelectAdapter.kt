/*
 * Shows local photos for selection, loading each PhotoUpImageItem's file path into one image view
 * per row. When a row is recycled, its Glide request is cleared so the old image is released
 * before the view is reused.
 */
package com.ss.android.evvidex.publish.model

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.glide.GlideRequests
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import platform.http.PageLifecycle

class DynamicCloudPhotoSelectAdapter(private val pageLifecycle: PageLifecycle) :
    BaseQuickAdapter<PhotoUpImageItem, BaseViewHolder>(R.layout.item_select_dynamic_cloud) {
    private val imageViewId: Int = R.id.image_view

    override fun convert(holder: BaseViewHolder?, item: PhotoUpImageItem?) {
        bindPhotoItem(holder, item)
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        clearRecycledImage(holder)
    }

    protected fun bindPhotoItem(holder: BaseViewHolder?, item: PhotoUpImageItem?) {
        if (holder == null || item == null) return
        val imageView = holder.getView<ImageView>(imageViewId)
        ImageLoaderUtils.displayImage(pageLifecycle, "file://" + item.filePath, imageView)
        holder.addOnClickListener(imageViewId)
    }

    fun clearRecycledImage(holder: BaseViewHolder) {
        // The base adapter's recycle handling runs first, then the image view's Glide request is
        // cleared; if no requests object is returned, nothing is cleared.
        super.onViewRecycled(holder)
        //回收时清理已加载的图片
        val imageView = holder.getView<ImageView?>(imageViewId)
        if (imageView != null) {
            val requests: GlideRequests? = ImageLoaderUtils.genGlideRequests(pageLifecycle, imageView.context)
            if (requests != null) {
                requests.clear(imageView)
            }
        }
    }
}

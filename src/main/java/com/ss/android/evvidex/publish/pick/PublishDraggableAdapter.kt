/*
 * Binds each picked item to a thumbnail cell of the draggable strip. Photo items get their local
 * file loaded through Glide, center-cropped over a placeholder colour. Their remove container is
 * registered as a child click, so the strip can delete the item.
 */
package com.ss.android.evvidex.publish.pick

import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.entity.MediaItem
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import java.io.File
import platform.http.PageLifecycle

class PublishDraggableAdapter : BaseQuickAdapter<MediaItem, BaseViewHolder>(R.layout.layout_publish_draggable_image_cell) {
    private var lifecycle: PageLifecycle? = null
    /**
     * Created on first use while binding cells, then reused as the placeholder for every load.
     */
    private val mDefaultColorDrawable by lazy {
        ColorDrawable(mContext.resources.getColor(R.color.sezhi_3))
    }

    fun setLifecycle(lifecycle: PageLifecycle?) {
        this.lifecycle = lifecycle
    }

    /**
     * Binds nothing until setLifecycle has supplied a lifecycle. Only PhotoUpImageItem items get
     * an image and a working remove button.
     */
    override fun convert(helper: BaseViewHolder?, item: MediaItem?) {
        if (helper == null || item == null || lifecycle == null) {
            return
        }
        if (item is PhotoUpImageItem) {
            val imageView = helper.getView<ImageView>(R.id.publish_draggable_cell_iv_image)
            ImageLoaderUtils.genGlideRequests(lifecycle, imageView.context)
                ?.load(Uri.fromFile(File(item.filePath)))
                ?.centerCrop()
                ?.placeholder(mDefaultColorDrawable)
                ?.into(imageView)
            helper.addOnClickListener(R.id.publish_draggable_cell_rl_remove_container)
        }
    }
}

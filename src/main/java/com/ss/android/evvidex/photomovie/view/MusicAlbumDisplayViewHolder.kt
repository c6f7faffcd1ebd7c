/*
 * Binds a PhotoUpImageItem to a list cell whose root view is itself the ImageView. make inflates
 * the layout named by the LayoutResource annotation, init casts the root to ImageView, and
 * updateWithItem loads the item's local file into it.
 */
package com.ss.android.evvidex.photomovie.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.ScreenUtil

import platform.http.PageLifecycle

@LayoutResource(R.layout.widget_music_album_item_image_view)
class MusicAlbumDisplayViewHolder(val pageLifecycle: PageLifecycle, itemView: View, val pageName: String) : BaseViewHolder<PhotoUpImageItem>(itemView) {
    private lateinit var ivCoverView: ImageView

    override fun init() {
        ivCoverView = itemView as ImageView
    }

    override fun updateWithItem(model: PhotoUpImageItem) {
        val url = "file://" + model.filePath
        // The load is requested at full screen width and height, and pageLifecycle ties the
        // request to the page's lifecycle.
        ImageLoaderUtils.displayImage(pageLifecycle, url, ivCoverView, ScreenUtil.getScreen_width(), ScreenUtil.getScreen_Height())
    }

    companion object {
        @JvmStatic
        fun make(pageLifecycle: PageLifecycle, pageName: String, group: ViewGroup?): MusicAlbumDisplayViewHolder {
            // makeView inflates the layout from the LayoutResource annotation on this class into
            // group; the holder's init depends on that layout's root being an ImageView.
            val view = BaseViewHolder.makeView(MusicAlbumDisplayViewHolder::class.java, group)
            return MusicAlbumDisplayViewHolder(pageLifecycle, view, pageName)
        }
    }
}

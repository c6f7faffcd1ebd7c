/*
 * Binds an ImageEntity to a list cell whose root view is an ImageView and shows that image sized
 * to the device screen. The image id and the current display resolution form the request URL, and
 * a fixed colour serves as the placeholder while it loads.
 */
package com.ss.android.evvidex.photomovie.view

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import anet.channel.util.Utils

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.util.ImageLoaderUtils

import platform.http.PageLifecycle

@LayoutResource(R.layout.widget_music_album_item_image_view)
class MusicAlbumItemViewHolder(val pageLifecycle: PageLifecycle, itemView: View, val pageName: String) : BaseViewHolder<ImageEntity>(itemView) {
    private lateinit var ivCoverView: ImageView

    override fun init() {
        ivCoverView = itemView as ImageView
    }

    override fun updateWithItem(model: ImageEntity) {
        // The screen size comes from the context returned by Utils.getContext(), not from the item
        // view's own context.
        val context = Utils.getContext()
        val dm = context.resources.displayMetrics
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels
        // On a 1080 by 2340 pixel display, res becomes "1080x2340"; that text and the quality
        // value "90" fill the last two slots of the URL template.
        val res = "${screenWidth}x${screenHeight}"
        // Image URL sized to the full screen resolution
        val url = String.format("https://images.example/img/%s/%s~cs_%s_q%s.jpeg", "evvidex.fullscreen", model.img_id, res, "90")
        // A new ColorDrawable in the sezhi_8 colour is made on every bind and serves as the
        // loader's placeholder.
        val color = itemView.resources.getColor(R.color.sezhi_8)
        ImageLoaderUtils.displayImage(pageLifecycle, url, ivCoverView, ColorDrawable(color))
    }

    companion object {
        @JvmStatic
        fun make(pageLifecycle: PageLifecycle, pageName: String, group: ViewGroup?): MusicAlbumItemViewHolder {
            val view = BaseViewHolder.makeView(MusicAlbumItemViewHolder::class.java, group)
            return MusicAlbumItemViewHolder(pageLifecycle, view, pageName)
        }
    }
}

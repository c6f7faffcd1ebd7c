/*
 * Shows one wallpaper card in a feed row: a hot badge, the wallpaper image and a live icon.
 * updateWithItem sets whether the badge is shown, hides the live icon, and hands the image to
 * WallpaperUtil.displayWallpaper. The live icon goes with it only for cards that aren't hot, so
 * hot cards keep the icon hidden. When the adapter recycles the row, onViewRecycled clears the
 * image load. Instances are built through make.
 */
package com.ss.android.evvidex.wallpaper.view

import android.view.View
import android.widget.ImageView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.base.recycler.bind
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.WallpaperUtil
import com.ss.android.evvidex.common.view.recycleview.OnViewRecycledListener
import com.ss.android.evvidex.wallpaper.model.WallpaperCardModel
import platform.android.extension.setVisible
import platform.http.PageLifecycle

@LayoutResource(R.layout.feed_list_wallpaper_item)
class FeedWallpaperViewHolder(
        itemView: View,
        val pageName: String,
        val pageLifecycle: PageLifecycle) : BaseViewHolder<WallpaperCardModel>(itemView), OnViewRecycledListener {

    private val imageView: ImageView by bind(itemView, R.id.wallpaper_image)
    private val liveImageView: View by bind(itemView, R.id.wallpaper_live_ic)
    private val hotView: View by bind(itemView, R.id.iv_wallpaper_hot)

    override fun updateWithItem(cardModel: WallpaperCardModel) {

        val isHotWallpaper = cardModel.isHot()
        if (isHotWallpaper) {
            setVisible(hotView, true)
        } else {
            setVisible(hotView, false)
        }

        // Hidden on every bind, so a reused holder doesn't keep the icon from its previous card.
        setVisible(liveImageView, false)

        WallpaperUtil.displayWallpaper(pageLifecycle, cardModel, imageView,
                if (!isHotWallpaper) liveImageView else null)
    }

    override fun init() {
    }

    override fun onViewRecycled() {
        // Called from the adapter's recycleViewHolder, so a recycled row holds no image load from
        // its old card.
        ImageLoaderUtils.clearView(pageLifecycle, imageView.context ,imageView)
    }

    companion object {
        @JvmStatic
        fun make(pageName: String, pageLifecycle: PageLifecycle) : FeedWallpaperViewHolder {
            // makeView is given the holder class, which carries the layout annotation.
            val view = makeView(FeedWallpaperViewHolder::class.java)
            return FeedWallpaperViewHolder(view, pageName, pageLifecycle)
        }
    }
}

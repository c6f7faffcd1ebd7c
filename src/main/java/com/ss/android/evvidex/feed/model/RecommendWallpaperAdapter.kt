/*
 * Shows wallpaper cards as tall tiles whose size is computed from the screen width when each
 * holder is created. bindWallpaper shows the blank spacer views only at the list ends, toggles the
 * hot badge and leaves the drawing to WallpaperUtil.displayWallpaper. Recycling calls
 * clearWallpaper, which clears the image only when a GlideRequests was given to the constructor.
 */
package com.ss.android.evvidex.feed.model

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bytedance.common.utility.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.glide.GlideRequests
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.common.util.WallpaperUtil
import com.ss.android.evvidex.wallpaper.model.WallpaperCardModel

import platform.http.PageLifecycle

class RecommendWallpaperAdapter(private val pageLifecycle: PageLifecycle,
                                private val glideRequests: GlideRequests?)
    :BaseQuickAdapter<WallpaperCardModel, BaseViewHolder>(R.layout.item_recommend_wallpaper){

    override fun convert(holder: BaseViewHolder, item: WallpaperCardModel) {
       bindWallpaper(holder,item)
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        clearWallpaper(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)

        val context = parent.context
        val screenWidth = ScreenUtil.getScreenWidth(parent.context)

        // imageWidth is the space subtracted from the screen width: two 11 dp gaps plus the page
        // margin.
        val imageWidth = UIUtils.dip2Px(parent.context, 11f) * 2 + context.resources.getDimensionPixelSize(R.dimen.margin_page)
        val imageCover = holder.getView<ImageView>(R.id.wallpaper_image)
        imageCover?.apply {
            //动态改变图片的宽高
            val lp = layoutParams
            // For example, with a 1080 px screen, density 3 and margin 48, the subtracted space is
            // 66 + 48 = 114. That gives a width of (1080 - 114) / 2.2 = 439 and a height of 439.09
            // × 1.778 = 780 after truncation.
            val size = (screenWidth.toFloat() - imageWidth) / 2.2f
            lp.width = size.toInt()
            lp.height = (size * 1.778f).toInt()

        }
        return holder
    }

    protected fun bindWallpaper(holder: BaseViewHolder?, wallpaperCard: WallpaperCardModel?) {
        if (wallpaperCard == null || holder == null) {
            return
        }
        // indexOf gives the first equal card, so the end checks below use that index.
        val position = data.indexOf(wallpaperCard)

        // setGone shows a view when its flag is true and hides it otherwise. The left blank view
        // appears only for the first card, the right blank view only for the last, and the badge
        // only for hot cards.
        holder.setGone(R.id.left_blank_view,position == 0)
                .setGone(R.id.right_blank_view,position == data.size - 1)
                .addOnClickListener(R.id.wallpaper_image)
                .setGone(R.id.iv_wallpaper_hot, wallpaperCard.isHot)

        // Hot cards pass null instead of the live-icon view to displayWallpaper.
        val liveView = if (wallpaperCard.isHot) null else holder.getView<View>(R.id.wallpaper_live_ic)
        WallpaperUtil.displayWallpaper(pageLifecycle, wallpaperCard, holder.getView(R.id.wallpaper_image), liveView)
    }


    /**
     * 回收图片.
     */
    fun clearWallpaper(holder: BaseViewHolder) {
        // super.onViewRecycled runs first. Without a GlideRequests the image is left as it is.
        super.onViewRecycled(holder)
        if (glideRequests != null) {
            val imageView = holder.getView<ImageView>(R.id.wallpaper_image)
            if (imageView != null) {
                ImageLoaderUtils.clearView(glideRequests, pageLifecycle, imageView)
            }
        }
    }
}

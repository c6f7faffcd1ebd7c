/*
 * Shows a list of WallpaperCardModel items as FeedWallpaperViewHolder rows in a feed built on
 * HomeBaseAdapter. Each holder is made by onCreateActualViewHolder, which also sets the base
 * adapter's item click to pass the clicked holder on to the wallpaper click action. Recycling runs
 * the base adapter's recycling first and then the holder's own cleanup.
 */
package com.ss.android.evvidex.wallpaper.model

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.view.recycleview.OnViewRecycledListener
import com.ss.android.evvidex.feed.model.HomeBaseAdapter
import com.ss.android.evvidex.wallpaper.view.FeedWallpaperViewHolder
import platform.http.PageLifecycle
import platform.util.action.Action1

class FeedWallpaperListAdapter(
        private var context: Context,
        private val pageName: String,
        private val pageLifecycle: PageLifecycle,
        isHomePage: Boolean
) : HomeBaseAdapter<WallpaperCardModel>(isHomePage) {

    /**
     * Sends recycling through recycleViewHolder so that both the base adapter's cleanup and the
     * holder's own cleanup run.
     */
    override fun onViewRecycled(holder: BaseViewHolder<WallpaperCardModel>) {
        recycleViewHolder(holder)
    }

    /**
     * Null means a click does nothing, because it is called only through a safe call.
     */
    private var wallpaperClickAction: Action1<FeedWallpaperViewHolder>? = null

    fun addHomeSpaceHeader(): Action1<FeedWallpaperViewHolder>? {
        return wallpaperClickAction
    }

    fun setWallpaperClickAction(addHomeSpaceHeader: Action1<FeedWallpaperViewHolder>?) {
        this.wallpaperClickAction = addHomeSpaceHeader
    }

    override fun getActualItemCount() = items.size

    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<WallpaperCardModel>? {
        val viewHolder = FeedWallpaperViewHolder.make(pageName, pageLifecycle)
        // The click action is read when the click happens, so one set after holders exist still
        // applies. The base adapter's click hands the clicked holder on to it.
        itemClickAction = object : Action1<BaseViewHolder<WallpaperCardModel>> {
            override fun action(it: BaseViewHolder<WallpaperCardModel>) {
                // The cast holds because onCreateActualViewHolder only creates
                // FeedWallpaperViewHolder instances.
                addHomeSpaceHeader()?.action(it as FeedWallpaperViewHolder)
            }
        }
        return viewHolder
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<WallpaperCardModel>, actualPosition: Int) {
        if (items.size >= 0) {
            // actualPosition indexes items directly, so a position outside the list throws.
            holder.position = actualPosition
            holder.item = items[actualPosition]
        }
    }

    fun recycleViewHolder(holder: BaseViewHolder<WallpaperCardModel>) {
        // The base recycling runs first; a FeedWallpaperViewHolder then clears its image load.
        super.onViewRecycled(holder)
        if (holder is OnViewRecycledListener) {
            holder.onViewRecycled()
        }
    }
}

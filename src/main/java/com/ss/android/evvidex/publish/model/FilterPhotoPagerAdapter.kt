/*
 * Pages through a list of photos, each shown by a FilterPagerHolder that renders through a single
 * AdjustFilterManager instance shared by all holders. setItems copies the list and calls
 * notifyDataSetChanged, which runs the base refresh and then rebinds each visible holder with its
 * item and filter. Destroying a holder recycles its bitmaps, releases its processor, cancels
 * manager work keyed by its image view and unsubscribes its pending load.
 */
package com.ss.android.evvidex.publish.model

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.bytedance.bdtracker.FilterPagerHolder
import com.bytedance.bdtracker.AdjustFilterManager
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.adapter.BaseReusePagerAdapter
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.util.LogcatUtils

import platform.http.PageLifecycle

class FilterPhotoPagerAdapter(private val pageLifecycle: PageLifecycle,
                              private val context: Context, isCache:Boolean = true) : BaseReusePagerAdapter<FilterPagerHolder>(isCache) {

    /**
     * This is never reassigned, so every page uses view type 0; the same value is used when
     * looking up visible holders.
     */
    private var viewType = 0
    private val screenWidth = context.resources.displayMetrics.widthPixels
    /**
     * Page height is the screen height minus 226dp; for example, a 2340px screen at density 3
     * gives 2340 - 678 = 1662px.
     */
    private val listHeight = context.resources.displayMetrics.heightPixels - UIUtils.dip2Px(context, 226F).toInt()
    /**
     * Only setItems replaces this list, because the setter is private.
     */
    var items: java.util.ArrayList<PhotoUpImageItem> = ArrayList()
        private set

    /**
     * A single manager serves every holder, which is why cancellation below goes by a per-view
     * key.
     */
    private val gpuImageManager = AdjustFilterManager.getInstance()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterPagerHolder {
        val view = LayoutInflater.from(this.context).inflate(R.layout.item_filter_photo_layout, parent, false)
        return FilterPagerHolder(pageLifecycle,context, view, screenWidth, listHeight, gpuImageManager)
    }

    override fun onBindViewHolder(holder: FilterPagerHolder, position: Int) {
        holder.setItem(items[position])
        // The stored position lets findHolderByPosition and notifyDataSetChanged match a holder to
        // its item.
        holder.position = position
    }

    override fun onDestroyViewHolder(holder: FilterPagerHolder?, position: Int) {
        holder?.apply {

            // Recycling before nulling frees the pixel memory now, since the holder's bitmaps are
            // not used again after destroy.
            sourceBitmap?.recycle()
            sourceBitmap = null

            filteredBitmap?.recycle()
            filteredBitmap = null

            filterProcessor.release()
        }

        holder?.apply {
            // The key is the hash code of this holder's filter image view, so cancel is given a
            // key tied to this page's view.
            val key = filterImageView.hashCode()
            LogcatUtils.e("onDestroyViewHolder remove msg $key")
            gpuImageManager.cancel(key)
            loadSubscription?.let {
                if (!it.isUnsubscribed) {
                    LogcatUtils.e("onDestroyViewHolder subscription unsubscribe ${this.position}")
                    it.unsubscribe()
                }
            }
        }
    }


    fun setItems(pImageList: List<PhotoUpImageItem>) {
        // The list is copied, so later changes to the caller's list do not reach the adapter until
        // setItems is called again.
        items = ArrayList(pImageList)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return viewType
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun findHolderByPosition(position : Int) : FilterPagerHolder? {
        // Only visible holders are searched, so this returns null for a position that is cached or
        // off screen.
        return getVisibleHolders(viewType)?.firstOrNull { it.position == position }
    }

    /**
     * 只通知可见的Holder，不通知缓存中的
     */
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        // Holders whose position has no item are skipped and keep their current content.
        getVisibleHolders(viewType)?.forEach { holder ->
            items.getOrNull(holder.position)?.apply {
                // The identity check skips setItem when the holder already shows this exact
                // object, while bindWithFilter always runs.
                if (holder.item !== this) holder.setItem(this)
                holder.bindWithFilter(this)
            }
        }
    }
}

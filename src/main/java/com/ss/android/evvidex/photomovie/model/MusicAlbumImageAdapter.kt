/*
 * Shows ImageEntity items in a recycler list with load-more support, creating each row through
 * MusicAlbumItemViewHolder.make with the page lifecycle and tag. Clicks flow from the base
 * adapter's itemClickAction into onItemClick, which receives the clicked holder.
 */
package com.ss.android.evvidex.photomovie.model

import android.view.ViewGroup
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.photomovie.view.MusicAlbumItemViewHolder
import platform.http.PageLifecycle
import platform.util.action.Action1

class MusicAlbumImageAdapter(private val lifecycle: PageLifecycle, private val pageTag: String) : BaseRecyclerWithLoadMoreAdapter<ImageEntity>() {
    var onItemClick: Action1<MusicAlbumItemViewHolder>? = null

    override fun getActualItemCount(): Int {
        // A null items list counts as zero rows.
        return items?.size ?: 0
    }

    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<ImageEntity>? {
        return MusicAlbumItemViewHolder.make(lifecycle, pageTag, parent).apply {
            // Assigned anew each time a holder is created. Every assignment does the same
            // forwarding, so the latest one replacing the earlier ones changes nothing.
            this@MusicAlbumImageAdapter.itemClickAction = object : Action1<BaseViewHolder<ImageEntity>> {
                override fun action(it: BaseViewHolder<ImageEntity>) {
                    // The adapter's click hands on the clicked holder, as a MusicAlbumItemViewHolder.
                    // onItemClick is read at click time.
                    this@MusicAlbumImageAdapter.onItemClick?.action(it as MusicAlbumItemViewHolder)
                }
            }
        }

    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<ImageEntity>, actualPosition: Int) {
        // items is indexed directly by actualPosition, and the holder keeps that same index.
        holder.setItem(items[actualPosition])
        holder.position = actualPosition
    }
}

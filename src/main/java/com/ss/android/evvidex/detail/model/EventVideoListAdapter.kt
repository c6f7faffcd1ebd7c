/*
 * Load-more adapter that shows one EventVideoViewHolder per video card and binds it with the card
 * and its position. Each holder's item click is forwarded to itemClickAction, together with that
 * holder.
 */
package com.ss.android.evvidex.detail.model

import android.view.ViewGroup

import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.detail.view.EventVideoViewHolder

import platform.http.PageLifecycle
import platform.util.action.Action1

class EventVideoListAdapter(private val pageLifecycle: PageLifecycle) : BaseRecyclerWithLoadMoreAdapter<VideoCard>() {

    var autoPlay: Boolean = false
    @JvmField
    var itemClickAction: Action1<EventVideoViewHolder>? = null

    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<VideoCard>? {
        val videoViewHolder = EventVideoViewHolder.make(pageLifecycle)
        // itemClickAction is looked up on each click, so replacing it later also affects holders
        // that already exist.
        videoViewHolder.itemClickAction = Action1<BaseViewHolder<VideoCard>> {
            itemClickAction?.action(videoViewHolder)
        }
        return videoViewHolder
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<VideoCard>, actualPosition: Int) {
        holder.setItem(items[actualPosition])
        holder.position = actualPosition
    }

    override fun getActualItemCount(): Int {
        return items.size
    }
}

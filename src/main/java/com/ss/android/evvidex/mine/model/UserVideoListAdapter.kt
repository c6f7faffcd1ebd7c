/*
 * Builds rows for a load-more list in which each row's item is a whole list of video cards. The
 * video click action is copied into each holder when it is created.
 */
package com.ss.android.evvidex.mine.model

import android.view.ViewGroup

import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.mine.view.UserVideoViewHolder

import platform.http.PageLifecycle
import platform.util.action.Action1

class UserVideoListAdapter(private val pageLifecycle: PageLifecycle) : BaseRecyclerWithLoadMoreAdapter<List<VideoCard>?>() {

    /**
     * Read only at holder creation, so it must be set before rows are built to reach every holder.
     */
    var videoItemClickAction: Action1<VideoCard>? = null

    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<List<VideoCard>?>? {
        val holder = UserVideoViewHolder.create(pageLifecycle)
        holder.videoItemClickAction = videoItemClickAction
        return holder as BaseViewHolder<List<VideoCard>?>
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<List<VideoCard>?>, actualPosition: Int) {
        // Each position binds one list of cards, not a single card. items must be non-null here.
        holder.setItem(items!!.get(actualPosition))
        holder.position = actualPosition
    }

    override fun getActualItemCount(): Int {
        // A null list counts as zero rows rather than failing.
        return if (items == null) 0 else items!!.size
    }

}

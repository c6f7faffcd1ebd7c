/*
 * Builds reward rows for a load-more list. Each new holder copies the adapter's click actions, and
 * binding gives it its item and position.
 */
package com.ss.android.evvidex.mine.model

import android.view.ViewGroup

import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.mine.view.MyRewardItemViewHolder

import platform.http.PageLifecycle
import platform.util.action.Action1

class MyRewardAdapter(private val pageLifecycle: PageLifecycle) : BaseRecyclerWithLoadMoreAdapter<MyRewardModel?>() {

    /**
     * Copied into a holder only when that holder is created. Set it before the list builds rows,
     * or earlier holders keep the old value.
     */
    var userClickAction: Action1<MyRewardItemViewHolder>? = null

    override fun onCreateActualViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<MyRewardModel?> {
        val holder: MyRewardItemViewHolder = MyRewardItemViewHolder.make(pageLifecycle)
        holder.userClickAction = userClickAction
        holder.itemClickAction = itemClickAction
        return holder as BaseViewHolder<MyRewardModel?>
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<MyRewardModel?>, actualPosition: Int) {
        // items must be non-null here. actualPosition is the index the base class maps into items.
        holder.setItem(items!!.get(actualPosition))
        holder.position = actualPosition
    }
}

/*
 * Lists event categories, each row bound to one ArrayList of strings, with categoryAction copied
 * into each holder when it is created.
 */
package com.ss.android.evvidex.detail.model

import android.view.ViewGroup

import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder

import platform.util.action.Action1

class EventCategoryListAdapter : BaseRecyclerWithLoadMoreAdapter<ArrayList<String>>() {
    /**
     * Must be set before rows are created, because holders made earlier keep the previous value.
     */
    var categoryAction: Action1<String>? = null

    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<ArrayList<String>> {
        val viewHolder = EventCategoryViewHolder.make(parent)
        viewHolder.categoryAction = categoryAction
        return viewHolder
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<ArrayList<String>>, actualPosition: Int) {
        holder.setItem(items[actualPosition])
        holder.position = actualPosition
    }

}

/*
 * Shows a paged list of NewsEventModel items, one NewsEventViewHolder per item. Each new holder
 * gets the page lifecycle plus two click handlers: the item handler from the base adapter and this
 * adapter's inner handler. Binding only sets the item and position. Handlers are copied when a
 * holder is created, so they must be set before the list first shows.
 */
package com.ss.android.evvidex.dynamic.model

import android.view.ViewGroup
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.dynamic.view.NewsEventViewHolder
import platform.http.PageLifecycle
import platform.util.action.Action1

class NewsEventAdapter constructor(private val pageLifecycle: PageLifecycle) : BaseRecyclerWithLoadMoreAdapter<NewsEventModel>() {
    private var innerClickAction: Action1<NewsEventViewHolder>? = null

    override fun onCreateActualViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<NewsEventModel> {
        return NewsEventViewHolder.make(pageLifecycle).apply {
            // itemClickAction is declared in the base adapter and is copied here in the same way
            // as innerClickAction.
            this.itemClickAction = this@NewsEventAdapter.itemClickAction
            this.innerClickAction = this@NewsEventAdapter.innerClickAction
        }
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<NewsEventModel>, actualPosition: Int) {
        holder.item = items[actualPosition]
        holder.position = actualPosition
    }

    /**
     * This affects only holders created after the call, because existing holders keep the
     * reference they were given.
     */
    fun setInnerClickAction(innerClickAction: Action1<NewsEventViewHolder>?) {
        this.innerClickAction = innerClickAction
    }
}

/*
 * Adapter for a load-more list in which each row holds one or two post cards. A one-card row uses
 * a single-image blog holder and a two-card row uses a double-image blog holder.
 * getActualItemViewType picks the type from the size of the row's list. onCreateActualViewHolder
 * builds the matching holder and gives it postClickAction. onBindActualViewHolder then gives the
 * holder its row and position. postClickAction must be assigned before any holder is created,
 * because it is lateinit.
 */
package com.ss.android.evvidex.detail.model

import android.view.ViewGroup

import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.feed.view.BlogDoubleImageViewHolder
import com.ss.android.evvidex.feed.view.BlogSingleImageViewHolder

import platform.http.PageLifecycle
import platform.util.action.Action1

class EventListAdapter(private val pageLifecycle: PageLifecycle, private val pageTag: String) : BaseRecyclerWithLoadMoreAdapter<List<PostCard>>() {

    private var singleImageViewType: Int = 0
    private var doubleImageViewType: Int = 1

    lateinit var postClickAction: Action1<PostCard>

    /**
     * Returns null for any view type other than the two defined here.
     */
    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<List<PostCard>>? {
        var viewHolder: BaseViewHolder<List<PostCard>>? = null
        if (viewType == singleImageViewType) {
            val singleImageViewHolder = BlogSingleImageViewHolder.make(pageLifecycle, pageTag)
            singleImageViewHolder.postClickAction = postClickAction
            viewHolder = singleImageViewHolder
        } else if (viewType == doubleImageViewType) {
            val doubleImageViewHolder = BlogDoubleImageViewHolder.make(pageLifecycle, pageTag)
            doubleImageViewHolder.postClickAction = postClickAction
            viewHolder = doubleImageViewHolder
        }
        return viewHolder
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<List<PostCard>>, actualPosition: Int) {
        holder.setItem(items[actualPosition])
        holder.position = actualPosition
    }

    /**
     * A row [a] gives 0 and a row [a, b] gives 1. An empty row, a row of three or more cards, or a
     * position past the end of items falls back to the base class's type.
     */
    override fun getActualItemViewType(actualPosition: Int): Int {
        if (actualPosition < items.size) {
            val data = items[actualPosition]
            if (data.size == 1) {
                return singleImageViewType
            } else if (data.size == 2) {
                return doubleImageViewType
            }
        }
        return super.getActualItemViewType(actualPosition)
    }

    override fun getActualItemCount(): Int {
        return items.size
    }
}

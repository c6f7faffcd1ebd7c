/*
 * Shows posts in rows, where each item is a list of PostCards and the list's size picks the
 * holder: one card gives the single-image holder, two the double-image holder, and three or more
 * the three-image holder. Each holder it creates gets the adapter's postClickAction, so that
 * property has to be set before the first holder is made; otherwise reading the lateinit property
 * throws UninitializedPropertyAccessException.
 */
package com.ss.android.evvidex.feed.model

import android.view.ViewGroup
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.publish.view.DoubleImageViewHolder
import com.ss.android.evvidex.publish.view.SingleImageViewHolder
import com.ss.android.evvidex.publish.view.ThreeImageViewHolder
import platform.http.PageLifecycle
import platform.util.action.Action1

class BlogListAdapterNewKt(private val pageLifecycle: PageLifecycle) : BaseRecyclerWithLoadMoreAdapter<List<PostCard>>() {

    lateinit var postClickAction: Action1<PostCard>

    /**
     * Ids returned by getActualItemViewType and matched again in onCreateActualViewHolder.
     */
    private var singleImageViewType = 0
    private var doubleImageViewType = 1
    private var tripleImageViewType = 2

    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<List<PostCard>>? {

        if (viewType == singleImageViewType) {
            return SingleImageViewHolder.make(pageLifecycle).apply {
                postClickAction = this@BlogListAdapterNewKt.postClickAction
            }
        } else if (viewType == doubleImageViewType) {
            return DoubleImageViewHolder.make(pageLifecycle).apply {
                setPostClickAction(postClickAction)
            }
        } else if (viewType == tripleImageViewType) {
            return ThreeImageViewHolder.make(pageLifecycle).apply {
                postClickAction = this@BlogListAdapterNewKt.postClickAction
            }
        }

        // Any view type other than the three above, such as one produced by the superclass, gets
        // no holder here.
        return null
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<List<PostCard>>, actualPosition: Int) {
        holder.setItem(items[actualPosition])
        holder.position = actualPosition
    }

    override fun getActualItemViewType(actualPosition: Int): Int {
        // A null list or an out-of-range position goes to the superclass's view type.
        if (items == null || actualPosition >= items.size) {
            return super.getActualItemViewType(actualPosition)
        }

        // An empty list matches no branch and falls through to the superclass, while a list of
        // five cards still uses the three-image type.
        items[actualPosition].size.let {
            if (it == 1) {
                return singleImageViewType
            } else if (it == 2) {
                return doubleImageViewType
            } else if (it >= 3) {
                return tripleImageViewType
            }
        }

        return super.getActualItemViewType(actualPosition)
    }

    override fun getActualItemCount(): Int {
        // A null item list counts as zero items.
        return if (items == null) 0 else items.size
    }
}

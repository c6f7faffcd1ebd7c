/*
 * Binds user search results into a load-more recycler list. Each SearchUserViewHolder gets the
 * page lifecycle and page name, a row click routed through clickAction, and the follow button
 * action.
 */
package com.ss.android.evvidex.find.model

import android.view.ViewGroup
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.SiteModel
import com.ss.android.evvidex.find.view.SearchUserViewHolder
import platform.http.PageLifecycle
import platform.util.action.Action1

class SearchUserAdapter(private val pageLifecycle: PageLifecycle, private val pageName: String) : BaseRecyclerWithLoadMoreAdapter<SiteModel>() {
    var clickAction: Action1<SearchUserViewHolder>? = null
    var followClickAction: Action1<SearchUserViewHolder>? = null

    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<SiteModel>? {
        val viewHolder = SearchUserViewHolder.newInstance(pageLifecycle, pageName)
        viewHolder.itemClickAction = Action1 { clickAction?.action(viewHolder) }
        // Unlike clickAction, followClickAction is handed over as its current value when the
        // holder is created, so it must be set before rows are created to reach them.
        viewHolder.setFollowClickAction(followClickAction)
        return viewHolder
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<SiteModel>, actualPosition: Int) {
        holder.item = items[actualPosition]
        holder.position = actualPosition
    }

    override fun getActualItemCount(): Int {
        return items.size
    }

}

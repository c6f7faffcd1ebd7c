/*
 * Binds search tag results into a load-more recycler list, building one SearchTagViewHolder per
 * row and forwarding row clicks to one shared clickAction.
 */
package com.ss.android.evvidex.find.model

import android.view.ViewGroup
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.SearchTagModel
import com.ss.android.evvidex.find.view.SearchTagViewHolder
import platform.util.action.Action1

class SearchTagAdapter(private val pageName: String) : BaseRecyclerWithLoadMoreAdapter<SearchTagModel>() {
    var clickAction: Action1<SearchTagViewHolder>? = null

    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<SearchTagModel>? {
        val viewHolder = SearchTagViewHolder.newInstance(pageName)
        // The lambda reads clickAction only when the click happens, so a listener assigned after
        // holders exist still gets clicks; with none set, the click is ignored.
        viewHolder.itemClickAction = Action1 { clickAction?.action(viewHolder) }
        return viewHolder
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<SearchTagModel>, actualPosition: Int) {
        holder.item = items[actualPosition]
        holder.position = actualPosition
    }

    override fun getActualItemCount(): Int {
        return if (items == null) 0 else items.size
    }

}

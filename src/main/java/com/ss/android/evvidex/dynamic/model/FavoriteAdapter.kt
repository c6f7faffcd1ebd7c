/*
 * Shows a paged list of favorite entries, one FavoriteViewHolder per entry. The adapter passes the
 * page lifecycle and the avatar click handler to each holder when it is created, and hands each
 * holder its item and position when it is bound. A handler set after holders exist does not reach
 * those holders, so it should be set before the list first lays out.
 */
package com.ss.android.evvidex.dynamic.model

import android.view.ViewGroup
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.dynamic.view.FavoriteViewHolder
import platform.http.PageLifecycle
import platform.util.action.Action1

class FavoriteAdapter constructor(private val pageLifecycle: PageLifecycle) : BaseRecyclerWithLoadMoreAdapter<FavoriteModel>() {
    private var avatarClickAction: Action1<FavoriteViewHolder>? = null

    override fun onCreateActualViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<FavoriteModel> {
        return FavoriteViewHolder.make(pageLifecycle).apply {
            // The holder gets a copy of the reference as it is now. Calling setAvatarClickAction
            // later changes only holders created after that call.
            this.avatarClickAction = this@FavoriteAdapter.avatarClickAction
        }
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<FavoriteModel>, actualPosition: Int) {
        // actualPosition indexes the loaded items directly, so it must stay below items.size.
        holder.item = items[actualPosition]
        holder.position = actualPosition
    }

    fun setAvatarClickAction(avatarClickAction: Action1<FavoriteViewHolder>?) {
        this.avatarClickAction = avatarClickAction
    }
}

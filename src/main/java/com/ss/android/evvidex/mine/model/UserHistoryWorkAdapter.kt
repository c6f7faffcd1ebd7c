/*
 * Builds history post rows for a load-more list. A holder's item click reads this adapter's public
 * action at tap time, and recycled holders get their own callback.
 */
package com.ss.android.evvidex.mine.model

import android.view.ViewGroup

import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.view.recycleview.OnViewRecycledListener
import com.ss.android.evvidex.mine.view.UserHistoryPostViewHolder

import platform.http.PageLifecycle
import platform.util.action.Action1

class UserHistoryWorkAdapter(private val pageLifecycle: PageLifecycle) : BaseRecyclerWithLoadMoreAdapter<PostCard?>() {

    // A public field: it hides the superclass field of the same name, so an assignment from
    // another class reaches the action that the clicks here read.
    @JvmField
    var itemClickAction: Action1<UserHistoryPostViewHolder>? = null
    private var checkedClickAction: Action1<UserHistoryPostViewHolder>? = null

    private var checkedPosition = -1

    /**
     * Routed through recycleViewHolder so that both the base handling and the holder's own
     * callback run.
     */
    override fun onViewRecycled(holder: BaseViewHolder<PostCard?>) {
        recycleViewHolder(holder)
    }

    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<PostCard?> {
        val holder = UserHistoryPostViewHolder.make(pageLifecycle)
        // The holder's click is wrapped so it reads itemClickAction when tapped, so an action
        // assigned after rows exist still reaches them.
        holder.itemClickAction = object : Action1<BaseViewHolder<PostCard?>> {
            override fun action(it: BaseViewHolder<PostCard?>) {
                handleItemClick(it)
            }

            fun handleItemClick(it: BaseViewHolder<PostCard?>) {
                // Passes the captured holder, cast to the base type, rather than the argument.
                itemClickAction?.action(holder as BaseViewHolder<PostCard?>)
            }
        }
        holder.checkedClickAction = checkedClickAction
        return holder as BaseViewHolder<PostCard?>
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<PostCard?>, actualPosition: Int) {
        holder.setItem(items!!.get(actualPosition))
        holder.position = actualPosition
    }

    override fun getActualItemCount(): Int {
        // A null list counts as zero rows rather than failing.
        return if (items == null) 0 else items!!.size
    }

    /**
     * super runs first so the base class sees every recycle, then holders that implement
     * OnViewRecycledListener are told as well.
     */
    fun recycleViewHolder(holder: BaseViewHolder<PostCard?>) {
        super.onViewRecycled(holder)
        if (holder is OnViewRecycledListener) {
            holder.onViewRecycled()
        }
    }

}

/*
 * Backs a list of collected cards, video or post, with a mode in which rows show a check state.
 * Each row is a CollectViewHolder. Its click and long click are routed to clickAction and
 * longClickAction, which are looked up when the event fires. On bind, a row gets the current
 * checkable flag, and when checked items exist it is marked checked if one of them matches it.
 * Recycling goes through recycleHolder, so holders that implement OnViewRecycledListener are told
 * when they are recycled.
 */
package com.ss.android.evvidex.setting.model

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.view.recycleview.OnViewRecycledListener
import com.ss.android.evvidex.setting.view.CollectViewHolder
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1

class MineCollectListAdapter(
        private val pageLifecycle: PageLifecycle,
        private var context: Context,
        private val pageName: String
) : BaseRecyclerWithLoadMoreAdapter<CollectCardModel>() {
    /**
     * This receives the holder itself, so the listener can read its item and position.
     */
    public var clickAction: Action1<CollectViewHolder>? = null
    private var longClickAction: Action0? = null
    private var checkable = false
    /**
     * This is the adapter's own copy, because setCheckedItems replaces its contents instead of
     * keeping the caller's list.
     */
    private var checkedItems: ArrayList<CollectCardModel> = ArrayList()

    fun setLongClickAction(longClickAction: Action0?) {
        this.longClickAction = longClickAction
    }

    fun getLongClickAction(): Action0? {
        return longClickAction
    }

    /**
     * The flag is only stored here, and holders pick it up the next time they are bound.
     */
    override fun setCheckable(checkable: Boolean) {
        this.checkable = checkable
    }

    override fun isCheckable(): Boolean {
        return checkable
    }

    fun setCheckedItems(list: ArrayList<CollectCardModel>?) {
        // A null list leaves the current checked items as they are, while an empty list clears
        // them.
        if (list != null) {
            checkedItems.clear()
            checkedItems.addAll(list)
        }
    }

    override fun getActualItemCount(): Int {
        return items.size
    }

    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<CollectCardModel>? {
        // The parent is not passed on, so the holder builds its view without it.
        val holder = CollectViewHolder.make(pageLifecycle, pageName)
        holder.itemClickAction = object : Action1<BaseViewHolder<CollectCardModel>> {
            override fun action(viewHolder: BaseViewHolder<CollectCardModel>) {
                // clickAction is read when the click happens, so setting it after holders exist
                // still takes effect. The holder captured at creation is passed, not the argument.
                val action = clickAction
                action?.action(holder)
            }

        }
        holder.itemLongClickAction = object : Action1<BaseViewHolder<CollectCardModel>> {
            override fun action(viewHolder: BaseViewHolder<CollectCardModel>) {
                // The action is read through the getter on each long click for the same reason,
                // and the clicked holder is not passed on.
                val action = getLongClickAction()
                action?.action()
            }
        }
        return holder
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<CollectCardModel>, actualPosition: Int) {
        if (items.size < 0)
            return
        holder.setItem(items[actualPosition])
        holder.position = actualPosition
        if (holder is CollectViewHolder) {
            holder.setCheckable(checkable)
            if (holder.item != null && checkedItems.isNotEmpty()) {
                // An item is checked when a checked entry of the same type has the same video id or post id
                val collectCards = checkedItems.filter { checkedItem ->
                    var equals = false
                    // A checked video card whose vid equals the row's vid marks the row checked,
                    // while an entry of a different type never matches. If both video cards are
                    // null, the vids compare null == null and still count as a match.
                    if (checkedItem.type == holder.item!!.type) {
                        if (checkedItem.isVideo && holder.item!!.isVideo) {
                            equals = checkedItem.videoCard?.vid == holder.item!!.videoCard?.vid
                        }
                        // The post comparison runs only when the video check did not match, and it
                        // likewise treats two null post cards as equal.
                        if (!equals && checkedItem.isPost) {
                            if (holder.item!!.isPost) {
                                equals = checkedItem.postCard?.post_id == holder.item!!.postCard?.post_id
                            }
                        }
                    }
                    equals
                }
                // One matching entry is enough to show the row as checked.
                holder.setCheckState(collectCards.isNotEmpty())
            }
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder<CollectCardModel>) {
        // This delegates to a public method, so the same recycling steps can also be run on a
        // holder directly.
        recycleHolder(holder)
    }

    fun recycleHolder(holder: BaseViewHolder<CollectCardModel>) {
        // The base class handles the holder first, and then the holder's own onViewRecycled runs.
        super.onViewRecycled(holder)
        if (holder is OnViewRecycledListener) {
            (holder as OnViewRecycledListener).onViewRecycled()
        }
    }
}

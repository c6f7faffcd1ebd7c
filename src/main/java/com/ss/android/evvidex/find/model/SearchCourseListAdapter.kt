/*
 * Shows PostCard items as SearchCourseViewHolder rows on a load-more base adapter, which counts
 * actual positions apart from its own extra rows. Every holder gets an item click wrapper that
 * reads itemClickAction only when a click happens, so that action can be set at any time.
 * userClickAction is copied into each holder when it is created, so a later setUserClickAction
 * call does not reach holders that already exist.
 */
package com.ss.android.evvidex.find.model

import android.view.ViewGroup

import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.find.view.SearchCourseViewHolder

import platform.http.PageLifecycle
import platform.util.action.Action1

class SearchCourseListAdapter(private val pageLifecycle: PageLifecycle, private val pageName: String) : BaseRecyclerWithLoadMoreAdapter<PostCard>() {

    // A public field: it hides the superclass field of the same name, so an assignment from
    // another class reaches the action that the clicks here read.
    @JvmField
    var itemClickAction: Action1<SearchCourseViewHolder>? = null

    private var userClickAction: Action1<String>? = null

    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<PostCard>? {
        val holder = SearchCourseViewHolder.make(pageLifecycle, pageName)
        // The wrapper passes on the concrete SearchCourseViewHolder rather than its generic
        // argument.
        holder.itemClickAction = object : Action1<BaseViewHolder<PostCard>> {
            override fun action(it: BaseViewHolder<PostCard>) {
                itemClickAction?.action(holder)
            }
        }
        holder.userClickAction = userClickAction
        return holder
    }

    /**
     * actualPosition indexes items directly and is also stored on the holder.
     */
    override fun onBindActualViewHolder(holder: BaseViewHolder<PostCard>, actualPosition: Int) {
        holder.setItem(items.get(actualPosition))
        holder.position = actualPosition
    }

    override fun getActualItemCount(): Int {
        return items.size
    }

    fun setUserClickAction(userClickAction: Action1<String>?) {
        this.userClickAction = userClickAction
    }
}

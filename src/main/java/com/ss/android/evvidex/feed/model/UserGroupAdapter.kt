/*
 * Lists SiteCard rows through RecommendUserGroupViewHolder. At construction it inflates item views
 * off the main thread and queues them. Each new holder takes one view from the queue and receives
 * the follow and item-click callbacks. Binding gives each holder the page lifecycle, the full item
 * list, its item and its position.
 */
package com.ss.android.evvidex.feed.model

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.asynclayoutinflater.view.AsyncLayoutInflater

import com.ss.android.evvidex.common.base.recycler.BaseRecyclerAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.SiteCard
import com.ss.android.evvidex.feed.view.RecommendUserGroupViewHolder

import java.util.LinkedList

import platform.http.PageLifecycle
import platform.util.action.Action1
import platform.util.action.Action2

class UserGroupAdapter(private val context: Context) : BaseRecyclerAdapter<SiteCard>() {
    var userFollowAction: Action2<SiteCard, CheckBox>? = null
    var itemClickAction: Action1<SiteCard>? = null
    var pageLifecycle: PageLifecycle? = null

    /**
     * The queue is filled by the asynchronous inflation callbacks, which AsyncLayoutInflater
     * delivers on the main thread.
     */
    private val recycledViews = LinkedList<View>()

    init {
        // 预渲染item
        AsyncLayoutInflater(context).apply {
            val layoutId: Int = BaseViewHolder.getLayoutResId(RecommendUserGroupViewHolder::class.java)
            (0..2).forEach {
                inflate(layoutId, null, object : AsyncLayoutInflater.OnInflateFinishedListener {
                    override fun onInflateFinished(view: View, position: Int, parent: ViewGroup?) {
                        recycledViews.add(view)
                    }
                })
            }
        }
    }


    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<SiteCard> {
        // poll returns null when the queue is empty, either before inflation finishes or after
        // three holders have taken views. That null is passed to create unchanged.
        val actualViewHolder = RecommendUserGroupViewHolder.create(recycledViews.poll())
        // userFollowAction is copied when the holder is created, so assigning it later affects
        // only holders created afterwards.
        actualViewHolder.userFollowClickAction = userFollowAction
        // itemClickAction is read when the click happens, so a later assignment still applies to
        // existing holders. Clicks on a holder with no item are ignored.
        actualViewHolder.itemClickAction = object : Action1<BaseViewHolder<SiteCard>> {
            override fun action(it: BaseViewHolder<SiteCard>) {
                val itemBean = it.item
                if (itemBean != null) {
                    itemClickAction?.action(itemBean)
                }
            }
        }

        return actualViewHolder
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<SiteCard>, actualPosition: Int) {
        if (items.size < 0) {
            return
        }
        val item = items[actualPosition]
        if (holder is RecommendUserGroupViewHolder) {
            holder.pageLifecycle = pageLifecycle
            // The holder gets the whole items list, not only its own entry.
            holder.mItems = items
        }

        holder.item = item
        holder.position = actualPosition
    }
}

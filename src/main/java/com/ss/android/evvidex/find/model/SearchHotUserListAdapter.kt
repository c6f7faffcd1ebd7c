/*
 * Binds SiteEntity users into SearchHotUserViewHolder rows built from the hot_author_list_item
 * layout. The adapter holds the follow and medal click actions and passes them, with the page
 * lifecycle, to the holder on every bind. A setter call therefore reaches every row bound after
 * it, and none bound before it.
 */
package com.ss.android.evvidex.find.model

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.find.view.SearchHotUserViewHolder

import platform.http.PageLifecycle
import platform.util.action.Action1

class SearchHotUserListAdapter(private var context: Context, private var pageLifecycle: PageLifecycle, private val pageName: String) : BaseQuickAdapter<SiteEntity, SearchHotUserViewHolder>(R.layout.hot_author_list_item) {

    private var medalClickAction: Action1<String>? = null

    private var followClickAction: Action1<SearchHotUserViewHolder>? = null

    override fun convert(holder: SearchHotUserViewHolder?, item: SiteEntity?) {
        // The adapter creates its rows' holders as SearchHotUserViewHolder, its holder type.
        val viewHolder = holder as SearchHotUserViewHolder?
        bindUser(viewHolder, item)
    }

    fun setFollowClickAction(followClickAction: Action1<SearchHotUserViewHolder>?) {
        this.followClickAction = followClickAction
    }

    fun setMedalClickAction(medalClickAction: Action1<String>?) {
        this.medalClickAction = medalClickAction
    }

    /**
     * A null item skips binding entirely, while a null holder turns each step into a no-op. init
     * runs before the actions and lifecycle are set, and updateWithItem runs last. Its position
     * comes from indexOf, the first equal entry in data.
     */
    protected fun bindUser(holder: SearchHotUserViewHolder?, item: SiteEntity?) {
        if (item == null) return
        holder?.init()
        holder?.setFollowClickAction(followClickAction)
        holder?.setMedalClickAction(medalClickAction)
        holder?.setPageLifecycle(pageLifecycle)
        holder?.updateWithItem(item, data.indexOf(item))
    }

}

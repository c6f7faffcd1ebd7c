package com.ss.android.evvidex.detail.model

import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.fragment.EvviDexFragmentStatePageAdapter
import com.ss.android.evvidex.detail.controller.EventVideoListFragment
import com.ss.android.evvidex.feed.controller.EventVoteFragment
import com.ss.android.evvidex.feed.model.EventInfoModel

open class EventVideoPagerAdapter protected constructor(): EvviDexFragmentStatePageAdapter(null) {

    private lateinit var tabTitles:ArrayList<String>

    private var eventInfo: EventInfoModel? = null

    private lateinit var pageRefer: PageRefer

    private lateinit var listTabTitle: String
    private lateinit var videoTabTitle: String
    private lateinit var voteTabTitle: String

    override fun getPageTitle(position: Int): CharSequence {
        return tabTitles[position]
    }

    /**
     * The tab count follows tabTitles, which must be set before the pager first asks for it.
     */
    override fun getCount(): Int {
        return tabTitles.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position)
    }

    /**
     * Returns null while eventInfo is unset.
     */
    override fun getItem(position: Int): Fragment? {
        val e = eventInfo
        if (e != null) {
            val tabTitle = tabTitles[position]
            // Tabs are matched by title text, and the first matching branch wins, so the three
            // title fields must differ. A title that matches none gets the orderTypeNew list.
            when(tabTitle) {
                listTabTitle -> {
                    return EventVideoListFragment.newInstance(pageRefer, eventInfo!!.tagId, EventVideoListFragment.orderTypeNew)
                }
                videoTabTitle -> {
                    return EventVideoListFragment.newInstance(pageRefer, eventInfo!!.tagId, EventVideoListFragment.orderTypeHot)
                }
                voteTabTitle -> {
                    return EventVoteFragment.newInstance(pageRefer.pageRefer, e.tagId, e.tagName)
                }
                else -> {
                    return EventVideoListFragment.newInstance(pageRefer, e.tagId, EventVideoListFragment.orderTypeNew)
                }
            }
        }
        return null
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
    }
}

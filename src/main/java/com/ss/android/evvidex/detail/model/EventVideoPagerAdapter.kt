/*
 * Supplies the fragments and titles for a tabbed event page, with one tab per entry in tabTitles.
 * getItem matches each title against three fixed page names. The new name and the weekly name open
 * the event's video list, ordered by new and by hot. The vote name opens the vote fragment, and
 * any other title falls back to the new-ordered list. Every fragment is built from eventInfo's
 * tagId, so no fragment is produced when eventInfo is null.
 */
package com.ss.android.evvidex.detail.model

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.fragment.EvviDexFragmentStatePageAdapter
import com.ss.android.evvidex.detail.controller.BaseEventPageFragment
import com.ss.android.evvidex.detail.controller.EventVideoListFragment
import com.ss.android.evvidex.feed.controller.EventVoteFragment
import com.ss.android.evvidex.feed.model.EventInfoModel

open class EventVideoPagerAdapter(fm: FragmentManager, private val pageRefer: PageRefer, private val eventInfo: EventInfoModel?,
                                  private val tabTitles: ArrayList<String>): EvviDexFragmentStatePageAdapter(fm) {

    private val listTabTitle = BaseEventPageFragment.PAGE_NEW_NAME
    private val videoTabTitle = BaseEventPageFragment.PAGE_WEEKLY_NAME
    private val voteTabTitle = BaseEventPageFragment.PAGE_VOTE_NAME

    /**
     * position must fall within tabTitles, because the list is indexed directly.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return tabTitles[position]
    }

    /**
     * The tab count follows tabTitles.
     */
    override fun getCount(): Int {
        return tabTitles.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position)
    }

    /**
     * Returns null without eventInfo.
     */
    override fun getItem(position: Int): Fragment? {
        val e = eventInfo
        if (e != null) {
            val tabTitle = tabTitles[position]
            // when compares the strings by equality, so a title must exactly match a page-name
            // constant to get its page. The order of tabTitles sets the order of the tabs, not
            // which page each title opens.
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

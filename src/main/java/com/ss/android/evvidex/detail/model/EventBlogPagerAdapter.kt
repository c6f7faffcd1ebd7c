/*
 * Supplies one fragment page per tab name for an event's pager, taking the titles and the page
 * count directly from tabList. getItem matches the tab name at the given position against the new,
 * weekly and vote name constants, then builds an event list or vote fragment from eventInfo's tag
 * and type. instantiateItem and setPrimaryItem only delegate to the base adapter.
 */
package com.ss.android.evvidex.detail.model

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.fragment.EvviDexFragmentStatePageAdapter
import com.ss.android.evvidex.detail.controller.BaseEventPageFragment
import com.ss.android.evvidex.detail.controller.EventListFragmentNew
import com.ss.android.evvidex.feed.controller.EventVoteFragment
import com.ss.android.evvidex.feed.model.EventInfoModel

/**
 * One page per name of tabList, under the event page's tab names.
 */
open class EventBlogPagerAdapter(fm: FragmentManager, private val pageRefer: PageRefer, private val eventInfo: EventInfoModel?,
                                 private val tabList: ArrayList<String>) : EvviDexFragmentStatePageAdapter(fm) {
    /**
     * Cached from BaseEventPageFragment so that the when in getItem can compare tab names by
     * string equality.
     */
    private val newTab = BaseEventPageFragment.PAGE_NEW_NAME
    private val weeklyTab = BaseEventPageFragment.PAGE_WEEKLY_NAME
    private val voteTab = BaseEventPageFragment.PAGE_VOTE_NAME

    override fun getPageTitle(position: Int): CharSequence {
        return tabList[position]
    }

    override fun getCount(): Int {
        return tabList.size
    }

    override fun getItem(position: Int): Fragment? {
        // Without eventInfo, no fragment is produced for any tab.
        val eventInfo = eventInfo ?: return null

        val tab = tabList[position]

        return when (tab) {
            newTab -> {
                // The new and weekly tabs both open EventListFragmentNew and differ only in the
                // "new" or "weekly" argument.
                EventListFragmentNew.newInstance(pageRefer, eventInfo.tagId, eventInfo.tagName,
                        "new", eventInfo.eventType)
            }
            weeklyTab -> {
                EventListFragmentNew.newInstance(pageRefer, eventInfo.tagId, eventInfo.tagName,
                        "weekly", eventInfo.eventType)
            }
            voteTab -> {
                // The vote page takes the inner pageRefer value and no event type, unlike the list
                // pages.
                EventVoteFragment.newInstance(pageRefer.pageRefer, eventInfo.tagId, eventInfo.tagName)
            }
            else -> {
                // Any tab name that matches none of the constants falls back to the same page as
                // the new tab.
                EventListFragmentNew.newInstance(pageRefer, eventInfo.tagId, eventInfo.tagName,
                        "new", eventInfo.eventType)
            }
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
    }
}

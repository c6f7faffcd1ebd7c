/*
 * Supplies the search result pager with one page per tab. setTabList replaces the tab list and
 * notifies the pager, getCount and getPageTitle read that list, and getItem picks a fragment class
 * from the tab's type string. Every created fragment receives the PageRefer given to the
 * constructor.
 */
package com.ss.android.evvidex.find.model

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.fragment.EvviDexFragmentStatePageAdapter
import com.ss.android.evvidex.common.view.tablayout.TabModel
import com.ss.android.evvidex.find.controller.SearchAllListFragment
import com.ss.android.evvidex.find.controller.SearchCourseListFragment
import com.ss.android.evvidex.find.controller.SearchImageListFragment
import com.ss.android.evvidex.find.controller.SearchTagListFragment
import com.ss.android.evvidex.find.controller.SearchUserListFragment

class SearchResultPagerAdapter(fm: FragmentManager, private val pageRefer: PageRefer) : EvviDexFragmentStatePageAdapter(fm) {
    private val tabList = ArrayList<TabModel>()

    /**
     * The tabs are copied into the adapter's own list, so later edits to the caller's list have no
     * effect until setTabList is called again.
     */
    fun setTabList(newTabList: ArrayList<TabModel>) {
        tabList.clear()
        tabList.addAll(newTabList)
        notifyDataSetChanged()
    }

    override fun getPageTitle(position: Int): CharSequence {
        return tabList[position].name
    }

    override fun getCount() = tabList.size

    override fun getItem(position: Int): Fragment? {
        val tab = tabList[position]
        // Matching is exact on the type string. "video" and any unknown type both fall back to the
        // image list fragment, and "course" is accepted with or without one trailing space.
        return when (tab.type) {
            "image" -> SearchImageListFragment.newInstance(pageRefer)
            "user" -> SearchUserListFragment.newInstance(pageRefer)
            "tag" -> SearchTagListFragment.newInstance(pageRefer)
            "video" -> SearchImageListFragment.newInstance(pageRefer)
            "all" -> SearchAllListFragment.newInstance(pageRefer)
            "course", "course " -> SearchCourseListFragment.newInstance(pageRefer)
            else -> SearchImageListFragment.newInstance(pageRefer)
        }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)

    }
}

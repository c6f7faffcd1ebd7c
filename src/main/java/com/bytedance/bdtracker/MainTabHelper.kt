/*
 * Maps bottom-tab positions to tab names and back, finds a home sub-tab by name or type, builds
 * the default search tabs, and picks the default page from the stored main-page setting. Position
 * lookups read only the four-entry table without "publish", so their positions skip that tab.
 */
package com.bytedance.bdtracker

import android.util.SparseArray
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.view.tablayout.TabModel
import com.ss.android.evvidex.main.model.HomeTabModel

object MainTabHelper {
    /**
     * Keys equal positions 0 to 3, so a key lookup also works as an index lookup.
     */
    private val mainTabNames: SparseArray<String> = SparseArray<String>()
        .apply {
            append(0, "home")
            append(1, "find")
            append(2, "message")
            append(3, "mine")
        }

    /**
     * Same order with "publish" inserted at 2, shifting "message" and "mine" up by one.
     */
    private val mainTabNamesWithPublish: SparseArray<String> = SparseArray<String>()
        .apply {
            append(0, "home")
            append(1, "find")
            append(2, "publish")
            append(3, "message")
            append(4, "mine")
        }

    //获取所有主容器标签
    fun getTabNamesWithPublish(): SparseArray<String> {
        return mainTabNamesWithPublish
    }

    //获取容器标签信息
    @JvmStatic
    fun getTabNameByPosition(position: Int): String {
        // Any position at or past the size falls back to "home"; for example, 4 returns "home".
        return if (position < mainTabNames.size()) {
            mainTabNames[position]
        } else {
            "home"
        }
    }

    //获取容器位置信息
    @JvmStatic
    fun getTabPositionByName(tabName: String): Int {
        // An unknown name returns 0, the same as "home"; for example, "mine" returns 3.
        for (position in 0 until mainTabNames.size()) {
            if (tabName == mainTabNames[mainTabNames.keyAt(position)]) {
                return position
            }
        }
        return 0
    }

    //寻找位置
    @JvmStatic
    fun findHomeTabPosition(pTabNameOrTabType: String?, list: ArrayList<HomeTabModel>?): Int {
        if (list == null) {
            return -1
        }
        if (list.isNotEmpty()) {
            // A match on name comes before one on type, and the result is -1 when neither matches
            // or the list is null or empty.
            val tabIndex = list.indexOfFirst { pTabNameOrTabType == it.name }
            return if (tabIndex == -1) {
                list.indexOfFirst { pTabNameOrTabType == it.type }
            } else {
                tabIndex
            }
        }
        return -1
    }

    @JvmStatic
    fun createDefaultTabModels(): ArrayList<TabModel> {
        // Each call builds a new list, so callers may change it.
        val searchTabList = ArrayList<TabModel>()
        searchTabList.add(TabModel().apply {
            type = "all"
            name = "综合"
        })
        searchTabList.add(TabModel().apply {
            type = "tag"
            name = "圈子"
        })
        searchTabList.add(TabModel().apply {
            type = "image"
            name = "图片"
        })
        searchTabList.add(TabModel().apply {
            type = "course "
            name = "教程"
        })
        searchTabList.add(TabModel().apply {
            type = "user"
            name = "用户"
        })
        return searchTabList
    }

    // Passes the main tab name and home sub tab for the configured default page
    @JvmStatic
    fun dispatchDefaultPage(callback: (String, String) -> Unit) {
        var mainTabName = "film"
        val homeSubTab: String
        // If the setting's tab is not "film", the callback gets ("home", "recommend").
        if (getTabNameByPosition(AppSettingManager.instance().defaultMainPage) == "film") {
            homeSubTab = ""
        } else {
            mainTabName = "home"
            homeSubTab = "recommend"
        }
        callback(mainTabName, homeSubTab)
    }

}

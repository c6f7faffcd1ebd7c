/*
 * Joins publish-page tab names into one string with the "*#06" separator and splits them back,
 * keeping only the names isKnownTab accepts.
 */
package com.bytedance.bdtracker

/**
 * 发布页 Tab 处理工具。
 */
object PublishTabUtils {
    private const val TAB_NAME_SEPR = "*#06"

    private val defaultTabs = arrayListOf("takePhoto", "album", "dynamicFilter")

    @JvmStatic
    fun joinTabNames(tabNames: ArrayList<String>?): String {
        if (tabNames == null || tabNames.isEmpty()) return ""

        val query = StringBuilder()

        for (tabName in tabNames) {
            if (isKnownTab(tabName)) {
                query.append(tabName)
                query.append(TAB_NAME_SEPR)
            }
        }
        // Trims the separator after the last kept name; example: album, foo, history joins to
        // album*#06history, and with no known names the result is empty.
        if (query.length > TAB_NAME_SEPR.length) {
            query.delete(query.length - TAB_NAME_SEPR.length, query.length)
        }
        return query.toString()
    }

    /**
     * The tabs of a string that joinTabNames made, known names only; the default tabs when none.
     */
    @JvmStatic
    fun splitTabNames(joined: String?): ArrayList<String> {
        val tabs = joined.orEmpty().split(TAB_NAME_SEPR).filterTo(ArrayList()) { isKnownTab(it) }
        // Returns a copy of defaultTabs, so callers may change it without altering the defaults;
        // an empty input splits to one empty string, which is filtered out.
        return if (tabs.isEmpty()) ArrayList(defaultTabs) else tabs
    }

    @JvmStatic
    fun isKnownTab(tab:String):Boolean {
        return tab == "album" ||
                tab == "dynamicFilter" ||
                tab == "history" ||
                tab == "takePhoto" ||
                tab == "watercolor" ||
                tab == "musicPost"
    }
}

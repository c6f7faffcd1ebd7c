package com.bytedance.bdtracker

/**
 * 发布页 Tab 处理工具。
 */
object PublishTabUtils {
    /**
     * Separator placed between tab names in the joined string.
     */
    private const val TAB_NAME_SEPR = "*#06"

    private val defaultTabs = arrayListOf("takePhoto", "album", "dynamicFilter")

    @JvmStatic
    fun joinTabNames(tabNames: ArrayList<String>?): String {
        // Unknown names are dropped. For example, ["album", "x", "takePhoto"] becomes
        // "album*#06takePhoto", and a list with no known tab yields "".
        if (tabNames == null || tabNames.isEmpty()) return ""

        val query = StringBuilder()

        for (tabName in tabNames) {
            if (isKnownTab(tabName)) {
                query.append(tabName)
                query.append(TAB_NAME_SEPR)
            }
        }
        // Trims the trailing separator left by the last appended name.
        if (query.length > TAB_NAME_SEPR.length) {
            query.delete(query.length - TAB_NAME_SEPR.length, query.length)
        }
        return query.toString()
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

/*
 * Reports how long a page stayed on screen as a "stay_page" event. stayPageFragment reads the page
 * name from a PageRefer and computes the elapsed time since the enter timestamp. It adds a page id
 * when the fragment also implements PageIdProvider, then hands off to stayPage. stayPage discards
 * out-of-range durations and sends the JSON through logV3.
 */
package com.ss.android.evvidex.common.applog

import android.text.TextUtils
import com.bytedance.bdtracker.PageIdProvider
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.util.DateTimeUtils
import org.json.JSONException
import org.json.JSONObject

object StayPageLogHelper : BaseLogHelper() {
    fun stayPageFragment(fragment: PageRefer,
                         enterTimestamp: Long,
                         enterFrom: String,
                         referContentId: String = "") {
        // Delegates with an empty tag name, so no tag_name is sent.
        stayPageFragment(fragment, enterTimestamp, enterFrom, referContentId, "")
    }

    fun stayPageFragment(fragment: PageRefer,
                         enterTimestamp: Long,
                         enterFrom: String,
                         referContentId: String = "",
                         tagName: String = ""){
        val pageName = fragment.getPageName()

        // A page without a name, or an enter timestamp of 0, produces no event.
        if (TextUtils.isEmpty(pageName) || enterTimestamp == 0L) {
            return
        }

        val stayTime = System.currentTimeMillis() - enterTimestamp
        // Only fragments that implement PageIdProvider get a page_id; others pass "", which
        // stayPage omits.
        if (fragment is PageIdProvider) {
            val pageId = (fragment as PageIdProvider).pageId
            stayPage(enterTimestamp, stayTime, pageName, enterFrom, pageId, referContentId, tagName)
        } else {
            stayPage(enterTimestamp, stayTime, pageName, enterFrom, "", referContentId, tagName)
        }
    }

    fun stayPage(enterTime: Long,
                 stayTime: Long,
                 currentPage: String,
                 enterFrom: String,
                 pageId: String = "",
                 fromContentId: String = "",
                 tagName: String = "") {
        // Stays under 2 s or over one hour (3,600,000 ms) are dropped, as is an unnamed page.
        // Example: 1,500 ms is dropped, while 5,000 ms is logged.
        if (stayTime < 2000 || stayTime > 3600000 || TextUtils.isEmpty(currentPage)) {
            return
        }

        val data = JSONObject()
        try {
            // enter_time is sent as a string formatted by DateTimeUtils.DEFAULT, not as raw
            // milliseconds.
            data.put("enter_time", DateTimeUtils.DEFAULT.format(enterTime))
            // Integer division truncates, so 65,999 ms becomes 65 seconds.
            data.put("stay_time", stayTime / 1000)
            data.put("enter_from", enterFrom)
            data.put("current_page", currentPage)
            if (!TextUtils.isEmpty(tagName)) {
                data.put("tag_name", tagName)
            }
            if (!TextUtils.isEmpty(pageId)) {
                data.put("page_id", pageId)
            }
            if (!TextUtils.isEmpty(fromContentId)) {
                data.put("content_id", fromContentId)
            }
        } catch (e: JSONException) {
        }

        logV3("stay_page", data)
    }
}

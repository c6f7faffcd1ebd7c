package com.ss.android.evvidex.common.applog

import com.bytedance.bdtracker.StatusCallback
import com.ss.android.evvidex.common.app.PageRefer
import org.json.JSONException
import org.json.JSONObject

/**
 * Logs the tabs of the main page: which tab is chosen and from where, and how long each tab
 * stays on screen (a stay ends when the tab changes or the page pauses).
 */
class MainActivityLogHelper : BaseLogHelper() {

    private var currentFragment: StatusCallback? = null
    private var enterTime = 0L

    fun onResume() {
        enterTime = System.currentTimeMillis()
    }

    fun onPause() {
        logStay()
        enterTime = 0L
    }

    fun chooseAction(fragment: StatusCallback, from: String?) {
        if (fragment === currentFragment) {
            return
        }
        logStay()
        currentFragment = fragment
        enterTime = System.currentTimeMillis()
        val params = JSONObject()
        try {
            params.put("tab_name", (fragment as? PageRefer)?.pageName ?: fragment.javaClass.simpleName)
            params.put("enter_from", from ?: "")
        } catch (e: JSONException) {
        }
        logV3("enter_tab", params)
    }

    private fun logStay() {
        val refer = currentFragment as? PageRefer ?: return
        if (enterTime != 0L) {
            StayPageLogHelper.stayPageFragment(refer, enterTime, refer.pageRefer)
        }
    }
}

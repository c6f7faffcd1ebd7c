/*
 * Builds the event video detail page as a BaseEventPageFragment subclass. The base class asks it
 * for one tab delegate per tab, and each delegate hosts an EventVideoListFragment. The companion
 * factory packs the referrer, the serialized event info and a flag for the info dialog into the
 * fragment's arguments.
 */
package com.ss.android.evvidex.detail.controller

import android.os.Bundle
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.view.PagerSlidingTabStrip
import com.ss.android.evvidex.common.view.fragment.TabFragmentDelegate
import com.ss.android.evvidex.feed.model.EventInfoModel

@PageName("page_event_video_details")
class EventVideoPageFragment : BaseEventPageFragment() {
    override fun createTabDelegate(tabId: String, tabName: String, pageRefer: PageRefer, eventId: String, eventName: String, orderType: String, eventType: String): TabFragmentDelegate {
        val tab = PagerSlidingTabStrip.Tab(tabId, tabName)
        // Each list fragment gets its own bundle: the one built from pageRefer, plus the event id
        // and that tab's order type.
        val args = newBundle(pageRefer).apply {
            putString("event_id", eventId)
            putString("order_type", orderType)
        }
        return TabFragmentDelegate(tab, EventVideoListFragment::class.java, args)
    }

    companion object {
        @JvmStatic
        @JvmOverloads fun newInstance(refer: String, eventInfo: EventInfoModel, openInfoDialog: Boolean = false): EventVideoPageFragment {
            val args = Bundle().apply {
                putString("referer", refer)
                putSerializable("event_info", eventInfo)
                putBoolean("arg_open_info_dialog", openInfoDialog)
            }
            val fragment = EventVideoPageFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Event page for non-video events, supplying the tab content. Each tab delegate wraps an
 * EventListFragmentNew whose arguments carry the page refer plus the event id, name, order type
 * and event type. newInstance stores the referer, the event info and the info-dialog flag as
 * fragment arguments under fixed keys.
 */
package com.ss.android.evvidex.detail.controller

import android.os.Bundle
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.view.PagerSlidingTabStrip
import com.ss.android.evvidex.common.view.fragment.TabFragmentDelegate
import com.ss.android.evvidex.feed.model.EventInfoModel

/**
 * 活动详情页
 */
@PageName("page_event_details")
class EventBlogPageFragment : BaseEventPageFragment() {
    override fun createTabDelegate(tabId: String, tabName: String, pageRefer: PageRefer,
                                   eventId: String, eventName: String, orderType: String, eventType: String): TabFragmentDelegate {
        val tab = PagerSlidingTabStrip.Tab(tabId, tabName)
        // The bundle starts from newBundle(pageRefer), and the event fields are added on top so
        // each tab list knows which event and ordering to show.
        val eventArgs = newBundle(pageRefer)
        eventArgs.putString("event_id", eventId)
        eventArgs.putString("event_name", eventName)
        eventArgs.putString("order_type", orderType)
        eventArgs.putString("event_type", eventType)
        return TabFragmentDelegate(tab, EventListFragmentNew::class.java, eventArgs)
    }

    companion object {
        @JvmStatic
        fun newInstance(refer: String, eventInfo: EventInfoModel, isOpenInfoDialog: Boolean): EventBlogPageFragment {
            val instance = EventBlogPageFragment()
            val bundle = Bundle()
            bundle.putString("referer", refer)
            // The event info goes in through putSerializable, so it travels in the arguments as a
            // Serializable.
            bundle.putSerializable("event_info", eventInfo)
            bundle.putBoolean("arg_open_info_dialog", isOpenInfoDialog)
            instance.arguments = bundle
            return instance
        }
    }
}

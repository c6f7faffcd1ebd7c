/*
 * Shows an event's vote web page in a tab. newInstance stores the referer, event id and event name
 * as arguments. Once the view exists, the id is formatted into the vote URL and loaded in the
 * layout's web view. firstLoad does nothing, so the page loads once each time the view is created.
 */
package com.ss.android.evvidex.feed.controller

import android.os.Bundle
import android.view.View
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.base.BaseWebView
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.http.Urls

/**
 * The vote tab of an event page: the event's vote web page (Urls.TC_EVENT_VOTE_WEB_URL).
 */
@PageName("tab_event_vote")
class EventVoteFragment : BaseFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_event_vote

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing id becomes empty, so the URL is still built, just without an id in it.
        val eventId = arguments?.getString("event_id") ?: ""
        view.findViewById<BaseWebView>(R.id.event_vote_webview)
            ?.loadUrl(String.format(Urls.TC_EVENT_VOTE_WEB_URL, eventId))
    }

    override fun firstLoad() {
    }

    companion object {
        @JvmStatic
        fun newInstance(referer: String, eventId: String, eventName: String): EventVoteFragment {
            val fragment = EventVoteFragment()
            fragment.arguments = Bundle().apply {
                putString("referer", referer)
                putString("event_id", eventId)
                putString("event_name", eventName)
            }
            return fragment
        }
    }
}

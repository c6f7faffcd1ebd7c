/*
 * Paged list of photography contest events built on BaseRecyclerListFragment. fetchData requests
 * one page of events and hands the result to handleSuccess, and handleResult is called at the end
 * of every request, whether it succeeded or failed. Clicking an item's child view opens that
 * event's page and logs a recommend action. onViewCreated starts loading through firstLoad, and
 * reLoad repeats the load without the refresh flag.
 */
package com.ss.android.evvidex.find.controller

import com.chad.library.adapter.base.BaseViewHolder
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.bdtracker.EventApi
import com.bytedance.bdtracker.HotCircleLoadMoreView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.find.model.EventModel
import com.ss.android.evvidex.find.model.EventResultModel
import com.ss.android.evvidex.find.model.PhotographyContestAdapter
import com.ss.android.evvidex.mine.controller.BaseRecyclerListFragment
import kotlin.jvm.JvmStatic
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.IResult

/**
 * 摄影比赛
 */
@PageName("page_photography_competition_list")
class PhotographyContestFragment : BaseRecyclerListFragment<EventModel, BaseViewHolder, PhotographyContestAdapter>(){

    override fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    override fun createAdapter(): PhotographyContestAdapter {
        val adapter: PhotographyContestAdapter = PhotographyContestAdapter(this, R.layout.widget_feed_event_item_view)
        adapter.setOnItemChildClickListener { _, _, position ->
            val activity = activity ?: return@setOnItemChildClickListener
            // getItem can give null for the position, in which case the click does nothing.
            val event = mAdapter.getItem(position)
            event?.let {
                EventModel.openPage(it, activity, pageName)
                // The position is made 1-based for the log, so the first item is reported as 1.
                LogFacade.recommendInsertAction(it.tagId,
                        pageName, "", "into", position + 1)
            }
        }

        return adapter
    }

    override fun reLoad(topPostId: String, position: String) {
       loadData(false)
    }

    override fun firstLoad() {
        loadData(true)
    }

    override fun fetchData(pager: Pager, isRefresh: Boolean) {
        // The API page is pager.page + 1, so pager.page 0 requests page 1, and each page asks for
        // up to 15 events.
        EventApi.getEvents(pager.page + 1, 15, object : JsonResponseHandler<EventResultModel>() {
            override fun lifecycle(): PageLifecycle? {
                return fragment
            }

            override fun success(data: EventResultModel) {
                onResultLoaded(data)
            }

            // Alias for the outer fragment so that the handler's methods can reach its members.
            private val fragment: PhotographyContestFragment
                get() = this@PhotographyContestFragment

            private fun onResultLoaded(data: EventResultModel) {
                // Only the event list and the more flag come from the response; the 0 and true
                // arguments are the same for every page.
                fragment.handleSuccess(isRefresh, 0, data.eventList, true,
                        data.more)
            }

            override fun end(iResult: IResult) {
                super.end(iResult)
                // Runs after super.end, so the fragment sees every result, including failures.
                fragment.handleResult(iResult)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firstLoad()
    }


    companion object {
        @JvmStatic
        fun newInstance(pageRefer:PageRefer): PhotographyContestFragment {
            val fragment = PhotographyContestFragment()
            // The arguments carry the referring page's data built by newBundle.
            val bundle = newBundle(pageRefer)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun createLoadMoreView(): HotCircleLoadMoreView {
        return HotCircleLoadMoreView()
    }

}

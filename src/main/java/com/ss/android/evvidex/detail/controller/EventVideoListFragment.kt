/*
 * Shows the videos of one event, in one sort order, as a two-column grid with pull-to-refresh and
 * load-more paging. newInstance stores the event id and order type as arguments, onCreate reads
 * them back, onCreateView binds and wires the views, and firstLoad starts the first refresh.
 * Pull-to-refresh, firstLoad and the adapter's load-more callback all go through loadVideos.
 * loadVideos shares the pager, the last refresh time and the adapter's autoPlay flag, which blocks
 * new requests while one is still running. A non-empty result either replaces the list and resets
 * the pager, or appends to the list and moves the pager forward.
 */
package com.ss.android.evvidex.detail.controller

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.bdtracker.VideoListApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.DecorationDividerItem
import com.ss.android.evvidex.common.view.HeaderScrollHelper
import com.ss.android.evvidex.detail.model.EventVideoListAdapter
import com.ss.android.evvidex.detail.model.VideoListResultModel
import com.ss.android.evvidex.detail.view.EventVideoViewHolder
import kotlin.jvm.JvmStatic
import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action1

class EventVideoListFragment: BaseFragment(), HeaderScrollHelper.ScrollableContainer {

    /**
     * Assigned in onCreate from the arguments, so reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var eventId : String
    lateinit var orderType : String

    private lateinit var freshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var listAdapter : EventVideoListAdapter
    /**
     * Starts at 0, so the first refresh always passes the 2-second check in loadVideos.
     */
    private var lastRefreshTime: Long = 0
    /**
     * Holds the paging position; it is reset on a refresh and moved forward on a load-more, each
     * time with the response's beforeTimestamp, and only when that response has videos.
     */
    private val pager : Pager = Pager()

    override fun getLayoutResId(): Int {
        return R.layout.common_recyclerview_refresh
    }

    private fun bindViews(view: View) {
        // bindViews must run before setupViews, which uses freshLayout and recyclerView.
        freshLayout = view.findViewByIdCompat(R.id.common_freshlayout) as SwipeRefreshLayout
        freshLayout.setBackgroundResource(R.color.baise_2)
        recyclerView = view.findViewByIdCompat(R.id.common_recyclerview) as RecyclerView
        recyclerView.layoutManager = GridLayoutManager(activity, 2)
        recyclerView.addItemDecoration(DecorationDividerItem(activity, 0, R.drawable.shape_divider_baise2))
        recyclerView.addItemDecoration(DecorationDividerItem(activity, 1, R.drawable.shape_divider_baise2))
        recyclerView.itemAnimator = DefaultItemAnimator()
    }

    companion object {
        /**
         * Also the default when the order_type argument is missing; getPageName maps both values
         * to a page name.
         */
        val orderTypeNew = "new"
        val orderTypeHot = "daily"

        private val keyEventId = "event_id"
        private val keyOrderType = "order_type"

        @JvmStatic
        fun newInstance(pageRefer: PageRefer, eventId: String, orderType: String): EventVideoListFragment {
            val fragment = EventVideoListFragment()
            val bundle = newBundle(pageRefer)
            bundle.putString(keyEventId, eventId)
            bundle.putString(keyOrderType, orderType)
            fragment.arguments = bundle
            return fragment;
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The event id must be present; if it is missing, the !! throws when the fragment is
        // created.
        eventId = arguments!!.getString(keyEventId)!!
        orderType = arguments!!.getString(keyOrderType, orderTypeNew)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        bindViews(view)
        setupViews()
        return view
    }

    fun setupViews() {
        freshLayout.setProgressViewOffset(false, 0, 300)
        freshLayout.setColorSchemeResources(R.color.theme_1)
        // When offline, the spinner is stopped at once and no request is sent.
        freshLayout.setOnRefreshListener {
            if (!Utils.isConnected(activity)) {
                freshLayout.isRefreshing = false
            } else {
                refreshVideos()
            }
        }

        listAdapter = EventVideoListAdapter(this)
        listAdapter.addLoadMoreView(activity?.let { LoadMoreView(it) })
        listAdapter.loadMoreAction = Action1<String> {
            // Load-more does nothing while the list is empty, so only a refresh can fill the first
            // page.
            if (listAdapter.items.size == 0) {
                return@Action1
            }
            loadVideos(true, eventId);
        }

        listAdapter.itemClickAction = (Action1<BaseViewHolder<VideoCard>> {
            // Holders without an item are ignored; otherwise the detail page opens and the click
            // is logged with the page name, event id, video id and author site id.
            val data = it.item ?: return@Action1
            val intent = VideoDetailActivity.transToDetail(this, data.vid, data.ttVideoId, data, 0L, false, false)
            intent.setClass(activity, VideoDetailActivity::class.java)
            activity?.startActivity(intent)
            LogFacade.pinterestContentClickAction(pageName, eventId, data.vid, "video", data.author?.siteId.toString())
        });

        recyclerView.adapter = listAdapter

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun firstLoad() {
        refreshVideos()
    }

    /**
     * Loads from the start; used by pull-to-refresh and firstLoad.
     */
    fun refreshVideos() {
        loadVideos(false, eventId)
    }

    /**
     * Both the throttle and the in-flight guard return early without a request; only the throttle
     * also clears the spinner.
     */
    private fun loadVideos(loadMore: Boolean, targetId: String) {

        // A request is still running
        if (listAdapter.autoPlay) {
            return
        }
        // Refreshes within 2 seconds of the previous one are ignored
        if ((lastRefreshTime >= 0) && (!loadMore)) {
            // Example: last refresh at 10,000 ms and a new one at 11,500 gives 1,500 < 2000, so it
            // is dropped; at 12,100 it passes and 12,100 is stored. Load-more is never throttled.
            if (System.currentTimeMillis() - lastRefreshTime >= 2000) {
                lastRefreshTime = System.currentTimeMillis()
            } else {
                freshLayout.isRefreshing = false
                return
            }
        }
        // Load-more is always logged; a refresh is logged only when pager.page is at least 1.
        if (loadMore)
            LogFacade.pinterest("loadmore", pager.page.toString(), eventId, pageName, mReferer);
        else if (pager.page >= 1)
            LogFacade.pinterest("refresh", pager.page.toString(), eventId, pageName, mReferer);

        // Set before the request and cleared in end, so every call in between returns at the first
        // check.
        listAdapter.autoPlay = (true)
        VideoListApi.getVideoEventList(pager, "", targetId, orderType, object : JsonResponseHandler<VideoListResultModel>() {
            override fun lifecycle(): PageLifecycle? {
                return this@EventVideoListFragment
            }

            override fun success(data: VideoListResultModel) {
                // Updated from data.more even when the returned list is empty.
                listAdapter.setNoMoreData(!data.more)
                // An empty list leaves the items and the pager unchanged, even on a refresh.
                if (data.videoList.size > 0) {
                    if (loadMore) {
                        pager.next(data.beforeTimestamp)
                    } else {
                        pager.reset(data.beforeTimestamp)
                        // On a refresh the old items are removed before the new page is added.
                        listAdapter.items.clear()
                    }
                    listAdapter.items.addAll(data.videoList)
                    listAdapter.notifyDataSetChanged()
                }
            }

            override fun failed(result: FailedResult) {
                // Items and pager stay as they were after a failure.
                listAdapter.isError = true
            }

            override fun end(result: IResult) {
                // Clearing autoPlay here lets loadVideos run again.
                freshLayout.isRefreshing = false
                listAdapter.autoPlay = false
            }
        })
    }

    /**
     * Gives HeaderScrollHelper the grid as the view whose scrolling it tracks.
     */
    override fun getScrollableView(): View {
        return recyclerView
    }

    override fun getPageName(): String {
        if (TextUtils.equals(orderTypeNew, orderType)) {
            return "tab_event_video_new"
        } else if (TextUtils.equals(orderTypeHot, orderType)) {
            return "tab_event_video_hot"
        } else {
            return super.getPageName()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Shows recommended video cards, all loaded through loadList. A pull to refresh or firstLoad
 * replaces the items and resets the pager, while the adapter's load-more callback appends items
 * and advances the pager. The loading flag, cleared in end together with the refresh spinner,
 * allows only one request at a time.
 */
package com.ss.android.evvidex.video.controller

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.bdtracker.RecommendFeedResponseHandler
import com.bytedance.bdtracker.VideoApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.detail.controller.VideoDetailActivity
import com.ss.android.evvidex.video.model.VideoRcmdListAdapter
import com.ss.android.evvidex.video.model.VideoRcmdListResultModel
import platform.http.PageLifecycle
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action1
import platform.util.action.Action2

/**
 * The recommended videos tab: a list of video cards that refreshes on pull and loads the next
 * page at its end; a card's bar opens the video's detail page.
 */
@PageName("tab_video_recommend")
class VideoRcmdFragment : BaseFragment() {

    private lateinit var freshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: VideoRcmdListAdapter
    private val pager = Pager()
    /**
     * This flag is set for the span of one request, and end clears it.
     */
    private var loading = false

    override fun getLayoutResId(): Int = R.layout.fragment_video_rcmd

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        freshLayout = view.findViewById(R.id.freshlayout)
        recyclerView = view.findViewById(R.id.feed_recyclerview)
        adapter = VideoRcmdListAdapter(this, requireContext(), pageName)
        adapter.setBottomClickAction(Action2 { card: VideoCard, _: Int -> openDetail(card) })
        adapter.loadMoreAction = Action1 { loadList(true) }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        freshLayout.setOnRefreshListener { loadList(false) }
    }

    override fun firstLoad() {
        loadList(false)
    }

    private fun openDetail(card: VideoCard) {
        val activity = activity ?: return
        val intent = VideoDetailActivity.createIntent(this, card.vid, card.ttVideoId, card, 0L, false, true)
        intent.setClass(activity, VideoDetailActivity::class.java)
        startActivity(intent)
    }

    private fun loadList(loadMore: Boolean) {
        // A pull that arrives while a load-more runs is dropped; the running request's end still
        // stops the spinner.
        if (loading) return
        loading = true
        VideoApi.fetchRecommendList(pager, loadMore, adapter.getLastVideoId(),
            object : RecommendFeedResponseHandler<VideoRcmdListResultModel>() {
                override fun success(result: VideoRcmdListResultModel) {
                    // There is no more data when the page is empty or more is false; for example,
                    // 10 cards with more=false still end paging.
                    adapter.setNoMoreData(result.feedList.isEmpty() || !result.more)
                    if (loadMore) {
                        // A load-more advances the pager from the answer's timestamp, while a
                        // refresh resets the pager to that timestamp and replaces the items.
                        pager.next(result.beforeTimestamp)
                        adapter.addItems(result.feedList)
                    } else {
                        pager.reset(result.beforeTimestamp)
                        adapter.setItems(result.feedList)
                    }
                    // The whole list is redrawn, for appends as well as for refreshes.
                    adapter.notifyDataSetChanged()
                }

                override fun lifecycle(): PageLifecycle? = this@VideoRcmdFragment

                override fun end(result: IResult) {
                    loading = false
                    freshLayout.isRefreshing = false
                }

                override fun failed(r: FailedResult) {
                    // Only the error state is shown here; the flag and the spinner are cleared in
                    // end.
                    adapter.setError(true)
                }
            })
    }
}

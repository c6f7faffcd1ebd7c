/*
 * Shows a two-column staggered feed of video cards fetched page by page from the new-film
 * recommend endpoint, with pull-to-refresh and load-more. loadData is the single path for both
 * cases: a refresh builds a fresh Pager and replaces the adapter data, while load-more advances
 * the pager and appends. The loading flag, cleared only in the handler's end callback, keeps
 * requests from overlapping. EventBus events, registered in onCreate and unregistered in
 * onDestroy, keep the list in sync with deletions, like changes, upload progress and newly
 * published items. Taps collect the list's new-film cards and open the flow activity at the tapped
 * card.
 */
package com.ss.android.evvidex.feed.beat

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.FeedItem
import com.bytedance.bdtracker.PostDeleteEvent
import com.bytedance.bdtracker.VideoActionController
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.comment.eventbus.PhotoUpLoadProgressEvent
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.applog.ShareLogHelper
import com.ss.android.evvidex.common.base.recycler.TcLoadMoreView
import com.ss.android.evvidex.common.eventbus.CreatePicBlogEvent
import com.ss.android.evvidex.common.eventbus.VideoLikeEvent
import com.ss.android.evvidex.common.fragment.BaseHomeFragment
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.detail.model.VideoListResultModel
import com.ss.android.evvidex.feed.model.PostListStaggeredAdapter
import com.ss.android.evvidex.feed.view.PhotoUploadStateView
import com.ss.android.evvidex.main.controller.MainActivity
import com.ss.android.evvidex.publish.beat.flow.BeatVideoFlowActivity
import de.greenrobot.event.EventBus
import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult

@PageName("tab_home_beatvideo")
class BeatFilmRecommendFragment : BaseHomeFragment() {
    /**
     * Set at the start of loadData and cleared only in the response handler's end, so a refresh or
     * load-more requested while a request is in flight is dropped, not queued.
     */
    private var loading = false

    private lateinit var videoListView: RecyclerView
    private lateinit var freshLayout: SwipeRefreshLayout
    private lateinit var uploadStateView: PhotoUploadStateView

    /**
     * Lazy, so it is built on first use in setupViews, after the later-declared lifecycleHelper
     * has been initialized; that is why it can safely take lifecycleHelper as its share helper.
     */
    private val adapter: PostListStaggeredAdapter by lazy {
        PostListStaggeredAdapter(this, pageName, ArrayList<FeedItem>()).apply {
            this.shareHelper = lifecycleHelper
        }
    }

    /**
     * Replaced with a new Pager on every non-load-more call, so a refresh always restarts paging
     * from the pager's initial state.
     */
    private var pager = Pager()
    private val lifecycleHelper = VideoActionController()

    /**
     * The first load goes through the refresh path, so it shows the loading state while the list
     * is still empty.
     */
    override fun firstLoad() {
        loadData(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The onEventMainThread methods below receive events only between this registration and
        // the unregister call in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun initializeView(view: View, savedInstanceState: Bundle?) {
        super.initializeView(view, savedInstanceState)
        videoListView = view.findViewById(R.id.recycler_view)
        freshLayout = view.findViewById(R.id.refreshlayout)
        uploadStateView = view.findViewById(R.id.photoUploadStateView)

        setupViews()
        setupHelper()
    }

    private fun setupHelper() {
        lifecycleHelper.lifecycle = this
        val activity = activity
        // The container layout is only assigned when the host is a MainActivity; under any other
        // host it is left untouched.
        if (activity != null && activity is MainActivity) {
            lifecycleHelper.containerLayout = activity.findViewById<RelativeLayout>(R.id.root_view)
        }
        // Cards of type "new_film" use the beat-video logging call for common social channels and
        // the plain video call otherwise. For the one other named channel, only new-film cards log
        // a share result, and every other channel or type logs nothing.
        lifecycleHelper.shareCallback = { videoCard, socialShareChannel, isSucceed, result ->
            if (ShareUtils.isCommonSocialShare(socialShareChannel)) {
                if (videoCard.type == "new_film") {
                    ShareLogHelper.clickShareActionForBeatVideo(pageName, socialShareChannel, videoCard.vid)
                } else {
                    ShareLogHelper.clickShareActionForVideo(videoCard.vid, socialShareChannel, pageName)
                }
            } else if (socialShareChannel == "douyin" && videoCard.type == "new_film") {
                ShareLogHelper.shareResult(isSucceed, "douyin", "beatvideo", result)
            }
        }
    }

    private fun setupViews() {

        val resources = EvviDexApplication.instance().getResources()
        val dimensionPixelOffset = resources.getDimensionPixelOffset(R.dimen.home_header_height)

        // The spinner travels from just below the home header down by fresh_end_height more. For
        // example, a 100px header and a 64px end height give a range of 100 to 164px.
        freshLayout.setProgressViewOffset(false, dimensionPixelOffset,
                dimensionPixelOffset + resources.getDimensionPixelOffset(R.dimen.fresh_end_height))
        freshLayout.setColorSchemeResources(R.color.theme_1)
        freshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // With no connection, the spinner is stopped at once and no request is made.
            if (!Utils.isConnected(activity)) {
                freshLayout!!.isRefreshing = false
                return@OnRefreshListener
            }
            loadData(false)
        })

        videoListView.setHasFixedSize(true)
        videoListView.addItemDecoration(
            RecycleViewDivider(
                EvviDexApplication.instance(), LinearLayoutManager.VERTICAL,
                R.drawable.shape_divider_10dp
            )
        )
        // Two vertical columns, so items of different heights pack into a staggered grid.
        videoListView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Stable ids are only enabled when AppUtils.isMemoryWarning() returns true.
        adapter.setHasStableIds(AppUtils.isMemoryWarning())

        adapter.ensureHeaderView(true)
        adapter.loadMoreView = TcLoadMoreView(true, true)

        val inflater = LayoutInflater.from(videoListView!!.context)
        val stateView = inflater.inflate(R.layout.load_state_view, videoListView, false)
        val stateLoadingView = stateView.findViewById<View>(R.id.state_loading)
        if (stateLoadingView != null) {
            val layoutParams = stateLoadingView.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                // The loading indicator's top margin is the header height plus the 15 margin, so
                // it appears below the overlaid header rather than under it.
                layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.image_margin_15) + dimensionPixelOffset
            }
        }
        // The same view instance is handed to the base fragment and also used as the adapter's
        // empty view.
        setLoadView(stateView)
        adapter.setEmptyView(stateView)

        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Load-more is ignored while the list is empty, leaving the initial load to the
            // refresh path.
            if (adapter.data.size > 0) {
                loadData(true)
            }
        }, videoListView)



        // Child clicks and whole-item clicks both open the flow; items that are not FeedItems or
        // have no video card do nothing.
        adapter.setOnItemChildClickListener { parent, view, position ->
            parent.getItem(position)?.let { item ->
                (item as? FeedItem)?.let { post ->
                    post.videoCard?.let { videoCard ->
                        openVideoFlow(videoCard)
                    }
                }
            }
        }

        adapter.setOnItemClickListener { adapter, view, position ->
            val any = adapter.getItem(position)
            if (any != null) {
                val feedItem = any as? FeedItem
                if (feedItem != null) {
                    val videoCard = feedItem.videoCard
                    if (videoCard != null) {
                        openVideoFlow(videoCard)
                    }
                }
            }

        }
        adapter.bindChildClickListener(this)

        videoListView.adapter = adapter

    }

    /**
     * Only new-film cards are collected, in adapter order, and index is the tapped card's position
     * within that filtered list. For example, with data [A new, B not, C new], tapping C gives
     * cards [A, C] and index 1. A tapped card that is not a new film leaves index at -1, so
     * nothing opens. If vids repeat, the last match wins.
     */
    private fun openVideoFlow(videoCard: VideoCard) {
        val posts = adapter.data
        val cards = arrayListOf<VideoCard>()
        var index = -1
        posts.forEachIndexed { i, t ->
            val card = t.videoCard
            if (card != null && card.isNewFilm) {
                cards.add(card)
                if (videoCard.vid == card.vid) {
                    index = cards.size - 1
                }
            }
        }
        if (cards.isNotEmpty() && index >= 0) {
            startActivity(BeatVideoFlowActivity.createIndexedIntent(
                pageName, index, cards))
        }
    }

    private fun loadData(isLoadMore: Boolean) {
        if (loading) {
            return
        }
        loading = true
        // The full loading state appears only when refreshing an empty list; pulling to refresh
        // over existing items keeps them visible.
        if (!isLoadMore && adapter.data.isEmpty()) {
            showLoading()
        }

        if (!isLoadMore) {
            pager = Pager()
        }
        if (isLoadMore) {
            // The page is logged before the request, so a refresh logs the fresh pager's page.
            LogFacade.pinterest("loadmore", pager.page.toString(), "", pageName, mReferer)
        } else {
            LogFacade.pinterest("refresh", pager.page.toString(), "", pageName, mReferer)
        }

        val params = hashMapOf("count" to "20")
        // Each request asks for 20 items; the pager adds its own paging parameters to the same
        // map.
        pager.addToMap(params)

        HttpAgent.get(Urls.TC_NEW_FILM_RECOMMEND_LIST, params,
                object : JsonResponseHandler<VideoListResultModel>() {
                    override fun success(resultModel: VideoListResultModel) {
                        freshLayout.isRefreshing = false

                        val videoList = resultModel.videoList
                        // An empty result calls loadMoreEnd on both paths, and on a refresh it
                        // leaves the old data in place because setNewData is not reached.
                        if (videoList.isNotEmpty()) {
                            val posts = ArrayList<FeedItem>(videoList.size)
                            videoList.forEachIndexed { _, card ->
                                val feedItem = FeedItem(card)
                                posts.add(feedItem)
                            }
                            if (isLoadMore) {
                                // Load-more advances the pager with the response's beforeTimestamp
                                // and appends. A refresh resets the pager with it and replaces all
                                // data.
                                pager.next(resultModel.beforeTimestamp)
                                adapter.addData(posts)
                            } else {
                                pager.reset(resultModel.beforeTimestamp)
                                adapter.setNewData(posts)

                                // After a reset that leaves page at or below zero, load-more is
                                // turned off when the first page does not fill the screen.
                                if (pager.page <= 0) {
                                    adapter.disableLoadMoreIfNotFullPage(videoListView)
                                }
                            }
                            adapter.loadMoreComplete()
                        } else {
                            adapter.loadMoreEnd()
                        }

                        // The no-content state is chosen only when the adapter holds nothing after
                        // this response.
                        if (adapter.data.isEmpty()) {
                            showNoContent()
                        } else {
                            loadingFinished()
                        }
                    }

                    override fun lifecycle(): PageLifecycle? {
                        return this@BeatFilmRecommendFragment
                    }

                    // A failed load-more is marked as failed so it can be retried. The
                    // no-connection state is shown only when there is nothing else to display.
                    override fun failed(res: FailedResult) {
                        super.failed(res)
                        freshLayout.isRefreshing = false
                        adapter.loadMoreFail()

                        if (adapter.data.isEmpty()) {
                            showNoConnect()
                        } else {
                            loadingFinished()
                        }
                    }

                    override fun end(aResult: IResult) {
                        super.end(aResult)
                        // This is the only place loading is cleared; until end runs, further
                        // loadData calls return early.
                        loading = false
                    }

                })

    }

    /**
     * Only events of type "video" are handled, and only the first item with the matching vid is
     * removed. The notified position adds headerLayoutCount because adapter positions include the
     * header.
     */
    fun onEventMainThread(event: PostDeleteEvent) {
        if (event.type == "video") {
            val position = adapter.data.indexOfFirst {
                (it.videoCard != null && event.vid == it.videoCard?.vid)
            }
            if (position >= 0) {
                adapter.data.removeAt(position)
                adapter.notifyItemRemoved(position + adapter.headerLayoutCount)
            }
        }
    }

    /**
     * Every item carrying the vid is updated, not just the first, and the payload asks for a
     * partial rebind of the like state only.
     */
    fun onEventMainThread(event: VideoLikeEvent) {
        for ((i, post) in adapter.data.withIndex()) {
            post.videoCard?.let { videoCard ->
                if (videoCard.vid == event.vid) {
                    videoCard.liked = event.liked
                    videoCard.favorites = event.likes
                    adapter.notifyItemChanged(i + adapter.headerLayoutCount, adapter.likePayloadKey)
                }
            }
        }
    }

    /**
     * Upload progress is forwarded only for beat-video uploads.
     */
    fun onEventMainThread(event: PhotoUpLoadProgressEvent) {
        if (event.isBeatVideo()) {
            uploadStateView.setProgressState(this, event)
        }
    }

    /**
     * A successful new-film publish is inserted at data index 0 with isSelected set as a
     * highlight, notified at headerLayoutCount and scrolled to. After 10000 ms, every
     * still-selected item is cleared, but only if the view is valid and the activity exists and is
     * not finishing.
     */
    fun onEventMainThread(event: CreatePicBlogEvent) {
        if (event.isBeatVideo) {
            uploadStateView.setPublishBlogState(event)
            if (event.isSuccess) {
                val feedCard = event.mFeedCard
                val videoCard = feedCard?.videoCard
                if (videoCard != null && videoCard.isNewFilm) {
                    val post = FeedItem(videoCard)

                    post.isSelected = true
                    adapter.data.add(0, post)
                    adapter.notifyItemInserted(adapter.headerLayoutCount)
                    videoListView.smoothScrollToPosition(0)
                    // clear the highlight of newly published items after a delay
                    videoListView.postDelayed({
                        if (isViewValid && activity != null && activity?.isFinishing == false) {
                            if (!adapter.data.isEmpty()) {
                                for ((i, obj) in adapter.data.withIndex()) {
                                    if (obj!!.isSelected) {
                                        adapter.data[i]!!.isSelected = false
                                        adapter.notifyItemChanged(i + adapter.headerLayoutCount, adapter.shareMaskPayloadKey)
                                    }
                                }
                            }
                        }
                    }, 10000)
                }
            }
        }
    }

    /**
     * Intentionally empty; this page does not react to reLoad.
     */
    override fun reLoad(topPostId: String, position: String) {

    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home_tag
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results are passed to the controller after the base fragment has handled them.
        lifecycleHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The controller is released and the fragment stops receiving events together, when the
        // fragment is destroyed.
        lifecycleHelper.release()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * The refer is stored in the fragment arguments through newBundle, so it is carried in the
         * arguments bundle rather than set as a field.
         */
        fun newInstance(refer: PageRefer): BeatFilmRecommendFragment {
            val fragment = BeatFilmRecommendFragment()
            val bundle = newBundle(refer)
            fragment.arguments = bundle
            return fragment
        }
    }
}

package com.ss.android.evvidex.feed.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.bdtracker.ApiRequests
import com.bytedance.bdtracker.FeedCache
import com.bytedance.bdtracker.FeedListResponseHandler
import com.bytedance.bdtracker.PostCardLoader
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.TestingEnvManager
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.HomepageMessage
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.entity.FeedListResult
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.ScoreUtil
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import com.ss.android.evvidex.common.view.AvatarImageView
import com.ss.android.evvidex.detail.controller.PicDetailActivity
import com.ss.android.evvidex.feed.model.FeedListAdapter
import com.ss.android.evvidex.feed.model.ScoreResultModel
import com.ss.android.evvidex.feed.view.RecommendScoreViewHolder
import com.ss.android.evvidex.main.controller.HomeFragmentNew
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action0
import platform.util.action.Action1

@PageName("tab_home_recommend")
class RecommendFragment : BaseRecommendFragment() {
    private var firstPostId: String? = null

    private var loadCount: Int = 0

    // 是否打开打分功能，由服务端返回
    private var scoreEnabled: Boolean = false

    // 被打分卡片替换下来的卡片，关闭打分卡片后放回原位
    private var scoreCard: FeedCard? = null

    private var lastRefreshTime: Long = 0

    private var headerVisible: Boolean = false
    private val mHeaderView by lazy {
        val layoutInflater = LayoutInflater.from(context ?: EvviDexApplication.getAppContext())
        val headerView = layoutInflater.inflate(R.layout.layout_recommand_header_chat_msg_count, this.recyclerView as ViewGroup, false)
        (this.feedListAdapter as FeedListAdapter).addHeaderView(headerView)
        headerVisible = true
        headerView
    }
    private val mHeaderCountView: TextView? by lazy {
        mHeaderView?.findViewById<TextView>(R.id.recommend_header_chat_count_tv_count)
    }

    private val mHeaderIconView: AvatarImageView? by lazy {
        mHeaderView?.findViewById<AvatarImageView>(R.id.recommend_header_chat_count_iv)
    }

    private val mHeaderContainerView: View? by lazy {
        mHeaderView?.findViewById<View>(R.id.recommend_header_chat_count_ll_container)
    }

    private val mHeaderArrowView: View? by lazy {
        mHeaderView?.findViewById<View>(R.id.recommend_header_chat_count_iv_arrow)
    }

    private var shouldShowMessage = true

    private var homepageMessage: HomepageMessage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firstPostId = arguments?.getString("first_post_id")
        val isShowingMessage = SharedPrefHelper.getInstance().sp.edit()
        isShowingMessage.putBoolean("should_recommend_show_message", true).apply()
    }

    private var pageNumber = 1

    private var listType: String? = null

    override fun refreshFeed(position: String) {
        loadCount ++
        super.refreshFeed(position)
    }

    override fun reLoad(topPostId: String, position: String) {
        firstPostId = topPostId
        super.reLoad(topPostId, position)
    }

    override fun firstLoad() {
        observeFeedUpdates()
        super.firstLoad()
        // 拉取打分功能开关
        requestScoreStatus()
    }

    override fun refreshFeed() {
        shouldShowMessage = false
    }

    override fun onResume() {
        super.onResume()
        shouldShowMessage = SharedPrefHelper.getInstance().getBoolean("should_recommend_show_message", false)
        if (headerVisible) {
            bindHeaderMessage(homepageMessage)
        }
    }

    private var loading = false
    override fun loadFeed(isLoadMore: Boolean, position: String) {
        if (lastRefreshTime >= 0 && !isLoadMore) {
            if (System.currentTimeMillis() - lastRefreshTime < 2000) {
                refreshLayout?.isRefreshing = false
                return
            }

            lastRefreshTime = System.currentTimeMillis()
        }
        if (loading) return
        loading = true
        listType = (feedListAdapter as FeedListAdapter).addHomeSpaceHeader()

        ApiRequests.loadRecommendFeeds(pager, isLoadMore, listType, firstPostId, object : FeedListResponseHandler<FeedListResult>(false) {
            override fun success(data: FeedListResult) {
                handleResult(data)
            }

            override fun lifecycle(): PageLifecycle? {
                return this@RecommendFragment
            }

            override fun begin() {
                if (!isLoadMore && videoController.pageTag == pageName && !videoController.isVideoReleased()) {
                    videoController.videoStop()
                }
            }

            fun handleResult(data: FeedListResult) {
                val adapter = feedListAdapter as FeedListAdapter
                adapter.isNoMoreData = !data.more
                val feedList = data.feedList
                if (feedList != null && feedList.size > 0) {
                    val message: FeedCard? = feedList.firstOrNull { it.homepageMessage != null }
                    if (message != null) {
                        homepageMessage = message.homepageMessage
                        bindHeaderMessage(message.homepageMessage)
                        feedList.remove(message)
                    } else if (headerVisible) {
                        bindHeaderMessage(null)
                    }

                    if (isLoadMore) {
                        pager.next(0)
                        // addItems notifies the rows it inserts.
                        adapter.addItems(feedList)
                        return
                    }

                    adapter.items.clear()
                    pager.reset(0)
                    adapter.addItems(feedList)

                    // 第10次刷新且打开了打分，或处于测试环境时，在顶部插入打分卡片
                    if ((loadCount == 10 && scoreEnabled) || TestingEnvManager.isTestingEnvEnable()) {
                        if(adapter.isBannerHeader()) {
                            // 保存被替换的第一张卡片
                            scoreCard = adapter.items.removeAt(0)
                        } else if(adapter.isAssignmentHeader()) {
                            adapter.items.removeAt(0)
                        }
                        adapter.items.add(0, adapter.createScoreCard())
                    }
                    // 保存缓存
                    val feedCacheInstance = FeedCache.getInstance()
                    feedCacheInstance.saveRecommendCache(feedList)
                    adapter.notifyDataSetChanged()
                    if (isActive) {
                        scrollDetector?.startAutoPlay()
                    }
                }
            }

            override fun end(result: IResult) {
                refreshLayout?.isRefreshing = false
                loading = false
            }

            override fun failed(r: FailedResult) {
                (feedListAdapter as FeedListAdapter).setError(true)
            }
        })

        if (!isLoadMore) {
            pageNumber++
            if (pageNumber >= 2) {
                firstPostId = null
            }
        }
    }

    override fun markImageViewed(currentCard: PostCard, imageId: String, items: MutableList<FeedCard>, startIndex: Int): Boolean {
        val cards = mutableListOf<PostCard>()
        for (feedCard in items.subList(startIndex, items.size)) {
            if (feedCard.postCard != null && feedCard.postCard!!.type != "text") {
                cards.add(feedCard.postCard!!)
            }
        }
        val extra = Bundle()
        extra.putInt("bts", pager.timestamp)
        val page = pager.page
        val activity = activity
        if (activity != null) {
            startActivity(PicDetailActivity.IntentFactory.createIntent(activity, pageName, imageId, cards, page, extra, RecommendPageLoader::class.java))
            activity.overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_stop)
            return true
        }
        return false
    }

    class RecommendPageLoader : PostCardLoader {
        override fun loadPostCards(cursor: Bundle, page: Int, lifecycle: PageLifecycle?, onPosts: Action1<List<PostCard>>, onFailure: Action0?) {
            val timestamp = cursor.getInt("bts")
            val last = cursor.getString("last")
            val pager = Pager()
            pager.page = page
            pager.timestamp = timestamp
            ApiRequests.loadRecommendFeeds(
                pager,
                true,
                last,
                "",
                object : FeedListResponseHandler<FeedListResult>(true) {
                    override fun success(data: FeedListResult) {
                        extractPostCards(data)
                    }

                    override fun lifecycle(): PageLifecycle? {
                        return lifecycle
                    }

                    fun extractPostCards(data: FeedListResult) {
                        val feedList: List<FeedCard> = data.feedList
                        val postCards: List<PostCard> = feedList.filter { it ->
                            (it.type == "like-post") ||
                            (it.type == "post")
                        }.filter{
                            !(it.postCard?.isPostText ?: true)
                        }.mapNotNull {
                            it.postCard
                        }
                        onPosts.action(postCards)
                    }

                    override fun failed(r: FailedResult) {
                        onFailure?.action()
                        r.setIsHandled(true)
                    }
                })
        }

    }

    override fun initStayTimeListener() {
        super.initStayTimeListener()
        val adapter = feedListAdapter as FeedListAdapter
        adapter.scoreCloseClickAction = object : Action1<RecommendScoreViewHolder> {
            override fun action(holder: RecommendScoreViewHolder) {
                AppSettingManager.modify("score_done", 1)
                adapter.items.removeAt(holder.position)
                scoreCard?.let {
                    adapter.items.add(holder.position, it)
                    adapter.notifyItemChanged(holder.adapterPosition)
                } ?: run {
                    adapter.notifyItemRemoved(holder.adapterPosition)
                }

                LogFacade.clickScore(this@RecommendFragment.pageName, "close")
                postScoreDone()
            }
        }
        adapter.goodScoreClickAction = object : Action1<RecommendScoreViewHolder> {
            override fun action(holder: RecommendScoreViewHolder) {
                context?.let {
                    ScoreUtil.score(it)
                }

                AppSettingManager.modify("score_done", 0)
                adapter.items.removeAt(holder.position)
                scoreCard?.let {
                    adapter.items.add(holder.position, it)
                    adapter.notifyItemChanged(holder.adapterPosition)
                } ?: run {
                    adapter.notifyItemRemoved(holder.adapterPosition)
                }
                LogFacade.clickScore(this@RecommendFragment.pageName, "praise")
                postScoreDismiss()
            }
        }
        adapter.feedbackClickAction = object : Action1<RecommendScoreViewHolder> {
            override fun action(holder: RecommendScoreViewHolder) {
                IntentUtils.startRNFeedbackActivity(activity)
                AppSettingManager.modify("score_done", 0)
                adapter.items.removeAt(holder.position)
                scoreCard?.let {
                    adapter.items.add(holder.position, it)
                    adapter.notifyItemChanged(holder.adapterPosition)
                } ?: run {
                    adapter.notifyItemRemoved(holder.adapterPosition)
                }
                LogFacade.clickScore(this@RecommendFragment.pageName, "complain")
                postScoreDismiss()
            }
        }
    }

    private fun observeFeedUpdates() {
        FeedCache.getInstance().loadRecommendCache(object : rx.functions.Action1<List<FeedCard>> {
            override fun call(feedList: List<FeedCard>) {
                if (!this@RecommendFragment.isViewValid()) return
                val adapter = feedListAdapter as FeedListAdapter
                adapter.setItems(feedList)
                adapter.notifyDataSetChanged()
            }
        })

    }

    private fun bindHeaderMessage(message: HomepageMessage?) {
        mHeaderView?.let { headerView ->
            if (message == null || message.unreadNumber <= 0) {
                hideHeaderViews()
            } else {
                if (!shouldShowMessage) {
                    hideHeaderViews()
                } else {
                    showHeaderViews()

                    mHeaderCountView?.run {
                        text = String.format("%d条消息", message.unreadNumber)
                    }
                    mHeaderIconView?.updateItem(this@RecommendFragment, message.coverUrl, 0, null)
                    val handleClickLayout = headerView.findViewById<View>(R.id.handle_click_layout)
                    handleClickLayout?.setOnClickListener {
                        BridgeUtil.openPageFromType(
                            activity,
                            this@RecommendFragment,
                            BridgeUtil.parseWebViewUrl(message.url),
                            pageName)
                        LogFacade.clickMessage()
                    }
                }
            }
        }
    }

    private fun hideHeaderViews() {
        mHeaderView?.let {
            setVisible(it, false)
        }
        mHeaderContainerView?.let {
            setVisible(it, false)
        }
        mHeaderIconView?.let {
            setVisible(it, false)
        }
        mHeaderArrowView?.let {
            setVisible(it, false)
        }
        mHeaderCountView?.let {
            setVisible(it, false)
        }
    }

    private fun showHeaderViews() {
        mHeaderView?.let {
            setVisible(it, true)
        }
        mHeaderContainerView?.let {
            setVisible(it, true)
        }
        mHeaderIconView?.let {
            setVisible(it, true)
        }
        mHeaderArrowView?.let {
            setVisible(it, true)
        }
        mHeaderCountView?.let {
            setVisible(it, true)
        }
    }

    private fun requestScoreStatus() {
        ApiRequests.getScore(object : JsonResponseHandler<ScoreResultModel>() {
            override fun success(data: ScoreResultModel) {
                handleScore(data)
            }

            override fun lifecycle(): PageLifecycle? {
                return this@RecommendFragment
            }

            fun handleScore(data: ScoreResultModel) {
                scoreEnabled = data.status
            }

            override fun failed(r: FailedResult) {
                r.setIsHandled(true)
            }
        })
    }

    private fun postScoreDone() {
        ApiRequests.cancelScore(object : SimpleJsonResponseHandler() {
            override fun lifecycle(): PageLifecycle? {
                return this@RecommendFragment
            }

            override fun failed(r: FailedResult) {
                r.setIsHandled(true)
            }

            override fun success() {
            }
        })
    }

    private fun postScoreDismiss() {
        ApiRequests.submitScoreFeedback(object : SimpleJsonResponseHandler() {
            override fun lifecycle(): PageLifecycle? {
                return this@RecommendFragment
            }

            override fun failed(r: FailedResult) {
                r.setIsHandled(true)
            }

            override fun success() {
            }
        })
    }

    override fun resumeActiveMemoryByBase(): Boolean {
        return parentFragment !is HomeFragmentNew
    }

    companion object FragmentFactory {
        @JvmStatic
        fun newInstance(pageRefer: PageRefer, firstPostId: String): BaseRecommendFragment {
            val fragment = RecommendFragment()
            val args = newBundle(pageRefer)
            args.putString("first_post_id", firstPostId)
            fragment.arguments = args
            return fragment
        }
    }
}

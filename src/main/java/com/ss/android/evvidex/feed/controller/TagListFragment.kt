package com.ss.android.evvidex.feed.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.bdtracker.ApiRequests
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.PostDownloadEvent
import com.bytedance.bdtracker.FeedItem
import com.bytedance.bdtracker.LikePostEvent
import com.bytedance.bdtracker.PageIdProvider
import com.bytedance.bdtracker.PostCardLoader
import com.bytedance.bdtracker.PostShareEvent
import com.bytedance.bdtracker.TagPostFetcher
import com.bytedance.bdtracker.UserFollowStateEvent
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.recycler.TcLoadMoreView
import com.ss.android.evvidex.common.fragment.BaseHomeFragment
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.detail.controller.PicDetailActivity
import com.ss.android.evvidex.feed.model.PostListStaggeredAdapter
import com.ss.android.evvidex.feed.model.TagPostListResultModel
import com.ss.android.evvidex.main.controller.HomeFragmentNew
import de.greenrobot.event.EventBus
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.util.action.Action0
import platform.util.action.Action1

@PageName("tab_home_tag")
class TagListFragment :
    BaseHomeFragment(),
    PageIdProvider {

    lateinit var mFreshLayout: SwipeRefreshLayout
    lateinit var mRecyclerView: RecyclerView
    lateinit var mAdapter: PostListStaggeredAdapter
    lateinit var mTagId: String

    private var firstPostId = ""
    private var loadingInProgress = false

    var pager = Pager()

    private lateinit var mTagListModel: TagPostFetcher
    private fun initViews(view: View) {
        mFreshLayout = view.findViewById(R.id.refreshlayout)
        mRecyclerView = view.findViewById(R.id.recycler_view)

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.addItemDecoration(
            RecycleViewDivider(
                EvviDexApplication.instance(),
                LinearLayout.VERTICAL,
                R.drawable.shape_divider_10dp
            )
        )
        mRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firstPostId = arguments?.getString("first_post_id") ?: ""
        mTagId = arguments?.getString("tag_id") ?: ""

        mTagListModel = TagPostFetcher()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState) as View
        initViews(view)
        // Registration follows the view lifecycle and is undone in onDestroyView. The event
        // handlers touch mAdapter, which only exists while the view does.
        EventBus.getDefault().register(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter()
    }

    fun setupAdapter() {
        val context = EvviDexApplication.instance()
        val resources = context.resources
        // The refresh spinner and the loading indicator are pushed down by the home header height
        // so the header does not cover them.
        val topMargin =
            resources.getDimensionPixelOffset(R.dimen.home_header_height)

        mFreshLayout.setProgressViewOffset(
            false, topMargin,
            topMargin + resources.getDimensionPixelOffset(R.dimen.fresh_end_height)
        )
        mFreshLayout.setColorSchemeResources(R.color.theme_1)

        mFreshLayout.setOnRefreshListener {
            if (Utils.isConnected(activity)) {
                loadPosts(false)
            } else {
                mFreshLayout.isRefreshing = false
            }
        }

        mAdapter = PostListStaggeredAdapter(
            this, pageName, ArrayList()
        )

        mAdapter.setHasStableIds(AppUtils.isMemoryWarning())
        mAdapter.ensureHeaderView(true)
        mAdapter.loadMoreView = TcLoadMoreView(true, true)

        val inflater = LayoutInflater.from(mRecyclerView.context)
        val emptyView = inflater.inflate(R.layout.load_state_view, mRecyclerView, false)
        val loadingView = emptyView.findViewById<View>(R.id.state_loading)
        if (loadingView != null) {
            val layoutParams = loadingView.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.topMargin =
                    topMargin + resources.getDimensionPixelSize(R.dimen.image_margin_15)
            }
        }
        setLoadView(emptyView)

        mAdapter.emptyView = emptyView
        mAdapter.setOnLoadMoreListener({
            // Load-more before the first page has arrived would have no last post id to page from,
            // so it is ignored.
            if (mAdapter.data.size > 0) {
                loadPosts(true)
            }
        }, mRecyclerView)
        adapterChildClick@ run {
            mAdapter.setChildClickAction { adapter, view, position ->
                val that = adapter.getItem(position)
                val feedItem = (that as? FeedItem) ?: return@setChildClickAction
                if (feedItem.postCard == null) return@setChildClickAction
                IntentUtils.startBlogDetailActivity(
                    activity,
                    feedItem.postCard!!.post_id,
                    feedItem.postCard,
                    pageName
                )
            }
        }

        mAdapter.setOnItemClickListener { adapter, view, i ->
            val obj = adapter.getItem(i) ?: return@setOnItemClickListener
            val feedItem = obj as? FeedItem ?: return@setOnItemClickListener
            val postCard = feedItem.postCard ?: return@setOnItemClickListener
            if (postCard.isPostText) {
                IntentUtils.startBlogDetailActivity(
                    activity, postCard.post_id, postCard,
                    pageName
                )
            } else {
                // The detail screen gets the picture posts from the clicked one to the end of the
                // list, skipping text posts. The clicked post is therefore first.
                val picPostCards = ArrayList<PostCard>()
                val indexOf = mAdapter.data.indexOf(feedItem)
                if (indexOf != -1) {
                    mAdapter.data.subList(indexOf, mAdapter.data.size)
                        .filter {
                            val feedCard = it.postCard
                            feedCard != null && !feedCard.isPostText
                        }
                        .forEach {
                            val feedCard = it.postCard
                            if (feedCard != null) {
                                picPostCards.add(feedCard)
                            }
                        }
                }
                val bundle = Bundle()
                bundle.putString("tag_id", mTagId)
                activity?.let {
                    // The current page, a bundle holding tag_id, and the TagPostLoader class let
                    // the detail screen fetch further pages for the same tag.
                    val intent = PicDetailActivity.createIntent(
                        it, pageName, "", picPostCards,
                        pager.page, bundle, TagPostLoader::class.java
                    )
                    startActivity(intent)
                    it.overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_stop)
                }
            }
            postCard.isPostText.let {
                val category = if (it) "text" else "photo"
                LogFacade.pinterestContentClickAction(pageName, mTagId, postCard.post_id, category, postCard.author_id)
            }

        }
        mAdapter.bindChildClickListener(this)

        mRecyclerView.adapter = mAdapter
    }

    override fun firstLoad() {
        loadPosts(false)
    }


    /**
     * Only one request runs at a time. A refresh or load-more that arrives while one is pending is
     * dropped, not queued. The flag is cleared first thing in the callback, on both success and
     * failure.
     */
    private fun loadPosts(loadMore: Boolean) {
        if (loadingInProgress) {
            return
        }
        loadingInProgress = true
        if (!loadMore) {
            if (mAdapter.data.isEmpty()) {
                showLoading()
            }
        }
        var lastPostId = ""
        if (loadMore) {
            // firstPostId only applies until the first load-more. After that, refreshes are sent
            // without it.
            firstPostId = ""
            if (mAdapter.data.size > 0) {
                lastPostId =
                    mAdapter.data.last().postCard?.post_id ?: ""
            }
            LogFacade.pinterest(
                "loadmore", pager.page.toString(),
                mTagId, pageName, mReferer
            )
        }else{
            if (pager.page >= 1 ){
                LogFacade.pinterest(
                    "refresh", pager.page.toString(),
                    mTagId, pageName, mReferer
                )
            }
        }
        // A refresh requests with a fresh Pager. The shared pager is only reset once the response
        // brings posts, so a failed refresh leaves the load-more position intact.
        val requestPager = if (loadMore) pager else Pager()
        mTagListModel.fetchTagPosts(
            this, requestPager, mTagId,
            firstPostId, lastPostId
        ) { data ->
            loadingInProgress = false
            mFreshLayout.isRefreshing = false
            if (data == null) {
                mAdapter.loadMoreFail()
                // The no-connection state is shown only when nothing is listed yet. Otherwise the
                // existing posts stay and only the footer reports the failure.
                if (mAdapter.data.isEmpty()) showNoConnect() else loadingFinished()
                return@fetchTagPosts
            }
            val postCardList = data.postList
            if (postCardList.isNotEmpty()) {
                val feedItems = ArrayList<FeedItem>(postCardList.size)
                postCardList.forEachIndexed { index, item ->
                    feedItems.add(FeedItem(item))
                }
                if (loadMore) {
                    pager.next(data.beforeTimestamp)
                    mAdapter.addData(feedItems)
                } else {
                    pager.reset(data.beforeTimestamp)
                    mAdapter.setNewData(feedItems)
                    // This uses the page of the request, not the updated shared pager. On a
                    // first-page refresh, load-more is turned off when the new items don't fill
                    // the screen.
                    if (requestPager.page <= 0) {
                        mAdapter.disableLoadMoreIfNotFullPage(
                            mRecyclerView
                        )
                    }
                }
                mAdapter.loadMoreComplete()
            } else {
                // An empty page, on refresh or load-more, marks the end of the list and leaves the
                // pager unchanged.
                mAdapter.loadMoreEnd()
            }
            if (mAdapter.data.isEmpty()) {
                showNoContent()
            } else {
                loadingFinished()
            }
        }
    }

    /**
     * 下载
     */
    fun onEventMainThread(downloadEvent: PostDownloadEvent) {
        // Only picture posts are counted. A text post with the same id is never incremented.
        val result =  mAdapter.data.find {
            it.postCard?.let { card ->
                (card.isPostText.not() && card.post_id == downloadEvent.postId) } ?: false
        }

        if (result != null) {
            result.postCard?.let { card ->
                val postCard = card as? PostCard
                if (postCard != null && postCard.downloads >= 0) {
                    postCard.downloads += 1
                }
            }
        }
    }

    /**
     * 分享
     */
    fun onEventMainThread(shareEvent: PostShareEvent) {
        val result = mAdapter.data.find {
            it.postCard?.let { card ->
                (card.isPostText.not() && card.post_id == shareEvent.postId) } ?: false
        }

        if (result != null) {
            result.postCard?.let { card ->
                val postCard = card as? PostCard
                // A share count of zero or less never overwrites the stored value.
                if (postCard != null && shareEvent.shareCount > 0) {
                    postCard.shares = shareEvent.shareCount
                }
            }
        }
    }

    /**
     * 关注
     */
    fun onEventMainThread(e: UserFollowStateEvent) {
        // Only the first post by the followed user is updated. Other cards by the same user keep
        // their old following state.
        val result = mAdapter.data.find {
            it.postCard?.site?.site_id == e.userId
        }

        if (result != null) {
            result.postCard?.let { card ->
                val postCard = card as? PostCard
                postCard?.following = e.followState
            }
        }
    }

    /**
     * 喜欢
     */
    fun onEventMainThread(likePostEvent: LikePostEvent) {
        // The like count is replaced with the event's value, not incremented. A card whose
        // favorites is negative is left untouched.
        var likedIndex = mAdapter.data.indexOfFirst { it.postCard?.post_id == likePostEvent.postId }
        if (likedIndex >= 0) {
            mAdapter.data[likedIndex].postCard?.let { card ->
                val postCard = card as? PostCard
                if (postCard != null && postCard.favorites >= 0) {
                    postCard.is_favorite = likePostEvent.isLiked
                    postCard.favorites = likePostEvent.likes
                    // notifyItemChanged needs an adapter position, and that position counts header
                    // rows. For example, data index 3 with one header becomes position 4. The
                    // payload lets the adapter update just the like state.
                    likedIndex += mAdapter.headerLayoutCount
                    mAdapter.notifyItemChanged(likedIndex, mAdapter.likePayloadKey)
                }
            }
        }
    }

    override val pageId: String
        get() = mTagId

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun resumeActiveMemoryByBase(): Boolean {
        // 如果父Fragment是Home,则交给Home去处理
        return parentFragment is HomeFragmentNew == false
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home_tag
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun reLoad(topPostId: String, position: String) {

    }


    companion object {
        @JvmStatic
        fun newInstance(pageRefer: PageRefer, tagId: String, firstPostId: String): TagListFragment = TagListFragment().apply {

            // These keys must match the ones read in onCreate. A missing tag_id becomes an empty
            // string there, and that empty string is also the page id.
            val args = newBundle(pageRefer).apply {
                putString("tag_id", tagId)
                putString("first_post_id", firstPostId)
            }

            arguments = args

        }
    }

    class TagPostLoader : PostCardLoader {
        override fun loadPostCards(
            cursor: Bundle,
            i: Int,
            lifecycle: PageLifecycle?,
            onPosts: Action1<List<PostCard>>,
            action: Action0?
        ) {
            val bundle = cursor
            // The cursor is expected to carry tag_id, first and last. Any missing key reaches the
            // request as null.
            val id = bundle.getString("tag_id")
            val startTimestamp = bundle.getString("first")
            val endTimeStamp = bundle.getString("last")

            val pager =  Pager()
            // The page number comes from the caller, so each call starts its own Pager rather than
            // sharing the fragment's.
            pager.page = i
            ApiRequests.getDiscoverTagPosts(
                pager, id,
                startTimestamp, endTimeStamp, TagPostResponseHandler(
                    lifecycle,
                    onPosts,
                    action
                )
            )
        }

        class TagPostResponseHandler(
            private val pageLifecycle: PageLifecycle?,
            private val onPosts: Action1<List<PostCard>>,
            private val action: Action0?
        ) : JsonResponseHandler() {
            override fun success(data: Any?) {
                // This cast assumes the handler parses into TagPostListResultModel. Any other type
                // throws here.
                val result = data as TagPostListResultModel
                handlePosts(result)
            }

            override fun lifecycle(): PageLifecycle? {
                return pageLifecycle
            }

            fun handlePosts(data: TagPostListResultModel) {
                onPosts.action(data.postList)
            }

            override fun failed(r: FailedResult) {
                // The caller is told about the failure before it is marked handled, so no default
                // failure handling runs afterwards.
                action?.action()
                r.setIsHandled(true)
            }
        }
    }

}

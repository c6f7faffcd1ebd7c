/*
 * Shows one user's works as a two-column grid with pull-to-refresh and paged load-more, and opens
 * the right detail screen when an item is tapped. Subclasses supply the network call
 * (requestUserWorks) and the postUrl. The fragment only calls requestUserWorks and reacts to its
 * callbacks. A refresh requests from a fresh Pager, and on success resets the shared pager from
 * the response's beforeTimestamp. A load-more requests with the shared pager and advances it. The
 * nested PostListLoader lets the picture detail screen keep paging on its own, using the siteId,
 * postUrl and bts values this fragment puts into a Bundle.
 */
package com.ss.android.evvidex.mine.controller

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.FeedItemEntity
import com.bytedance.bdtracker.PageIdProvider
import com.bytedance.bdtracker.PostCardLoader
import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.UserFollowStateEvent
import com.bytedance.bdtracker.WorksListResponseHandler
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.recycler.TcLoadMoreView
import com.ss.android.evvidex.common.fragment.BaseHomeFragment
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.HeaderScrollHelper
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.detail.controller.BlogDetailActivity
import com.ss.android.evvidex.detail.controller.PicDetailActivity
import com.ss.android.evvidex.detail.controller.VideoDetailActivity
import com.ss.android.evvidex.mine.model.UserWorksListAdapter
import com.ss.android.evvidex.mine.model.UserWorksListResultModel
import com.ss.android.evvidex.photomovie.controller.MusicAlbumEventListActivity
import com.ss.android.evvidex.photomovie.controller.UserWorkFilmListFragment
import com.ss.android.evvidex.photomovie.controller.UserWorkFilmPagerActivity
import com.ss.android.evvidex.publish.beat.flow.BeatVideoFlowActivity
import de.greenrobot.event.EventBus
import okhttp3.Call
import platform.http.PageLifecycle
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action0
import platform.util.action.Action1

/**
 * Base for the user works lists. It registers on the default EventBus for follow-state changes,
 * and subclasses decide which endpoint requestUserWorks calls and which postUrl the picture detail
 * pager uses.
 */
abstract class UserWorksBaseFragment : BaseHomeFragment(), PageIdProvider, HeaderScrollHelper.ScrollableContainer {

    lateinit var freshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView

    lateinit var mAdapter: UserWorksListAdapter

    /**
     * Paging cursor for load-more and for the picture detail pager. A refresh does not use it for
     * the request, but on success it is reset from the response's timestamp.
     */
    protected val pager: Pager = Pager()

    /**
     * Read from the "userid" argument in onCreate, or empty when absent. loadData refuses to
     * request while it is empty. updateUserId replaces it once the view exists.
     */
    lateinit var mUserId: String

    /**
     * work: 作品
     */
    protected var pageType: String = "work"
        /**
         * Only onCreate assigns it, from the "page_type" argument. photoClickAction compares it
         * with "work" to choose which film screen to open for posts that have music.
         */
        private set

    private var isFromMain: Boolean = false

    private var loadMoreView: LoadMoreView? = null

    private var loadView: View? = null

    private var pageTag = ""

    /**
     * Guards loadData so that only one request runs at a time. It is cleared in the handler's end
     * callback, and in updateUserId after cancelling.
     */
    private var loading: Boolean = false

    /**
     * Last call returned by requestUserWorks, kept so that a user switch can cancel it.
     */
    private var request: Call? = null

    /**
     * False whenever nobody is logged in, even if mUserId matches nothing.
     */
    protected fun isCurrentUser(): Boolean {
        return AccountManager.isLogin() && mUserId == AccountManager.getUserId()
    }

    /**
     * Builds a two-column grid with 8dp-style dividers added in both directions. It has to run
     * before setupAdapter, which uses freshLayout and recyclerView.
     */
    private fun initViews(view: View) {
        freshLayout = view.findViewById(R.id.refreshlayout)
        recyclerView = view.findViewById(R.id.user_blogs_recycler_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(RecycleViewDivider(recyclerView.context, GridLayoutManager.HORIZONTAL, R.drawable.shape_divider_8))
        recyclerView.addItemDecoration(RecycleViewDivider(recyclerView.context, GridLayoutManager.VERTICAL, R.drawable.shape_divider_8))
        val layoutManager = GridLayoutManager(freshLayout.context, 2)
        recyclerView.layoutManager = layoutManager
    }

    /**
     * Registration here is paired with the unregister in onDestroy. Each argument falls back to a
     * default, so a fragment created without arguments ends up with an empty user id and does not
     * load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //eventbus
        EventBus.getDefault().register(this)
        mUserId = arguments?.getString("userid") ?: ""
        isFromMain = arguments?.getBoolean("is_from_main") ?: false
        pageTag = arguments?.getString("page_tag") ?: ""
        pageType = arguments?.getString("page_type") ?: "work"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class inflates getLayoutResId, and the cast assumes it returns a non-null view.
        val view = super.onCreateView(inflater, container, savedInstanceState) as View
        initViews(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter(view)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_user_blogs
    }

    /**
     * Ignored until the view exists, so neither mUserId nor the arguments change before that. For
     * example, with arguments userid "a": updating to "a" only reassigns mUserId; updating to "b"
     * stores "b", cancels the running call, clears the list and reloads. With null arguments a new
     * bundle is created and a reload always follows.
     */
    fun updateUserId(userId: String) {
        LogcatUtils.i(javaClass.simpleName + " updateUserIdAndReloadIfNeed " + userId + " isViewCreated:" + isViewCreated + " " + pageTag)
        if (isViewCreated) {
            var relaod = true
            val arguments = this.arguments
            if (arguments == null) {
                val bundle = Bundle()
                bundle.putString("userid", userId)
                this.arguments = bundle
            } else {
                //同一用户
                val old = arguments.getString("userid")
                if (old != null && old == userId) {
                    relaod = false
                } else {
                    arguments.putString("userid", userId)
                }
            }
            this.mUserId = userId
            if (relaod) {
                LogcatUtils.i(javaClass.simpleName + " updateUserIdAndReloadIfNeed " + userId + " " + pageTag)
                // The loading flag is reset after cancelling so that the guard in loadData does
                // not drop the reload that follows.
                if (request?.isCanceled == false) {
                    request?.cancel()
                }
                loading = false
                // Emptying the adapter removes the previous user's items and makes loadData show
                // the loading state, because the data size becomes 0.
                mAdapter.setNewData(null)
                reloadData()
            }
        }
    }

    /**
     * 回到顶部并重新加载
     */
    fun reloadData() {
        // Scrolls to the top and shows the refresh spinner before requesting the first page again.
        if (isViewCreated()) {
            recyclerView.smoothScrollToPosition(0)//滑动到顶部
            freshLayout.isRefreshing = true
            showLoading()
            firstLoad()
        }
    }

    private fun setupAdapter(view: View) {
        // Pull-to-refresh is ignored while offline; the spinner is turned off right away instead
        // of starting a request.
        freshLayout.setProgressViewOffset(false, 0, 300)
        freshLayout.setColorSchemeResources(R.color.theme_1)
        freshLayout.setOnRefreshListener {
            if (!Utils.isConnected(EvviDexApplication.instance())) {
                freshLayout.isRefreshing = false
                return@setOnRefreshListener
            }
            loadData(loadMore = false)
        }
        mAdapter = UserWorksListAdapter(this, pageName, ArrayList())
        // Stable ids are turned on only when AppUtils reports a memory warning at setup time.
        mAdapter.setHasStableIds(AppUtils.isMemoryWarning())

        val inflater = LayoutInflater.from(freshLayout.context)
        val headerView = inflater.inflate(R.layout.empty_header, freshLayout, false)
        mAdapter.addHeaderView(headerView)

        mAdapter.setEnableLoadMore(true)
        // Load-more does nothing while the list is empty, so the first page always comes from
        // firstLoad, a refresh or reloadData.
        mAdapter.setOnLoadMoreListener({
            if (mAdapter.data.size != 0) {
                loadData(loadMore = true)
            }
        }, recyclerView)
        loadMoreView = TcLoadMoreView(isFromMain)
        mAdapter.setLoadMoreView(loadMoreView)

        val loadViewf = LayoutInflater.from(view.context)
        loadView = loadViewf.inflate(R.layout.load_state_view, recyclerView, false)
        //先设置loadview
        setLoadView(loadView)
        mAdapter.setEmptyView(loadView)
        showLoading()

        // Items that are not FeedItemEntity are ignored. Video items and item type 4 go to
        // videoClickAction, or do nothing when they lack a videoCard. Other items with a postCard
        // go to the blog action when the post is text, otherwise to the photo action.
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            adapter.getItem(position)?.let {
                val feedItem = it as? FeedItemEntity ?: return@OnItemClickListener
                if (feedItem.itemType == FeedItemEntity.itemTypeVideo || feedItem.itemType == 4) {
                    val videoCard = feedItem.videoCard ?: return@OnItemClickListener
                    videoClickAction.action(videoCard)
                    return@OnItemClickListener
                }
                feedItem.postCard?.let {
                    if (it.isPostText()) {
                        blogClickAction.action(it)
                    } else {
                        photoClickAction.action(it)
                    }
                }
            }
        }


        recyclerView.adapter = mAdapter
    }

    /**
     * Copies the new follow state onto every loaded post card and video author when the event
     * concerns this page's user. Logged-out sessions are skipped.
     */
    fun onEventMainThread(event: UserFollowStateEvent) {
        if (!AccountManager.isLogin()) {
            return
        }
        //判断是否是当前页面的用户
        if (event.userId != mUserId) {
            return
        }
        val data = mAdapter.data
        data.forEach {
            it?.postCard?.setFollowing(event.followState)
            it?.videoCard?.author?.isFollowing = event.followState
        }

    }

    /**
     * Both the first load and reLoad fetch from the first page, the same way a pull-to-refresh
     * does.
     */
    override fun firstLoad() {
        loadData(loadMore = false)
    }

    override fun reLoad(topPostId: String, position: String) {
        loadData(loadMore = false)
    }

    override fun getScrollableView(): View? {
        return recyclerView
    }

    /**
     * On success, a refresh replaces the data and resets the pager, while a load-more appends and
     * advances it. A null or empty workList ends load-more. The end callback always clears the
     * loading and refreshing flags, then shows the no-connection view when the result type is 2
     * and the list is empty, the no-content view when it is empty otherwise, or the finished
     * state.
     */
    private fun loadData(loadMore: Boolean) {

        if (TextUtils.isEmpty(mUserId) ) {
            freshLayout.isRefreshing = false
            LogcatUtils.e(javaClass.simpleName + " getListData userId is empty")
            return
        }
        if (loading) {
            return
        }
        loading = true

        if (loadMore) {
            LogFacade.pinterest("loadmore", pager.page.toString(), mUserId, pageName, mReferer)
        } else {
            if (mAdapter.data.size == 0) showLoading()
            // Refreshes are logged only once the pager has reached page 1 or more.
            if (pager.page >= 1) {
                LogFacade.pinterest("refresh", pager.page.toString(), mUserId, pageName, mReferer)
            }
        }
        request = requestUserWorks(if (loadMore) pager else Pager(), loadMore,
            object : WorksListResponseHandler<UserWorksListResultModel>() {
                override fun success(o: UserWorksListResultModel) {
                    convertResponse(o)
                }

                override fun lifecycle(): PageLifecycle? {
                    return this@UserWorksBaseFragment
                }

                fun convertResponse(response: UserWorksListResultModel) {
                    // A null work list ends load-more and leaves the data and pager unchanged.
                    val postCards = response.workList ?: return mAdapter.loadMoreEnd()
                    val entities = ArrayList<FeedItemEntity>().apply {
                        postCards.forEach { add(FeedItemEntity(it)) }
                    }
                    if (postCards.isNotEmpty()) {
                        if (loadMore) {
                            pager.next(response.beforeTimestamp)
                            mAdapter.addData(entities)
                        } else {
                            pager.reset(response.beforeTimestamp)
                            mAdapter.setNewData(entities)
                            // After a refresh, load-more is switched off if the first page does
                            // not fill the screen.
                            mAdapter.disableLoadMoreIfNotFullPage(recyclerView)
                        }
                        mAdapter.loadMoreComplete()
                    } else {
                        mAdapter.loadMoreEnd()
                    }
                }

                override fun end(result: IResult) {
                    loading = false
                    freshLayout.isRefreshing = false
                    if (mAdapter.data.size <= 0) {
                        if (result.type() == 2) showNoConnect() else showNoContent()
                    } else loadingFinished()
                }

                override fun failed(r: FailedResult) {
                    mAdapter.loadMoreFail()
                }


            })
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns false when the parent is a UserPagerFragment, and true otherwise.
     */
    override fun resumeActiveMemoryByBase(): Boolean {
        return parentFragment !is UserPagerFragment
    }

    abstract fun requestUserWorks(pager: Pager, loadMore: Boolean,
                     callback: WorksListResponseHandler<UserWorksListResultModel>): Call?

    abstract val postUrl: String

    /**
     * Posts with music open a film list of only those posts whose musicId is above 0, starting at
     * the tapped one, or at 0 if it is not among them. Text posts open blog detail. Other posts
     * open the picture pager. The local pageType only labels the click for logging.
     */
    private val photoClickAction = object: Action1<PostCard> {
        override fun action(postCard: PostCard) {
            val indexInList = mAdapter.data.indexOfFirst {
                it.postCard == postCard
            }

            val pageType: String
            if (postCard.musicModel != null) {
                //配音
                val postList = mAdapter.data.mapNotNull { it.postCard }
                val musicPostList = ArrayList(postList.filter { it.musicModel?.musicId?.let { musicId -> musicId > 0 }?: false })
                val musicPostIndex = musicPostList.indexOf(postCard)
                // A "work" page opens the album event list; any other page type opens the film
                // pager, with the second createArguments flag set to true.
                if (this@UserWorksBaseFragment.pageType == "work") {
                    activity?.let {
                        val bundle = UserWorkFilmListFragment.createArguments(pageName, false, if (musicPostIndex < 0) 0 else musicPostIndex)
                        it.startActivity(MusicAlbumEventListActivity.buildIntent(it, bundle, musicPostList,
                                "fragment_user_film"))
                        it.overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_stop)
                    }
                } else {
                    activity?.let {
                        val bundle = UserWorkFilmListFragment.createArguments(pageName, true, if (musicPostIndex < 0) 0 else musicPostIndex)
                        it.startActivity(UserWorkFilmPagerActivity.createIntent(it, bundle, musicPostList))
                        it.overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_stop)
                    }
                }
                pageType = "photo"
            } else if (postCard.isPostText()) {
                //博文
                IntentUtils.startBlogDetailActivity(activity, postCard.post_id, postCard, pageName)
                pageType = "text"
            } else {
                // Takes non-text posts from the tapped item to the end of the list. For example,
                // data [text, A, B, text, C] with B tapped gives indexInList 2 and the list [B,
                // C]. If the tapped card is not found, the list stays empty.
                val postList = ArrayList<PostCard>()
                if (indexInList != -1) {
                    postList.addAll(mAdapter.data.subList(indexInList, mAdapter.data.size).mapNotNull { it.postCard }.filter { !it.isPostText() })
                }
                //详情页需要的其他参数
                val pageParams = Bundle()
                pageParams.putString("siteId", mUserId)
                pageParams.putString("postUrl", postUrl)
                pageParams.putInt("bts", pager.timestamp)
                activity?.let {
                    startActivity(PicDetailActivity.createIntent(it, pageName, "", postList,
                            pager.page, pageParams, PostListLoader::class.java))
                    it.overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_stop)
                }
                pageType = "photo"
            }
            LogFacade.pinterestContentClickAction(pageName, mUserId, postCard.post_id, pageType, postCard.author_id)
        }
    }

    /**
     * 博文详情
     */
    private val blogClickAction = object: Action1<PostCard> {
        override fun action(postcard: PostCard) {
            activity?.let {
                val intent = BlogDetailActivity.newIntent(it, this@UserWorksBaseFragment, postcard.post_id, postcard)
                startActivity(intent)
                it.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)
            }
        }
    }

    /**
     * For "new_film" cards, all loaded new_film cards are collected in list order, and the tapped
     * one's index is found by vid. For example, cards [film x, video, film y] with y tapped give
     * the list [x, y] and position 1. If no vid matches, the position stays 0. Other videos open
     * video detail.
     */
    private val videoClickAction = object: Action1<VideoCard> {
        override fun action(videoCard: VideoCard) {
            activity?.let {
                val isNewFilm = videoCard.type == "new_film"
                if (isNewFilm) {
                    val list = ArrayList<VideoCard>()
                    var targetPosition = 0
                    mAdapter.data.forEach {
                        val v = it.videoCard ?: return@forEach

                        if (v.type == "new_film") {
                            list.add(v)
                            if (v.vid == videoCard.vid) {
                                targetPosition = list.size - 1
                            }
                        }
                    }
                    startActivity(BeatVideoFlowActivity.createIndexedIntent(pageName, targetPosition, list))
                } else {
                    //视频详情
                    val intent = VideoDetailActivity.newIntent(this@UserWorksBaseFragment, videoCard.vid, videoCard.ttVideoId, videoCard, 0L, false, false)
                    intent.setClass(it, VideoDetailActivity::class.java)
                    startActivity(intent)
                    it.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)
                }
            }
        }
    }

    /**
     * Fetches further picture posts for the detail pager from the cursor bundle. It builds a Pager
     * whose page is nextPage and whose timestamp is the stored "bts" value.
     */
    class PostListLoader : PostCardLoader {

        override fun loadPostCards(cursor: Bundle, nextPage: Int, pageLifecycle: PageLifecycle?,
                                   onPosts: Action1<List<PostCard>>, onEmpty: Action0?) {
            val siteId = cursor.getString("siteId")
            val postUrl = cursor.getString("postUrl")

            val beforeTimeStamp = cursor.getInt("bts")

            val pager = Pager()
            pager.page = nextPage
            pager.timestamp = beforeTimeStamp

            LogcatUtils.v("loadMore request $beforeTimeStamp")
            UserApi.getUserWorks(pager, postUrl,
                    PostListCallback(pageLifecycle, beforeTimeStamp, cursor, onPosts, onEmpty))
        }

        /**
         * The page parameter receives the caller's beforeTimeStamp and is used only in the log
         * line.
         */
        class PostListCallback(private val pageLifecycle: PageLifecycle?, private val page: Int, private val bundle: Bundle,
                               private val onPosts: Action1<List<PostCard>>, private val onEmpty: Action0?)
            : WorksListResponseHandler<UserWorksListResultModel>() {
            override fun success(o: UserWorksListResultModel) {
                convertResponse(o)
            }

            override fun lifecycle(): PageLifecycle? {
                return pageLifecycle
            }

            fun convertResponse(data: UserWorksListResultModel) {
                // Keeps only items of type "post" whose postCard exists and is not a text post, so
                // the pager receives pictures only.
                val list = data.workList.orEmpty().filter { it.type == "post" }.filter {
                    val post = it.postCard
                    post != null && !post.isPostText()
                }.mapNotNull { it.postCard }.toMutableList()
                LogcatUtils.i("loadMore request $page response ${data.beforeTimestamp}")
                // Writing the response timestamp back into the cursor bundle lets a later
                // loadPostCards call that reads the same bundle continue after this page.
                bundle.putInt("bts", data.beforeTimestamp)
                onPosts.action(list)
            }

            /**
             * On failure, onEmpty is called when present, and the result is marked handled.
             */
            override fun failed(r: FailedResult) {
                onEmpty?.action()
                r.setIsHandled(true)
            }
        }
    }
}

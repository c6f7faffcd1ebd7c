/*
 * Builds a discovery screen whose single RecyclerView holds a contest strip, five circle lists and
 * a post feed, with the contest strip and circle lists added as adapter headers above the feed
 * rows. Three requests fill it: contests, the tag collections for the five circle lists, and paged
 * feed posts, and firstLoad and refresh fire all three together. Swipe refresh, the load-more row
 * and reLoad all lead back into these requests, and a shared loading flag stops feed requests from
 * overlapping. The scroll listener keeps a running scroll offset that drives the reminder fade,
 * scrollToTop and the jump past the circle lists. Whether the reminder is shown is stored in
 * shared preferences, keyed per logged-in user.
 */
package com.ss.android.evvidex.find.controller

import com.bytedance.bdtracker.ApiRequests
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bytedance.bdtracker.TagApi
import com.bytedance.bdtracker.EventApi
import com.bytedance.bdtracker.StatusCallback
import com.bytedance.bdtracker.FeedListResponseHandler
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ss.android.glide.GlideRequests
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.applog.StayPageLogHelper
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.common.dialog.controller.DialogFactory
import com.ss.android.evvidex.common.dialog.controller.EvvidexConfirmDialogFragment
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.FindTagCollectionResultModel
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.model.entity.FeedListResult
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.DataTools
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.monitorFps
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.detail.controller.PicDetailActivity
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.feed.controller.BaseFeedListFragment
import com.ss.android.evvidex.feed.controller.RecommendFragment
import com.ss.android.evvidex.feed.model.BaseFeedListAdapter
import com.ss.android.evvidex.feed.model.CircleFeedListAdapter
import com.ss.android.evvidex.feed.model.FindCircleAdapter
import com.ss.android.evvidex.feed.view.CircleFeedReminderView
import com.ss.android.evvidex.find.model.EventModel
import com.ss.android.evvidex.find.model.EventResultModel
import com.ss.android.evvidex.find.model.PhotographyContestAdapter
import com.ss.android.evvidex.find.view.FindCircleListView
import com.ss.android.evvidex.find.view.PhotographyContestCircleListView
import com.ss.android.evvidex.topic.controller.RecommendCircleListActivity

import platform.android.extension.bind
import platform.android.extension.visible
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2

/**
 * 发现-发现界面
 */

@PageName("page_find")
class FindFragment : BaseFeedListFragment<CircleFeedListAdapter>(), StatusCallback {

    private val flSearch: FrameLayout by bind(R.id.search_layout)

    /**
     * Filled in bindViews from the inflated layout, so it stays null until onViewCreated runs.
     */
    private var swipeRefresh: SwipeRefreshLayout? = null
    /**
     * The first header view, created in initUserFunctions together with the five circle lists
     * below.
     */
    private var photographyContestView: PhotographyContestCircleListView? = null
    private var hotView: FindCircleListView? = null
    private var interestView: FindCircleListView? = null
    private var studyView: FindCircleListView? = null
    private var campusView: FindCircleListView? = null
    private var regionView: FindCircleListView? = null

    /**
     * Header above the feed rows, inflated with swipeRefresh as parent only to get its layout
     * params (attach is false).
     */
    private var feedHeaderView: View? = null
    private var reminderView: CircleFeedReminderView? = null
    /**
     * Fades the reminder from opaque to transparent over one second and then hides it. The
     * listener writes animating only while the animation runs, after construction, so the field
     * being declared after this initializer does no harm.
     */
    private val reminderAnimator = ValueAnimator.ofFloat(1f, 0f)
            .apply {
                duration = 1000
                addUpdateListener {
                    val value = it?.animatedValue as Float
                    reminderView?.alpha = value
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator?) {
                        animating = true
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        reminderView?.visible = false
                        animating = false
                    }
                })
            }
    /**
     * True between animation start and end, so the scroll listener does not restart a fade that is
     * already running.
     */
    private var animating = false

    /**
     * Created in onViewCreated and handed to each new feed adapter, so an adapter created before
     * then receives null.
     */
    private var asyncInflater: AsyncLayoutInflater? = null
    /**
     * Start of the current stay on the page, set by onDone and reset in onPostDetailClosed.
     */
    private var startTime: Long = 0
    override fun getLayoutResId() = R.layout.fragment_find

    /**
     * Set when a feed request starts and cleared in end, so requestFeedList ignores calls while
     * one is in flight.
     */
    private var loading = false
    /**
     * Running sum of the dy values from onScrolled, used as the list's scroll position by
     * scrollToTop, scrollToHotCircles and isNearBottom.
     */
    private var scrollY = 0

    override fun createFeedAdapter(): CircleFeedListAdapter {
        return createCircleFeedAdapter()
    }

    fun createCircleFeedAdapter(): CircleFeedListAdapter {
        return CircleFeedListAdapter(this, this, asyncInflater)
    }

    /**
     * Clears the error count first, so the first two failing header loads can show the error page
     * again.
     */
    override fun firstLoad() {
        errorCount = 0
        loadContests(true)
        loadTagCollection(true)
        loadFeed(true, "loadmore")
    }

    /**
     * A refresh sends a fresh Pager while load-more sends the shared one. An empty feed list
     * returns before the adapter or pager is touched, but setNoMoreData has already run with
     * data.more.
     */
    override fun requestFeedList(loadMore: Boolean, position: String) {
        if (loading) return
        loading = true
        ApiRequests.loadNewFeeds(if (loadMore) pager else Pager(), loadMore, object : FeedListResponseHandler<FeedListResult>(false) {
            override fun success(data: FeedListResult) {
                feedListAdapter.setNoMoreData(!data.more)
                val feeds = data.feedList
                if (feeds != null) {
                    if (feeds.size <= 0) return
                    if (loadMore) {
                        // The pager only moves on after a non-empty page, so a failed or empty
                        // load-more repeats the same page.
                        pager.next(0)
                        // addItems notifies the rows it inserts.
                        feedListAdapter.addItems(feeds)
                    } else {
                        // A refresh swaps out the whole list and rewinds the pager, so the
                        // full-change notify is needed after the clear.
                        feedListAdapter.items.clear()
                        pager.reset(0)
                        feedListAdapter.addItems(feeds)
                        feedListAdapter.notifyDataSetChanged()
                    }
                }
            }

            override fun failed(r: FailedResult) {
                feedListAdapter.setError(true)
            }

            override fun lifecycle(): PageLifecycle? {
                return this@FindFragment
            }

            // Stops the refresh spinner and clears the loading flag.
            override fun end(iResult: IResult) {
                swipeRefresh?.isRefreshing = false
                loading = false
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs the fragment manager and saved state to build the dialogs shown from the reminder
        // close button.
        mDialogFactory = DialogFactory(fragmentManager, savedInstanceState)
    }

    /**
     * Collects the photo posts from the tapped card to the end of the list, skipping cards with no
     * postCard and text posts. With five items and selectedIndex 2, the cards at 2, 3 and 4 are
     * checked. Returns false when the fragment has no activity, and true after the detail page
     * starts.
     */
    override fun openPicDetail(postCard: PostCard, imageId: String, items: List<FeedCard>, selectedIndex: Int): Boolean {
        val postPhotos = ArrayList<PostCard>()
        val subPostPhotos = items.subList(selectedIndex, items.size)
        for (info in subPostPhotos) {
            if (info.postCard != null && info.postCard.type != "text") {
                postPhotos.add(info.postCard)
            }
        }

        val bundle = Bundle()
        // Passes the pager timestamp and page so the detail page's loader can carry on from where
        // the feed stands.
        bundle.putInt("bts", pager.timestamp)
        val currentPage = pager.page
        val activity = activity
        if (activity != null) {
            startActivity(PicDetailActivity.createIntent(activity, pageName, imageId, postPhotos, currentPage,
                    bundle, RecommendFragment.RecommendPageLoader::class.java))
            activity.overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_stop)
            return true
        }
        return false
    }

    override fun reLoad(topPostId: String, position: String) {
        // Ignores both arguments and reloads every section.
        refresh()
    }

    private fun bindViews(view: View?) {
        if (view == null) return

        swipeRefresh = view.findViewById(R.id.freshlayout)
        recyclerView = view.findViewById(R.id.feed_recyclerview)
        reminderView = view.findViewById(R.id.feed_dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to the application context when no activity is attached.
        asyncInflater = AsyncLayoutInflater(activity ?: EvviDexApplication.instance())
        bindViews(view)
        initUserFunctions()
    }

    override fun initUserFunctions() {
        // When the page sits inside the home screen, the spinner moves down by the home header
        // height and stops 58dp below that.
        val offset = if (isInHomeFragment) resources.getDimensionPixelOffset(R.dimen.home_header_height) else 0
        swipeRefresh?.setProgressViewOffset(false, offset, DataTools.dip2px(activity, 58f) + offset)
        swipeRefresh?.setColorSchemeResources(R.color.theme_1)
        swipeRefresh?.setOnRefreshListener({
            // Without a connection the spinner is dismissed at once and no request is made.
            if (!Utils.isConnected(activity)) {
                swipeRefresh?.isRefreshing = false
            } else {
                refreshFeed("refresh")
            }
        })

        flSearch?.apply {
            val tvSearch = findViewById<TextView>(R.id.tv_search_view)
            // The search hint keeps the layout's own text unless a non-empty default is
            // configured.
            if (AppSettingManager.searchDefaultWords.isNotEmpty()) {
                tvSearch.text = AppSettingManager.searchDefaultWords
            }
            setOnClickListener(SearchClickListener(this, this@FindFragment))
        }

        val glideRequests = ImageLoaderUtils.genGlideRequests(this, context)
        // Each key here also chooses the click log names and the list title in createCircleAction
        // and onCircleItemClicked.
        hotView = createCircleList("hot", glideRequests, resources.getString(R.string.hot_circle))
        interestView = createCircleList("interest", glideRequests, resources.getString(R.string.interesting_circle))
        studyView = createCircleList("study", glideRequests, resources.getString(R.string.photography_learning_circle))
        campusView = createCircleList("campus", glideRequests, resources.getString(R.string.school_circle))
        regionView = createCircleList("region", glideRequests, resources.getString(R.string.region_circle))
        photographyContestView = createContestView(resources.getString(R.string.photography_contest))

        // Header order sets the on-screen order: the contest strip first, the five circle lists
        // next, then the feed header.
        feedListAdapter.addHeaderView(photographyContestView!!)
        feedListAdapter.addHeaderView(hotView!!)
        feedListAdapter.addHeaderView(interestView!!)
        feedListAdapter.addHeaderView(studyView!!)
        feedListAdapter.addHeaderView(campusView!!)
        feedListAdapter.addHeaderView(regionView!!)

        feedHeaderView = LayoutInflater.from(context).inflate(R.layout.find_feed_list_header, swipeRefresh, false)
        feedHeaderView!!.findViewById<View>(R.id.tv_circle_list_name).let {
            (it as TextView).text = resources.getString(R.string.circle_new_feeds)
        }
        feedListAdapter.addHeaderView(feedHeaderView!!)

        feedListAdapter.setPostItemClickAction(Action1 {
            openPostDetail(it)
        })
        feedListAdapter.setMoreClickAction(Action1 {
            showMorePostDialog(it)
        })
        feedListAdapter.setTagClickAction(Action1 {
            openTag(it)
        })

        feedListAdapter.setLikeClickAction(Action1 { postCard ->
            likePost(postCard,
                    if (postCard.isPostText || postCard.isFilm) null else "icon")
        })
        feedListAdapter.setCollectClickAction(Action1 {
            toggleCollect(it)
        })
        feedListAdapter.setShareClickAction(Action2 { postCard, type ->
            sharePost(postCard, type)
        })
        feedListAdapter.setFollowForPostClickAction(Action2 { postCard, checkBox ->
            followSite(postCard, checkBox)
        })
        feedListAdapter.setCommentBtnClickAction(Action2 { postCard, position ->
            openPostDetail(postCard, true, true, false)
        })
        feedListAdapter.setImageClickAction(Action2 { postCard, imageId ->
            onImageClick(postCard, imageId)
        })
        feedListAdapter.setCommentInputClickAction(Action2 { postCard, position ->
            submitComment(postCard, position)
        })
        feedListAdapter.setUserClickAction(Action2 { postCard, content ->
            onAuthorClick(postCard, content)
        })
        feedListAdapter.setCircleAreaClickAction(Action2 { postCard, tag ->
            val tagModel = tag as TagModel
            val intent = TagPageActivity.createTagIntent(pageName, tagModel.tagId.toString(), tagModel.tagName,
                    postCard.post_id)
            intent.setClass(activity, TagPageActivity::class.java)
            startActivity(intent)
        })
        recyclerView?.adapter = feedListAdapter
        // The adapter must be set before the scroll listener below can report any scrolling.
        recyclerView?.itemAnimator = DefaultItemAnimator()

        recyclerView?.monitorFps(pageName)

        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = LinearLayoutManager(context)

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollY += dy

                if (isNearBottom(scrollY)) {
                    // The fade starts only while the reminder is showing, no fade is running and
                    // the user is actually scrolling, so it does not fire while the list is idle.
                    if (reminderView?.visible == true && !animating && recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                        reminderAnimator.start()
                    }
                }
            }
        })
        recyclerView?.apply {
            val recycleViewDivider = RecycleViewDivider(EvviDexApplication.instance(), LinearLayoutManager.VERTICAL, R.drawable.shape_divider_10dp)
            // Seven header views are added above (contest strip, five circle lists, feed header),
            // so index 7 is the first position after them.
            recycleViewDivider.setFirstDividerIndex(7)
            addItemDecoration(recycleViewDivider)
        }

        // Read from the per-user preference, which defaults to shown.
        reminderView?.visible = shouldShowReminder()
        reminderView?.onDialogClickAction = Action0 {
            // Tapping the reminder logs the tap, scrolls to the circle lists and hides the
            // reminder for now without saving anything.
            ButtonClickLogHelper.clickToast(pageName, "circle_dynamic_toast")
            scrollToHotCircles()
            reminderView?.visible = false
        }
        reminderView?.onDialogCloseClickAction = Action0 {
            // Only the positive button saves the hidden state, so the reminder stays hidden on
            // later visits. The cancel button does nothing.
            mDialogFactory.showEvvidexConfirmDialog("", resources.getString(R.string.circle_feed_reminder_close_dialog_content),
                    resources.getString(R.string.circle_feed_reminder_positive_text), resources.getString(R.string.circle_feed_reminder_negative_text), 1, true,
                    object : EvvidexConfirmDialogFragment.EvvidexConfirmDialogListener {
                        override fun onPositiveClicked() {
                            saveReminderVisible(false)
                            reminderView?.visible = false
                            ButtonClickLogHelper.clickToast(pageName, "identify_cancel")
                        }

                        override fun onCancelClicked() {
                        }
                    })
        }

        // The base initUserFunctions runs last, after the adapter, listeners and headers are in
        // place.
        showLoading()
        super.initUserFunctions()
    }

    /**
     * Builds one circle header for the given key. Item taps go to onCircleItemClicked, the
     * header's own click areas go to createCircleAction, and the retry action reloads every circle
     * list, not only this one.
     */
    private fun createCircleList(key: String, glideRequests: GlideRequests, title: String?): FindCircleListView {
        val findCircleListView = FindCircleListView(recyclerView?.context)
        findCircleListView.init(FindCircleAdapter(this, key, R.layout.item_find_circle, glideRequests).apply {
            setOnItemChildClickListener { adapter, _, position ->
                if (adapter is FindCircleAdapter) {
                    onCircleItemClicked(adapter.tagCollectionType, adapter.getItem(position) as TagModel?, position)
                }
            }
        }, createCircleAction(key), rx.functions.Action0 {
            loadTagCollection()
        }, R.layout.item_find_circle)
        // The title text is set only when a title is given; otherwise the layout's own text stays.
        if (!title.isNullOrEmpty()) {
            findCircleListView.findViewById<TextView>(R.id.tv_circle_list_name)?.text = title
        }
        return findCircleListView
    }

    /**
     * Builds the contest header the same way as the circle lists, but its retry action reloads
     * only the contests.
     */
    private fun createContestView(title: String): PhotographyContestCircleListView {
        val findCircleListView = PhotographyContestCircleListView(recyclerView?.context)
        findCircleListView.init(PhotographyContestAdapter(this, R.layout.item_feed_event_item_view, false).apply {
            onItemChildClickListener = PhotographyContestClickListener(this, this@FindFragment,
                    R.layout.item_feed_event_item_view, title)
        },
                rx.functions.Action1<Int> {
                    // The click area code becomes a log name: 0 gives
                    // "photography_competition_area_all", and any value other than 0, 1 or 2 logs
                    // an empty name.
                    val action = when (it) {
                        0 -> "photography_competition_area_all"
                        1 -> "photography_competition_area_blank"
                        2 -> "photography_competition_area_right_all"
                        else -> ""
                    }
                    ButtonClickLogHelper.clickViewMoreCircleAll(pageName, action)
                    PhotographyContestActivity.start(this@FindFragment, pageName)
                },
                rx.functions.Action0 {
                    loadContests()
                }, R.layout.item_feed_event_item_view)

        if (!title.isNullOrEmpty()) {
            findCircleListView.findViewById<TextView>(R.id.tv_circle_list_name)?.text = title
        }
        return findCircleListView
    }

    /**
     * The root view is hidden whenever the host marks this page's menu as not visible.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        view?.visible = menuVisible
    }

    /**
     * Marks the start of a stay on this page. onFailed(enterFrom) logs the time since this
     * mark.
     */
    override fun onDone() {
        startTime = System.currentTimeMillis()
    }

    /**
     * Logs the time since the mark set by onDone, tagged with enterFrom.
     */
    override fun onFailed(enterFrom: String) {
        StayPageLogHelper.stayPageFragment(this, startTime, enterFrom)
    }

    override fun initLoadMore() {
        // Requires an attached activity; it throws if called while the fragment is detached.
        val activity = activity!!
        val loadMoreView = LoadMoreView(activity)
        loadMoreView.setExcludeTabView(true)
        feedListAdapter.addLoadMoreView(loadMoreView)
        // Asks for more only when the feed already has rows, so the load-more row cannot fire
        // before the first page arrives.
        feedListAdapter.loadMoreAction = Action1 { _ ->
            if (feedListAdapter.items.size != 0) {
                loadFeed(true, "loadmore")
            }
        }
    }

    /**
     * Shared by the contest and tag loaders, and reset only by firstLoad. If both fail in
     * firstLoad the count reaches 2, so a failure in a later refresh makes it 3 and shows no error
     * page.
     */
    private var errorCount = 0

    /**
     * With showError false, which is how the header retry actions call it, a failure is shown only
     * inside the contest header and not as the page error.
     */
    private fun loadContests(showError: Boolean = false) {
        EventApi.getEvents(1, 10, object : JsonResponseHandler<EventResultModel>() {
            override fun success(data: EventResultModel) {
                photographyContestView?.setNewData(data.eventList)
            }

            override fun begin() {
                super.begin()
                photographyContestView?.showLoading()
            }

            override fun end(iResult: IResult) {
                super.end(iResult)
                // Hands the result to the header, which shows its own success or failure state.
                photographyContestView?.handleResult(iResult)
            }

            override fun failed(r: FailedResult) {
                super.failed(r)
                if (showError) {
                    onLoadFailed()
                }
            }

            override fun lifecycle(): FindFragment {
                return this@FindFragment
            }
        })
    }

    private fun loadTagCollection(showError: Boolean = false) {
        TagApi.fetchRecommendTagCollections(object : JsonResponseHandler<FindTagCollectionResultModel>() {
            // Each list receives its own tag list, or null if that part of the response is
            // missing. The adapter is then notified so the header rows show their new content.
            override fun success(resultModel: FindTagCollectionResultModel) {
                hotView?.setNewData(resultModel.hotTagListModel?.tagList)
                interestView?.setNewData(resultModel.interestTagListModel?.tagList)
                studyView?.setNewData(resultModel.studyTagListModel?.tagList)
                campusView?.setNewData(resultModel.campusTagListModel?.tagList)
                regionView?.setNewData(resultModel.regionTagListModel?.tagList)
                feedListAdapter.notifyDataSetChanged()
                loadingFinished()
            }

            override fun begin() {
                super.begin()
                hotView?.showLoading()
                interestView?.showLoading()
                studyView?.showLoading()
                campusView?.showLoading()
                regionView?.showLoading()
            }

            // One response feeds all five lists, so they show the same result state.
            override fun end(iResult: IResult) {
                hotView?.handleResult(iResult)
                interestView?.handleResult(iResult)
                studyView?.handleResult(iResult)
                campusView?.handleResult(iResult)
                regionView?.handleResult(iResult)
            }

            override fun failed(r: FailedResult) {
                super.failed(r)
                if (showError) {
                    onLoadFailed()
                }
            }

            override fun lifecycle(): FindFragment {
                return this@FindFragment
            }
        })
    }

    // Only the first two failures show the error page
    private fun onLoadFailed() {
        errorCount += 1
        if (errorCount <= 2) showError()
    }

    /**
     * The title is looked up once per key when the list is built. An unknown key gets an empty
     * title and, through getAreaLogName, an empty log name.
     */
    private fun createCircleAction(type: String): rx.functions.Action1<Int> {
        val resources = EvviDexApplication.instance().resources
        val title = when (type) {
            "campus" -> resources?.getString(R.string.school_circle)
            "region" -> resources?.getString(R.string.region_circle)
            "hot" -> resources?.getString(R.string.hot_circle)
            "study" -> resources?.getString(R.string.photography_learning_circle)
            "interest" -> resources?.getString(R.string.interesting_circle)
            else -> ""

        }

        return rx.functions.Action1 { clickPos ->
            val action = getAreaLogName(type, clickPos)
            RecommendCircleListActivity.launchRecommend(this, pageName, type, title)
            ButtonClickLogHelper.clickViewMoreCircleAll(pageName, action)
        }
    }

    /**
     * Unlike firstLoad it does not reset errorCount, and it turns the spinner on itself because it
     * is also reached through reLoad, not only by a swipe.
     */
    fun refresh() {
        loadContests(true)
        loadTagCollection(true)
        loadFeed(true, "refresh")
        swipeRefresh?.isRefreshing = true
    }

    /**
     * The log receives a 1-based position, so the first contest is logged as 1.
     */
    private fun onContestClicked(eventModel: EventModel?, position: Int) {
        eventModel ?: return
        val activity = activity ?: return
        LogFacade.recommendInsertAction(eventModel.tagId, "photography_competition_area", "", "into", position + 1)
        EventModel.openPage(eventModel, activity, pageName)
    }

    private fun onCircleItemClicked(type: String, tagModel: TagModel?, position: Int) {
        tagModel ?: return
        val activity = activity ?: return
        // An unknown type falls back to the page name, which is also passed on as the referring
        // page.
        val logName = when (type) {
            "campus" -> "school_circle_area"
            "region" -> "territory_circle_area"
            "hot" -> "hot_circle_area"
            "study" -> "learn_circle_area"
            "interest" -> "interesting_circle_area"
            else -> pageName
        }

        LogFacade.recommendInsertAction(tagModel.tagId.toString(), logName, "", "into", position + 1)
        activity.startActivity(TagPageActivity.createIntent(logName, tagModel.tagId.toString(), tagModel.tagName))
    }

    /**
     * Maps a circle key and click area to a log name. For example "hot" with area 2 gives
     * "hot_circle_area_right_all", while an unknown key or an area outside 0 to 2 gives an empty
     * string.
     */
    private fun getAreaLogName(type: String, clickArea: Int): String {
        var action = ""
        when (type) {
            "campus" -> action = when (clickArea) {
                0 -> "school_circle_area_all"
                1 -> "school_circle_area_blank"
                2 -> "school_circle_area_right_all"
                else -> ""
            }
            "region" -> action = when (clickArea) {
                0 -> "territory_circle_area_all"
                1 -> "territory_circle_area_blank"
                2 -> "territory_circle_area_right_all"
                else -> ""
            }
            "hot" -> action = when (clickArea) {
                0 -> "hot_circle_area_all"
                1 -> "hot_circle_area_blank"
                2 -> "hot_circle_area_right_all"
                else -> ""
            }
            "study" -> action = when (clickArea) {
                0 -> "learn_circle_area_all"
                1 -> "learn_circle_area_blank"
                2 -> "learn_circle_area_right_all"
                else -> ""
            }
            "interest" -> action = when (clickArea) {
                0 -> "interesting_circle_area_all"
                1 -> "interesting_circle_area_blank"
                2 -> "interesting_circle_area_right_all"
                else -> ""
            }
        }
        return action
    }

    /**
     * Uses the contest adapter it was built with to look up the item, not the adapter passed to
     * the callback.
     */
    private class PhotographyContestClickListener(private val contestAdapter: PhotographyContestAdapter, private val fragment: FindFragment, private val layoutId: Int, private val title: String) : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            fragment.onContestClicked(contestAdapter.getItem(position) as EventModel?, position)
        }
    }

    /**
     * Opens search from the search bar's own context and uses the fragment's entry animation with
     * the shared exit animation.
     */
    private class SearchClickListener(
            private val searchLayout: FrameLayout,
            private val fragment: FindFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val context = searchLayout.context
            val intent = SearchActivity.newIntent(context, fragment)
            fragment.startActivity(intent)
            val activity = fragment.activity
            activity?.overridePendingTransition(fragment.getCompatInAnimResId(false), R.anim.out_from_stop)
        }
    }

    /**
     * Scrolls back by the summed offset, so it only reaches the top if scrollY matches the real
     * scroll position.
     */
    fun scrollToTop() {
        recyclerView?.let { it.smoothScrollBy(0, -scrollY) }
    }

    // Scrolls past the contest header and the five circle lists
    private fun scrollToHotCircles() {
        // Treats all five circle lists as the height of the hot list. With a 400px contest strip,
        // 300px lists and scrollY 200, the offset is 1900 and the list scrolls 1700.
        val offset = photographyContestView!!.measuredHeight + 5 * hotView!!.measuredHeight
        recyclerView?.smoothScrollBy(0, offset - scrollY)
    }

    /**
     * True once the scroll passes the end of the circle lists minus two thirds of the list height.
     * With an end of 1900 and a 1500px list, that is from scrollY 1000.
     */
    private fun isNearBottom(scrollY: Int): Boolean {
        val lastOffset = photographyContestView!!.measuredHeight + 5 * hotView!!.measuredHeight
        val recyclerHeight: Int = recyclerView!!.measuredHeight
        return (scrollY >= (lastOffset - recyclerHeight * 2 / 3))
    }

    private fun saveReminderVisible(isVisible: Boolean) {
        // Logged-in users get a key suffixed with their user id, so each account keeps its own
        // choice; guests share one key.
        val editor = SharedPrefHelper.getInstance().getEditor("dialog_setting")
        if (AccountManager.instance().isLogin) {
            editor.putBoolean("circle_dialog_visible@" + AccountManager.instance().userId, isVisible)
        } else {
            editor.putBoolean("circle_dialog_visible", isVisible)
        }
        // apply writes in the background, and the in-memory value updates at once for the next
        // shouldShowReminder call.
        editor.apply()
    }

    private fun shouldShowReminder(): Boolean {
        // Reads the same key that saveReminderVisible writes, and returns true when nothing has
        // been saved.
        return SharedPrefHelper.getInstance().getSp("dialog_setting")
                .getBoolean(if (AccountManager.instance().isLogin)
                    "circle_dialog_visible@" + AccountManager.instance().userId
                else "circle_dialog_visible", true)
    }

    override fun onPostDetailClosed(postCard: PostCard) {
        super.onPostDetailClosed(postCard)
        // Logs the stay since the stored start, then restarts the stay measurement from this close.
        StayPageLogHelper.stayPageFragment(this, startTime, "page_photo_details", referContentId)
        startTime = System.currentTimeMillis()
    }

    companion object {
        @JvmStatic
        fun newInstance(pageRefer: PageRefer): FindFragment {
            val fragment = FindFragment()
            // The page referrer travels in the arguments bundle, so it survives the fragment being
            // recreated.
            fragment.arguments = newBundle(pageRefer)
            return fragment
        }
    }
}

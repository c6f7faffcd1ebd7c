/*
 * Shows wallpaper cards in a two-column grid under a row of category buttons, with pull-to-refresh
 * and paged loading. Cached tags from settings are drawn first, then firstLoad fetches tags from
 * the server and redraws them only if the ids changed; after that request ends, a pending category
 * from MainActivity.wallCat is applied and the feed refreshes. loadFeed is the single entry for
 * refresh, tag switch and load-more; it shares the loading flag, lastLoadTime, currentTagId and
 * pager with every caller. Tapping a card opens WallpaperDisplayActivity with the remaining cards
 * plus timestamp and tag id, so WallpaperLoader can fetch later pages there. The fragment is
 * registered for sticky EventBus events from onCreate to onDestroy.
 */
package com.ss.android.evvidex.wallpaper.controller

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.HorizontalScrollView
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bytedance.bdtracker.WallpaperApi
import com.bytedance.bdtracker.WallpaperCardLoader
import com.bytedance.bdtracker.WallpaperListHandler
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AppConsts
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.app.SpipeData
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.common.eventbus.HomeHeaderVisibleEvent
import com.ss.android.evvidex.common.eventbus.WallCatPushEvent
import com.ss.android.evvidex.common.fragment.BaseHomeFragment
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.WallpaperTagModel
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.monitorFps
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.main.controller.MainActivity
import com.ss.android.evvidex.wallpaper.model.FeedWallpaperListAdapter
import com.ss.android.evvidex.wallpaper.model.FeedWallpaperListResult
import com.ss.android.evvidex.wallpaper.model.WallpaperCardModel
import com.ss.android.evvidex.wallpaper.model.WallpaperTagsResult
import com.ss.android.evvidex.wallpaper.view.FeedWallpaperViewHolder

import de.greenrobot.event.EventBus

import kotlin.jvm.JvmStatic

import platform.http.PageLifecycle
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action0
import platform.util.action.Action1

@PageName("tab_home_wallpaperarea")
class FeedWallpaperFragment : BaseHomeFragment() {

    /**
     * Lateinit, so the getters at the end of the class return it only once the view exists.
     */
    private lateinit var horizontalScrollView: HorizontalScrollView
    private lateinit var horizontalScrollViewLayoutParams: ViewGroup.MarginLayoutParams
    private lateinit var radioGroup: RadioGroup
    private lateinit var freshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    /**
     * Nullable so findFirstCompletelyVisibleItemPosition can answer 0 before bindViews has run.
     */
    private var gridLayoutManager: GridLayoutManager? = null
    private lateinit var feedListAdapter: FeedWallpaperListAdapter

    private lateinit var loadMoreView: LoadMoreView
    /**
     * Last tag list drawn; loadWallpaperTags compares server tags with it by id, and
     * applyPendingTag searches it by name.
     */
    private var tagModels: ArrayList<WallpaperTagModel>? = null
    /**
     * Tag whose feed is shown or loading; 0 until showTags picks the first tag, then changed by
     * taps or a pending category.
     */
    private var currentTagId = 0
    /**
     * Time of the last refresh of the current tag, used for the 2-second throttle in loadFeed.
     */
    private var lastLoadTime: Long = 0
    /**
     * True from request start until end(); blocks a second load for the same tag while one is in
     * flight.
     */
    private var loading = false
    /**
     * Paging state of the shown feed: reset on a successful refresh, advanced on a successful
     * load-more.
     */
    private var pager = Pager()
    /**
     * Buttons keyed by their displayed text, so scrollToTag can find a button from a tag name.
     */
    private val tagViewMap = HashMap<String, View>()
    private val columnCount = 2

    /**
     * Must run before any other use of the lateinit views; onCreateView calls it before
     * setupRefreshAndAdapter.
     */
    private fun bindViews(view: View) {
        horizontalScrollView = view.findViewById(R.id.horizontal_scrollview) as HorizontalScrollView
        horizontalScrollViewLayoutParams = horizontalScrollView.layoutParams as ViewGroup.MarginLayoutParams
        radioGroup = view.findViewById(R.id.rg_radiogroup) as RadioGroup
        freshLayout = view.findViewById(R.id.freshlayout) as SwipeRefreshLayout
        recyclerView = view.findViewById(R.id.feed_recyclerview) as RecyclerView
        gridLayoutManager = GridLayoutManager(recyclerView.context, columnCount)
        recyclerView.layoutManager = gridLayoutManager
        // Two dividers are added, each with its own drawable and the given second argument.
        recyclerView.addItemDecoration(RecycleViewDivider(
                recyclerView.context,
                0,
                R.drawable.shape_divider_sezhi1_10dp))
        recyclerView.addItemDecoration(RecycleViewDivider(
                recyclerView.context,
                1,
                R.drawable.shape_divider_sezhi1_11dp))
        val defaultItemAnimator = DefaultItemAnimator()
        recyclerView.itemAnimator = defaultItemAnimator
        recyclerView.monitorFps(pageName)
        // Scrolling this list drives the listener the base class builds for the home header.
        recyclerView.addOnScrollListener(genScrollListenerForHomeHeader())
    }

    override fun findFirstCompletelyVisibleItemPosition() = gridLayoutManager?.findFirstCompletelyVisibleItemPosition() ?: 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sticky registration means events posted before this fragment existed are still
        // delivered, which is why the WallCatPushEvent handler checks isViewCreated.
        EventBus.getDefault().registerSticky(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cast throws if the base class returns no view.
        val rootView = super.onCreateView(inflater, container, savedInstanceState) as View
        bindViews(rootView)
        setupRefreshAndAdapter()
        return rootView
    }

    /**
     * Needs the views from bindViews; wires refresh, adapter, load-more and card taps.
     */
    fun setupRefreshAndAdapter() {
        val resources = EvviDexApplication.instance().resources
        freshLayout.setProgressViewOffset(false, 0, resources.getDimensionPixelOffset(R.dimen.fresh_end_height))
        freshLayout.setColorSchemeResources(R.color.theme_1)
        freshLayout.setOnRefreshListener(
                object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        // Offline, the spinner is stopped at once and no request is made.
                        if (!Utils.isConnected(EvviDexApplication.instance())) {
                            freshLayout.isRefreshing = false
                        } else {
                            refreshFeed()
                        }
                    }
                })
        feedListAdapter = FeedWallpaperListAdapter(EvviDexApplication.instance(), pageName, this, true)
        val freshResources = freshLayout.context.resources
        // Header content height is the home header height minus minTopMargin minus 10dp; e.g.
        // 300px, 40px and 30px give 230px.
        val heightFuck = freshResources.getDimensionPixelSize(R.dimen.home_header_height) - minTopMargin
        feedListAdapter.headerContentHeight = heightFuck - UIUtils.dip2Px(freshLayout.context, 10f).toInt()
        // Pushes the list below the category bar: bar height plus minTopMargin.
        freshLayout.layoutParams = (freshLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = freshResources.getDimensionPixelSize(R.dimen.wallpaper_categories_height) + minTopMargin
        }
        loadMoreView = LoadMoreView(freshLayout.context).apply {
            setExcludeTabView(false)
        }
        feedListAdapter.addLoadMoreView(loadMoreView)
        // With items present this loads the next page; with an empty list only an "error_click"
        // reason retries, as a refresh, and any other reason is ignored.
        feedListAdapter.loadMoreAction = object : Action1<String> {
            override fun action(reason: String) {
                if (feedListAdapter.items.size != 0) {
                    loadFeed(currentTagId, true)
                } else if (reason == "error_click") {
                    loadFeed(currentTagId, false)
                }
            }
        }
        // Passes the tapped card and every later card that carries post or video content; if the
        // card is not in the list, an empty list is passed.
        feedListAdapter.setWallpaperClickAction(object : Action1<FeedWallpaperViewHolder> {
            override fun action(it: FeedWallpaperViewHolder) {
                val wallpaperCardModel = it.item ?: return
                val postCards = arrayListOf<WallpaperCardModel>()
                val indexOf = feedListAdapter.items.indexOf(wallpaperCardModel)
                if (indexOf != -1) {
                    feedListAdapter.items.subList(indexOf, feedListAdapter.items.size)
                            .filter { ((it.isPost && it.postCard != null) || (it.isVideo && it.videoCard != null)) }.forEach { postCards.add(it) }
                }
                val extras = Bundle()
                // The timestamp is an Int in Pager but stored as Long here; WallpaperLoader
                // narrows it back with toInt.
                extras.putLong("bts", pager.timestamp.toLong())
                extras.putInt("tag_id", currentTagId)
                // After detach no activity is started, but the click is still logged below.
                activity?.let {
                    it.startActivity(WallpaperDisplayActivity.IntentFactory.createIntent(
                            it, pageName, postCards, pager.page, extras, WallpaperLoader::class.java
                    ))
                }
                if (wallpaperCardModel.type == "video") {
                    LogFacade.clickWallpaper(pageName, wallpaperCardModel.videoCard?.vid,"livewallpaper", wallpaperCardModel.videoCard?.author?.siteId.toString())
                } else {
                    LogFacade.clickWallpaper(pageName, wallpaperCardModel.postCard?.post_id, "wallpaper", wallpaperCardModel.postCard?.author_id)
                }
            }
        })
        recyclerView.adapter = feedListAdapter
    }

    /**
     * Rebuilds a Pager from the extras so the display screen can page onward with the same tag and
     * timestamp; it holds no reference to the fragment.
     */
    class WallpaperLoader : WallpaperCardLoader {
        override fun loadWallpaperCards(extras: Bundle, nextPage: Int, lifecycle: PageLifecycle?, onPosts: Action1<MutableList<WallpaperCardModel>?>, action: Action0?) {
            val bts = extras.getLong("bts")
            val tagId = extras.getInt("tag_id")

            Pager().apply {
                page = nextPage
                timestamp = bts.toInt()
            }.let {
                WallpaperApi.fetchWallpaperList(it, tagId, LoadCallback(lifecycle, onPosts, action))
            }
        }

        /**
         * Failure runs the optional action and marks the result handled; success stores the tos
         * name and forwards the list, which may be empty.
         */
        class LoadCallback(private val lifecycle: PageLifecycle?, private val onPosts: Action1<MutableList<WallpaperCardModel>?>, private val action: Action0?)
            : WallpaperListHandler<FeedWallpaperListResult>() {
            override fun lifecycle() = lifecycle

            override fun failed(r: FailedResult) {
                action?.action()
                r.setIsHandled(true)
            }

            override fun success(t: FeedWallpaperListResult) {
                t.also {
                    AppConsts.wallpaperTosName = it.tosName
                    onPosts.action(it.feedList)
                }
            }
        }
    }

    /**
     * Rebuilds the whole button row; does nothing for null or empty tags or when detached. Selects
     * the first tag and sets currentTagId without loading the feed.
     */
    fun showTags(tags: ArrayList<WallpaperTagModel>?) {
        if (tags.isNullOrEmpty()) return
        val activity = activity ?: return
        radioGroup.removeAllViews()
        tags.indices.forEach {
            val button = RadioButton(activity).apply {
                gravity = Gravity.CENTER
                minWidth = UIUtils.dip2Px(activity, 60f).toInt()
                buttonDrawable = null
                setBackgroundResource(R.drawable.bg_wallpaper_tag_corner)
                val dp10 = UIUtils.dip2Px(activity, 10f).toInt()
                setPadding(dp10, 0, dp10, 0)
                setTextColor(horizontalScrollView.context.resources.getColorStateList(R.color.sl_color_sezhi5_sezhi8))
                textSize = 12f
                // One shared listener: the checked button's text grows to 15sp and returns to 12sp
                // when unchecked.
                setOnCheckedChangeListener(CheckChangeListener.instance)
                text = tags[it].tagName
                setOnClickListener(TagClickListener(this, this@FeedWallpaperFragment, activity, tags, it))
            }
            // 8dp left and right, half a dp top and bottom by integer division; if 1dp is 3px,
            // each vertical margin is 1px.
            val layoutParams = RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                UIUtils.dip2Px(activity, 8f).toInt().let {
                    UIUtils.dip2Px(activity, 1f).toInt().let { dp1 ->
                        setMargins(it, dp1 / 2, it, dp1 / 2)
                    }
                }
            }
            // Tags with the same name overwrite each other's entry here.
            tagViewMap[button.text.toString()] = button
            radioGroup.addView(button, layoutParams)
        }
        // scrollToTag also checks the radio button, so the first tag appears selected.
        tags[0].tagName?.let { scrollToTag(it) }
        tags[0].tagId?.let { currentTagId = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cached tags give an immediate row before the network answers.
        val wallpaperTags = AppSettingManager.instance().wallpaperTags
        if (!wallpaperTags.tagList.isEmpty()) {
            tagModels = wallpaperTags.tagList
            showTags(tagModels)
        }
    }

    override fun firstLoad() = loadWallpaperTags()

    fun refreshFeed() = loadFeed(currentTagId, false)

    /**
     * Both arguments are ignored; this shows the spinner and refreshes the current tag.
     */
    override fun reLoad(topPostId: String, position: String) {
        freshLayout.isRefreshing = true
        refreshFeed()
    }

    private fun loadWallpaperTags() {
        WallpaperApi.fetchWallpaperTags(object : WallpaperListHandler<WallpaperTagsResult>() {
            override fun lifecycle() = this@FeedWallpaperFragment

            override fun success(t: WallpaperTagsResult) {
                t.let {
                    // Same size and the same ids in the same order; a renamed tag alone does not
                    // trigger a redraw. With tagModels null, the size test fails and the new list
                    // is used.
                    val sameOld = it.tagList.size == tagModels?.size && it.tagList.indices.all { idx ->
                        it.tagList.get(idx).tagId == tagModels!!.get(idx).tagId
                    }
                    if (!sameOld) {
                        tagModels = it.tagList
                        AppSettingManager.instance().modifyWallpaperTagsModel(it)
                        showTags(it.tagList)
                    }
                }
            }

            // end() runs after success or failure, so the feed still loads with the cached or
            // default tag if the tag request fails.
            override fun end(iResult: IResult) {
                super.end(iResult)
                applyPendingTag()
                refreshFeed()
            }

            override fun failed(r: FailedResult) {
                r.setIsHandled(true)
            }
        })
    }

    /**
     * Centers the button: x minus half of (screen width minus button width); a button at x 400,
     * width 200, on a 1080px screen scrolls to 400 - 440 = -40.
     */
    private fun scrollToTag(it: String) {
        tagViewMap[it]?.let {
            radioGroup.check(it.id)
            horizontalScrollView.smoothScrollTo((it.x - (horizontalScrollView.context.resources.displayMetrics.widthPixels - it.width) / 2).toInt(), 0)
        }
    }

    /**
     * Consumes MainActivity.wallCat once: a tag with that name and an id becomes current and
     * wallCat is cleared. With no match, wallCat is kept for a later attempt.
     */
    private fun applyPendingTag() {
        if (activity == null || activity !is MainActivity) return
        if (!TextUtils.isEmpty((activity as MainActivity).wallCat)) {
            var target = ""
            tagModels?.let {
                if (it.size > 0) {
                    for (tag in it) {
                        if (TextUtils.equals(tag.tagName, (activity as MainActivity).wallCat) && tag.tagId != null) {
                            currentTagId = tag.tagId!!
                            target = (activity as MainActivity).wallCat
                            (activity as MainActivity).wallCat = ""
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(target)) {
                scrollToTag(target)
            }
        }
    }

    /**
     * Guards before anything changes: a repeat for the same tag while loading is dropped;
     * switching tags passes this check.
     */
    private fun loadFeed(tagId: Int, loadMore: Boolean) {
        // 防止多次触发
        if (loading && tagId == currentTagId) {
            return
        }
        // A refresh of the same tag within 2000ms of the last, with items shown, only stops the
        // spinner; e.g. refreshes at 1000 and 2500 ms, the second is dropped. Load-more and tag
        // switches skip this and leave lastLoadTime untouched.
        if (lastLoadTime >= 0 && !loadMore && tagId == currentTagId) {
            if (System.currentTimeMillis() - lastLoadTime < 2000 && feedListAdapter.items.size != 0) {
                freshLayout.isRefreshing = false
                return
            }
            lastLoadTime = System.currentTimeMillis()
        }

        loading = true
        // Set before the request so the log lines below and the next loadMoreAction use the new
        // tag.
        currentTagId = tagId

        if (!loadMore) {
            recyclerView.scrollToPosition(firstShowPos())
        }
        // A refresh sends a fresh Pager, so the shared pager changes only on success, through
        // reset.
        WallpaperApi.fetchWallpaperList(if (loadMore) pager else Pager(), tagId, object : WallpaperListHandler<FeedWallpaperListResult>() {
            override fun lifecycle() = this@FeedWallpaperFragment

            override fun success(t: FeedWallpaperListResult) {
                t.let {
                    SpipeData.home_wallpaper_first_open = false // 标记已经更新过一次了

                    // An empty page only sets noMoreData; on a refresh the old items stay on
                    // screen.
                    if (it.feedList.isNotEmpty()) {
                        AppConsts.wallpaperTosName = it.tosName
                        feedListAdapter.noMoreData = false
                        if (loadMore) {
                            pager.next(it.beforeTimestamp)
                            (feedListAdapter.headerViewCount + feedListAdapter.items.size).let {start ->
                                feedListAdapter.items.addAll(it.feedList)
                                feedListAdapter.notifyItemRangeInserted(start, it.feedList.size)
                            }
                        } else {
                            pager.reset(it.beforeTimestamp)
                            feedListAdapter.items.clear()
                            feedListAdapter.items.addAll(it.feedList)
                            feedListAdapter.notifyDataSetChanged()
                        }
                    } else {
                        feedListAdapter.noMoreData = true
                    }
                }
            }

            // Called after success or failure, so the spinner and the loading flag are always
            // cleared.
            override fun end(result: IResult) {
                freshLayout.isRefreshing = false
                loading = false
            }

            override fun failed(r: FailedResult) {
                feedListAdapter.setError(true)
            }
        })
        // Load-more logs pager.page before the response advances it; refresh is logged only once
        // pager.page is at least 1.
        if (loadMore) {
            LogFacade.feedAction("loadmore", pager.page.toString(), currentTagId.toString(), pageName, pageRefer)
        } else {
            if (pager.page >= 1) {
                LogFacade.feedAction("refresh", pager.page.toString(), currentTagId.toString(), pageName, pageRefer)
            }
        }
    }

    /**
     * If the home header is hidden, back shows it and is consumed; otherwise back is passed on.
     */
    override fun onBackPressed(): Boolean {
        if (isViewCreated) {
            getHeaderView()?.let {
                if (!it.getMIsShow()) {
                    changeHomeHeaderFooterVisibility(true)
                    return true
                }
            }
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Closing the tab shows the header and footer again; opening it resets the category bar
     * position.
     */
    override fun fragmentSwitch(openOrClose: Boolean) {
        super.fragmentSwitch(openOrClose)
        if (!openOrClose) {
            changeHomeHeaderFooterVisibility(!openOrClose)
        } else {
            resetHorizontalScrollViewPos()
        }
    }

    /**
     * Null until the view exists, because the field is lateinit.
     */
    override fun getHorizontalScrollView() = if (isViewCreated) horizontalScrollView else null

    override fun getHorizontalScrollViewLayoutParams() = if (isViewCreated) horizontalScrollViewLayoutParams else null

    /**
     * Holds no state, so one instance serves every button.
     */
    private class CheckChangeListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
            compoundButton.textSize = if (isChecked) 15.0f else 12.0f
        }

        companion object {
            val instance = CheckChangeListener()
        }
    }

    /**
     * Holds the fragment, activity and tag list for the life of the button.
     */
    private class TagClickListener(
            private val button: RadioButton,
            private val fragment: FeedWallpaperFragment,
            private val activity: FragmentActivity,
            private val tags: ArrayList<WallpaperTagModel>,
            private val tagIndex: Int
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            val tagId = tags[tagIndex].tagId
            if (tagId != null) {
                // Same centering arithmetic as scrollToTag, using the tapped view, then loads the
                // new tag as a refresh.
                fragment.horizontalScrollView.smoothScrollTo((view.x - (fragment.horizontalScrollView.context.resources.displayMetrics.widthPixels - button.width) / 2).toInt(), 0)
                fragment.loadFeed(tagId, false)
                LogFacade.clickCategory(tagId.toString(), fragment.pageName)
            }
        }
    }

    override fun getLayoutResId() = R.layout.fragment_wallpaper_list

    /**
     * When the header is shown while this tab is not visible to the user, the category bar
     * position is reset.
     */
    fun onEventMainThread(event: HomeHeaderVisibleEvent) {
        if (!isVisibleToUser && event.isViewVisible) {
            resetHorizontalScrollViewPos()
        }
    }

    /**
     * A pushed category is matched against the current tags and the feed reloads.
     */
    fun onEventMainThread(event: WallCatPushEvent) {
        // Before the views exist, the pending tag is applied by the first tag load instead.
        if (!isViewCreated) return
        applyPendingTag()
        refreshFeed()
    }

    companion object {
        @JvmStatic
        fun newInstance(pageRefer: PageRefer) = FeedWallpaperFragment().apply {
            arguments = newBundle(pageRefer)
        }
    }
}

/*
 * Drives a home tab that shows a tabbed, paged feed of recommended video cards and plays one video
 * inline over the list. Tabs are shown from cached settings at view creation and then replaced
 * from the network, and the chosen tab's `entry.url` feeds `loadVideoList`, which fills
 * `feedListAdapter` through `pager`. Adapter click actions route into inline playback
 * (`handlePlayClick`), detail or full-screen pages (`openVideo`), likes, shares and user pages.
 * Playback is shared through `videoController`, `playerView` and `scrollDetector`, with
 * `currentHolder`, `previousHolder` and `playingView` recording which list item owns the player.
 * EventBus events keep like and comment counts in step with other pages, and lifecycle callbacks
 * pause or stop the video unless `keepPlaying` was set by `openVideo`.
 */
package com.ss.android.evvidex.video.controller

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bytedance.bdtracker.RecommendFeedResponseHandler
import com.bytedance.bdtracker.VideoApi
import com.bytedance.bdtracker.VideoCommentCountEvent
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment
import com.ss.android.evvidex.common.eventbus.AutoPlayCancelEvent
import com.ss.android.evvidex.common.eventbus.HomeHeaderVisibleEvent
import com.ss.android.evvidex.common.eventbus.VideoLikeEvent
import com.ss.android.evvidex.common.fragment.BaseHomeFragment
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.ShareDataInfo
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.util.monitorFps
import com.ss.android.evvidex.common.video.model.PlayModel
import com.ss.android.evvidex.common.video.scrolldetector.ScrollDetector
import com.ss.android.evvidex.common.video.videoController.VideoViewController
import com.ss.android.evvidex.common.video.view.IFaceViewCallback
import com.ss.android.evvidex.common.video.view.VideoPlayerView
import com.ss.android.evvidex.detail.controller.VideoDetailActivity
import com.ss.android.evvidex.detail.controller.VideoListFullScreenActivity
import com.ss.android.evvidex.detail.model.PostFavoriteResultModel
import com.ss.android.evvidex.detail.model.VideoDetailResultModel
import com.ss.android.evvidex.feed.view.RecommendBannerViewHolder
import com.ss.android.evvidex.main.model.HomeTabModel
import com.ss.android.evvidex.main.model.VideoTabResultModel
import com.ss.android.evvidex.video.model.VideoRcmdListAdapter
import com.ss.android.evvidex.video.model.VideoRcmdListResultModel
import com.ss.android.evvidex.video.view.FeedVideoRcmdViewHolder
import com.ss.ttvideoengine.model.VideoModel

import de.greenrobot.event.EventBus

import platform.android.extension.findViewByIdCompat
import platform.android.extension.noDoubleClick
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action1
import platform.util.action.Action2
import platform.util.action.Action3

/**
 * Also implements the face-view callback that `playerView` gets in `handlePlayClick`, so player
 * state changes are mirrored onto the face view of `currentHolder` or `previousHolder`.
 */
@PageName("tab_home_video")
class VideoHomeFragment : BaseHomeFragment(), IFaceViewCallback {

    companion object FragmentFactory {
        @JvmStatic
        fun newInstance(pageRefer: PageRefer): VideoHomeFragment {
            // Arguments come from `pageRefer.newBundle()`, so the referrer travels in the fragment
            // arguments, which Android keeps when it recreates the fragment.
            val fragment = VideoHomeFragment()
            fragment.arguments = pageRefer.newBundle()
            return fragment
        }
    }

    lateinit var videoController: VideoViewController // 视频播放管理工具类
    lateinit var playerView: VideoPlayerView //视频播放器与界面
    lateinit var tabList: ArrayList<HomeTabModel> //视频标签
    /**
     * Kept so the base class can move the category strip through `getHorizontalScrollView` and
     * `getHorizontalScrollViewLayoutParams`.
     */
    private lateinit var horizontalScrollView: HorizontalScrollView
    private lateinit var horizontalScrollViewLayoutParams: ViewGroup.MarginLayoutParams
    private lateinit var radioGroup: RadioGroup
    private lateinit var containerLayout: FrameLayout//视频容器布局
    private lateinit var freshLayout: SwipeRefreshLayout//刷新控件
    private lateinit var recyclerView: RecyclerView//视频列表
    private lateinit var linearLayoutManager: LinearLayoutManager //线性布局管理器
    private lateinit var feedListAdapter: VideoRcmdListAdapter //视频列表适配器

    /**
     * Compared by reference in `handlePlayClick` to tell a click on the item that already owns the
     * player from a click on a new item.
     */
    private var playingView: View? = null //正在播放的视频View
    private var previousHolder: FeedVideoRcmdViewHolder? = null//上一个播放的ViewHolder
    private var currentHolder: FeedVideoRcmdViewHolder? = null//当前手动点击播放的ViewHolder
    private var keepPlaying = false //跳转到详情或全屏页时继续播放，onPause时不暂停
    private var scrollDetector: ScrollDetector? = null//滚动检测监听器
    private var shareVideoCard: VideoCard? = null //分享的视频

    /**
     * Stays null until tabs are known, and `loadVideoList` does nothing while it is null, so no
     * feed request goes out without a tab.
     */
    private var currentTab: HomeTabModel? = null //点击切换的标签
    /**
     * Starts at 1 and is reset by `updateTabs` to 1 when more than two tabs exist or to 0 when
     * exactly two exist; with one tab it keeps its old value.
     */
    private var selectedTabIndex = 1

    /**
     * Holds the paging cursor: a refresh calls `reset` and a load-more calls `next` with the
     * response's `beforeTimestamp`.
     */
    private var pager = Pager()

    /**
     * Needs `videoController` to be built already, since the `ScrollDetector` made at the end
     * takes it; `onCreate` does that before `onCreateView` calls this.
     */
    private fun initViews(view: View) {
        horizontalScrollView = view.findViewById<HorizontalScrollView>(R.id.horizontal_scrollview)
        horizontalScrollViewLayoutParams = horizontalScrollView.layoutParams as ViewGroup.MarginLayoutParams
        radioGroup = view.findViewById<RadioGroup>(R.id.rg_radiogroup)
        freshLayout = view.findViewById<SwipeRefreshLayout>(R.id.freshlayout)
        recyclerView = view.findViewById<RecyclerView>(R.id.feed_recyclerview)
        recyclerView.setHasFixedSize(true)//固定尺寸优化
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.monitorFps(pageName)
        linearLayoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = linearLayoutManager

        containerLayout = view.findViewById<FrameLayout>(R.id.container_layout)
        playerView = view.findViewById<VideoPlayerView>(R.id.video_player_view)
        //初始化视频高度
        val videoHeight = resources.displayMetrics.widthPixels * 9 / 16
        // The container is sized to a 16:9 frame of the screen width, for example a 1080 px wide
        // screen gives 1080 * 9 / 16 = 607 px after integer division.
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight)
        containerLayout.layoutParams = layoutParams

        //TIP:滚动检测监听器
        scrollDetector = ScrollDetector(activity!!,videoController, recyclerView, containerLayout, R.id.video_faceview)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here rather than in `initViews` because `initViews` and the adapter actions use
        // it; it is keyed by `pageName`, which later checks compare with `pageTag`.
        videoController = VideoViewController(activity!!, pageName)//初始化播放控制器
        // Restores the card picked for sharing, so a share dialog that outlives a recreation can
        // still share it through `shareListener`.
        shareVideoCard = savedInstanceState?.getSerializable("share_video_card") as VideoCard?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class inflates the layout from `getLayoutResId`; the result is force-unwrapped
        // because every view lookup below needs it.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        // Registration here pairs with the unregister in `onDestroyView`; the `onEventMainThread`
        // methods are delivered on the main thread by EventBus.
        EventBus.getDefault().register(this)
        initViews(view)
        // Must follow `initViews`, because it reads the lateinit `freshLayout` and `recyclerView`.
        initAdapter()
        return view
    }

    fun initAdapter() {
        val resources = EvviDexApplication.instance().resources
        freshLayout.setProgressViewOffset(false, 0, resources.getDimensionPixelOffset(R.dimen.fresh_end_height))
        freshLayout.setColorSchemeResources(R.color.theme_1)
        // Without a network connection the spinner is just turned off and no request is made.
        freshLayout.setOnRefreshListener {
            if (!Utils.isConnected(EvviDexApplication.instance())) {
                freshLayout.isRefreshing = false
            } else {
                refresh()
            }
        }
        feedListAdapter = VideoRcmdListAdapter(this, activity!!, pageName, true)
        val freshResources = freshLayout.context.resources
        // The list header height and the refresh layout's top margin both use `minTopMargin` from
        // the base class, subtracted in one and added in the other.
        feedListAdapter.headerContentHeight = freshResources.getDimensionPixelSize(R.dimen.home_header_height) - minTopMargin
        val freshLayoutLayoutParams = freshLayout.layoutParams as ViewGroup.MarginLayoutParams
        freshLayoutLayoutParams.topMargin = freshResources.getDimensionPixelSize(R.dimen.wallpaper_categories_height) + minTopMargin
        freshLayout.layoutParams = freshLayoutLayoutParams

        val loadMoreView = LoadMoreView(activity!!)
        loadMoreView.setExcludeTabView(false)
        feedListAdapter.addLoadMoreView(loadMoreView)

        // Load-more is ignored while the list is empty, so only a refresh can fill an empty feed.
        feedListAdapter.loadMoreAction = Action1 {
            if (feedListAdapter.items.size != 0) {
                loadVideoList(true)
            }
        }


        //Banner点击事件
        feedListAdapter.setBannerClickAction(Action1 { holder: RecommendBannerViewHolder? ->
            holder?.apply {
                item?.let { model ->
                    model.bannerCard?.run {
                        // The banner URL is parsed into an entity whose type decides which page
                        // `openPageFromType` opens.
                        val entity = BridgeUtil.parseWebViewUrl(url)
                        BridgeUtil.openPageFromType(getActivity(), null, entity, pageName)
                    }
                }
            }
        })

        //点击整个BlockView跳转详情页和全屏播放中
        feedListAdapter.setBottomClickAction(Action2 { videoCard: VideoCard, position: Int ->
            openVideo(videoCard, false, position)
            LogFacade.videoClick(pageName, videoCard, "detail")
        })


        feedListAdapter.setUserClickAction(Action1 { videoCard: VideoCard ->
            LogFacade.videoClick(pageName, videoCard, "avatar")
            openUserPage(videoCard.author?.siteId.toString())
        })

        feedListAdapter.setVideoLikeClickAction(Action1 { holder: FeedVideoRcmdViewHolder? ->
            holder?.apply {
                item?.videoCard?.run {
                    // Logged-out users see the toggled state right away, but the count is left as
                    // it is, no request is sent and the login screen opens.
                    if (!AccountManager.isLogin()) {
                        //TIP:未登录情况，先把喜欢状态取反，然后只更新喜欢状态到页面
                        this.liked = !this.liked
                        holder.updateLikeCheckBos(this.liked, favorites)//只更新喜欢状态和喜欢数量
                        IntentUtils.startLoginStartActivity(getActivity(), getPageName())
                        activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                    } else {
                        // The count moves one step toward the current `liked` value, for example
                        // liked true and 10 favorites becomes 11; `likeVideo` undoes this if the
                        // request fails.
                        this.favorites += if (!this.liked) -1 else 1
                        holder.updateLikeCheckBos(this.liked, favorites)//只更新喜欢状态和喜欢数量
                        likeVideo(this, holder)
                    }
                }
            }
        })

        feedListAdapter.setVideoCommentClickAction(Action2 { videoCard: VideoCard, position: Int ->
            openVideo(videoCard, true, position)
            LogFacade.recommendInsertAction(videoCard.vid, "video", "", "into")
            LogFacade.videoClick(pageName, videoCard, "comment")
        })

        //分享按钮点击事件
        feedListAdapter.setShareClickAction(Action3 { videoCard: VideoCard, shareType: String, position: String ->
            if (position == "share") {
                // For the generic "share" position the card is kept in `shareVideoCard` until the
                // dialog reports a choice; other positions share at once with the given
                // `shareType`.
                shareVideoCard = videoCard
                mDialogFactory.showShareCommDialog(shareListener)
            } else {
                ShareUtils.shareVideo(this, videoCard, shareType)
            }
            LogFacade.videoClick(pageName, videoCard, position)
        })

        //播放区域点击事件
        feedListAdapter.setPlayAreaClickAction(Action3 { view: View?, viewHolder: FeedVideoRcmdViewHolder?, type: String ->
            handlePlayClick(view!!, viewHolder!!, type)

        })

        feedListAdapter.setNextPlayClickAction(Action1 { card ->
            card?.run {
                // Reads `currentHolder!!.position`, so this action needs a holder that was started
                // through `handlePlayClick`.
                val playModel = PlayModel(card.ttVideoId, card.vid, card.author?.siteId.toString(), currentHolder!!.position)
                playModel.title = card.title
                // Auto-play is stopped before the chosen next video plays, so the detector does
                // not start a different item.
                scrollDetector?.stopAutoPlay()
                videoController.playNewVideo(playModel, playerView)
            }
        })

        // The adapter is attached only after every click action is set, so bound holders see the
        // final actions.
        recyclerView.adapter = feedListAdapter

        //TIP:recyclerView滚动监听，控制HomeHeader显隐
        recyclerView.addOnScrollListener(this.genScrollListenerForHomeHeader())
    }

    //TIP:实现BaseHomeFragment中的方法
    override fun findFirstCompletelyVisibleItemPosition(): Int {
        // The base class uses this position to decide header behaviour.
        return linearLayoutManager.findFirstCompletelyVisibleItemPosition()
    }

    //TIP:分享点击事件监听
    private val shareListener = object : ShareDialogFragment.ShareDialogListener {
        // Does nothing if no card was stored; after sharing it clears the card and closes the
        // dialog, so one selection shares once.
        override fun onShareItemClick(info: ShareDataInfo) { //拿到选中的分享类型
            val shareBtnType = info.shareBtnType
            shareVideoCard?.run {
                val pageRefer = this@VideoHomeFragment
                ShareUtils.shareVideo(pageRefer, this, shareBtnType)
                shareVideoCard = null
                mDialogFactory.dismissShareDialog()
            }
        }
    }

    /**
     * Rebuilds every radio button from `tabs`; a null or empty list or a detached fragment leaves
     * the current buttons alone.
     */
    private fun updateTabs(tabs: ArrayList<HomeTabModel>?) {
        if (tabs == null || activity == null) {
            return
        }
        if (tabs.isEmpty()) {
            return
        }
        radioGroup.removeAllViews()
        val tabsSize = tabs.size
        for (i in 0 until tabsSize) {
            val radioButton = RadioButton(activity!!)
            radioButton.gravity = Gravity.CENTER
            radioButton.minWidth = UIUtils.dip2Px(activity!!, 60f).toInt()
            radioButton.buttonDrawable = null
            radioButton.setBackgroundResource(R.drawable.bg_wallpaper_tag_corner)
            val padding = UIUtils.dip2Px(activity!!, 10f).toInt()
            radioButton.setPadding(padding, 0, padding, 0)
            radioButton.setTextColor(horizontalScrollView.context.resources.getColorStateList(R.color.sl_color_sezhi5_sezhi8))
            radioButton.textSize = 12.0f
            radioButton.setOnCheckedChangeListener { _, _ -> }
            radioButton.text = tabs[i].entry.category

            // Clicks go through `noDoubleClick` to `CategoryClickAction`, which holds the button,
            // this fragment, the list and the index.
            radioButton.noDoubleClick(CategoryClickAction(radioButton, this, tabs, i))

            val layoutParams = RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // With a density of 3, 1 dp becomes 3 px and half of it is 1 px after integer
            // division, so the vertical margin is 1 px and the horizontal margin 24 px.
            val halfMargin = UIUtils.dip2Px(radioButton.context, 1f).toInt() / 2
            val margin = UIUtils.dip2Px(radioButton.context, 8f).toInt()
            layoutParams.setMargins(margin, halfMargin, margin, halfMargin)
            radioGroup.addView(radioButton, layoutParams)
        }

        var defaultRd: View? = null
        // Three or more tabs check the second button, two tabs check the first, and a single tab
        // is left unchecked.
        if (radioGroup.childCount > 2) {
            selectedTabIndex = 1
            defaultRd = radioGroup.getChildAt(selectedTabIndex)
        } else if (radioGroup.childCount > 1) {
            selectedTabIndex = 0
            defaultRd = radioGroup.getChildAt(selectedTabIndex)
        }
        defaultRd?.run {
            radioGroup.check(this.id)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty list is set first so `loadTabs` can compare against it even when nothing is
        // cached.
        tabList = ArrayList()

        // Cached tabs from settings are shown at once, and `currentTab` is set only when the
        // cached list reaches `selectedTabIndex`.
        val items = AppSettingManager.instance().videoTabResultModel
        if (items.videoTabList.size > 0) {
            tabList = items.videoTabList
            updateTabs(tabList)
            if (items.videoTabList.size > selectedTabIndex) {
                currentTab = tabList[selectedTabIndex]
            }
        }
    }

    override fun firstLoad() {
        // `refresh` runs before the tab request, so a cached `currentTab` loads the feed at once;
        // without one, `loadTabs` later picks a tab and refreshes.
        refresh()
        loadTabs()
    }

    private fun loadTabs() {
        VideoApi.fetchNavigateList(object : JsonResponseHandler<VideoTabResultModel>() {
            override fun success(result: VideoTabResultModel) {
                // Compares by `type` and `name` over the indices of the first list only; the
                // caller checks sizes first so the second list is never indexed past its end.
                fun isSame(list1: ArrayList<HomeTabModel>, list2: ArrayList<HomeTabModel>) =
                    list1.indices.all {
                        list1[it].type == list2[it].type
                                && list1[it].name == list2[it].name
                    }

                val newItems = result.videoTabList
                val size = newItems.size
                // The UI and the settings cache change only when the server returns a non-empty
                // list that differs in size or in type/name order, so a repeated list rebuilds
                // nothing.
                if (size > 0
                    && (tabList.size != size
                            || !isSame(tabList, newItems))
                ) {
                    //TIP:保存标签列表
                    AppSettingManager.instance().modifyVideoTabListModel(result)
                    //TIP:并且刷新界面
                    tabList.clear()
                    // The list is filled in place, so `tabList` keeps the same object.
                    tabList.addAll(result.videoTabList)

                    updateTabs(tabList)
                    // The feed is refreshed only when no tab was chosen yet; an existing choice
                    // stays as it is even though the buttons are rebuilt.
                    if (currentTab == null) {
                        //尚未选中标签时，取默认位置的标签，没有则取首个
                        currentTab =
                            if (tabList.size > selectedTabIndex) tabList[selectedTabIndex] else tabList[0]
                        refresh()
                    }
                }
            }

            override fun lifecycle(): PageLifecycle? {
                // Returns this fragment as the request's `PageLifecycle`.
                return this@VideoHomeFragment
            }

            override fun failed(r: FailedResult) {
                // Failures are marked handled and the cached tabs stay on screen.
                r.setIsHandled(true)
            }
        })

    }

    fun refresh() {
        loadVideoList(false)
    }

    //点击自动滚动到顶部并刷新
    override fun reLoad(topPostId: String, position: String) {
        // Scrolls to the base class's first shown position before refreshing and shows the
        // spinner; the request's `end` callback clears it.
        recyclerView.scrollToPosition(firstShowPos())
        refresh()
        freshLayout.isRefreshing = true
    }

    fun onEventMainThread(event: VideoLikeEvent) {
        // Only the first item whose card has the event's vid is updated, and the adapter index
        // adds `headerViewCount` because `items` holds no header rows.
        this.feedListAdapter.items.withIndex().find { it.value.videoCard?.vid == event.vid }?.run {
            //更新当前items中对应视频数据
            value.videoCard?.run {
                favorites = event.likes
                liked = event.liked
            }
            //刷新点赞状态
            this@VideoHomeFragment.feedListAdapter.notifyItemChanged(index + feedListAdapter.headerViewCount, VideoRcmdListAdapter.getVideoRcmdLikePayload())
        }
    }

    fun onEventMainThread(event: VideoCommentCountEvent) {
        this.feedListAdapter.items.withIndex().find { it.value.videoCard?.vid == event.vidId }?.run {
            value.videoCard?.run {
                // A count of zero or less is shown as an empty string instead of "0".
                this.comments = if (event.comentCount > 0) event.comentCount.toString() else ""
            }
            this@VideoHomeFragment.feedListAdapter.notifyItemChanged(index + feedListAdapter.headerViewCount)
        }
    }

    fun onEventMainThread(event: AutoPlayCancelEvent) {
        // Cancels any pending auto-play on the face view of the current holder.
        currentHolder?.mVideoFaceView?.cancelAutoPlay()
    }

    fun openUserPage(userId: String) {
        IntentUtils.startUserPageActivity(activity, userId, pageName)
    }

    //播放按钮点击事件处理函数, 播放流程处理
    private fun handlePlayClick(clickedView: View, holder: FeedVideoRcmdViewHolder, type: String) {
        // Nothing happens when the holder has no card, and the play model carries the holder
        // position so the player knows which item it belongs to.
        holder.item?.videoCard?.run {
            val playModel = PlayModel(this.ttVideoId, this.vid, this.author?.siteId.toString(), holder.position)
            playModel.title = this.title
            // A click counts as "same item" only when the clicked view is the stored `playingView`
            // and the controller holds this card's `ttVideoId`.
            if ((this@VideoHomeFragment.playingView == clickedView && videoController.videoVid == this.ttVideoId)) {
                scrollDetector?.attach(clickedView, holder.position)
                when {
                    //TIP:流量播放点击
                    type == holder.mVideoFaceView.POSITION_FLOWPLAY -> {
                        // A click on the mobile-data prompt allows playback without Wi-Fi and
                        // resumes it.
                        videoController.setNoWifiPlayStatus(true)
                        videoController.continuePlayVideo()
                        LogFacade.videoPlayerViewClick(pageName, playModel, type)
                    }
                    //暂停播放行为触发
                    videoController.isVideoPlaying() || videoController.isVideoPaused() -> {
                        // While playing or paused, a tap only toggles the player cover, not the
                        // playback.
                        playerView.switchCoverViewStatus() //TIP:切换playerView状态(CoverViewStatus)
                    }
                    // A released or finished video must be loaded again with `playNewVideo`, not
                    // resumed.
                    videoController.isVideoReleased() || videoController.isVideoCompleted() -> {
                        holder.mVideoFaceView.setFaceViewStatus(holder.mVideoFaceView.PLAY_LOADING)
                        scrollDetector?.stopAutoPlay()
                        videoController.playNewVideo(playModel, playerView)
                        LogFacade.videoPlayerViewClick(pageName, playModel, type)
                    }
                    else -> {
                        holder.mVideoFaceView.setFaceViewStatus(holder.mVideoFaceView.PLAY_LOADING)
                        videoController.continuePlayVideo()
                        LogFacade.videoPlayerViewClick(pageName, playModel, type)
                    }
                }
            } else {
                // Switching items moves the old holder to `previousHolder`, so it can be reset to
                // `PLAY_NONE` and its auto-play cancelled before the new video starts.
                previousHolder = currentHolder
                currentHolder = holder
                holder.mVideoFaceView.setFaceViewStatus(holder.mVideoFaceView.PLAY_LOADING)
                scrollDetector?.attach(clickedView, holder.position) //TIP:记录当前播放的view和holder
                this@VideoHomeFragment.playingView = clickedView
                playerView.setFaceViewCallback(this@VideoHomeFragment)
                scrollDetector?.stopAutoPlay()
                previousHolder?.mVideoFaceView?.cancelAutoPlay()
                previousHolder?.mVideoFaceView?.setFaceViewStatus(holder.mVideoFaceView.PLAY_NONE)
                videoController.playNewVideo(playModel, playerView)
                LogFacade.videoPlayerViewClick(pageName, playModel, type)
            }
        }

    }

    //全屏页面跳转处理
    private fun openVideo(card: VideoCard, toDetail: Boolean, position: Int) {
        // `currentPosition` and `keepPlay` stay at 0 and false unless the opened card is the one
        // playing or paused.
        var currentPosition = 0L
        var keepPlay = false
        if (videoController.isVideoPlaying() || videoController.isVideoPaused()) {
            val model = videoController.mPlaySource
            // Matches the controller's play source by `ttVid`; on a match the new page takes over
            // playback from `currentPosition`, and `keepPlaying` stops `onPause` from pausing it.
            if (model?.ttVid == card.ttVideoId) {
                keepPlay = true
                currentPosition = videoController.getCurrentPosition()
                playerView.visibility = View.INVISIBLE
                keepPlaying = true

                //若当前视频是正在播放的视频,则需要在这里设置播放状态
                currentHolder?.mVideoFaceView?.setFaceViewStatus(currentHolder?.mVideoFaceView?.PLAY_NONE)
            }
        }

        activity?.run {
            val context = this
            if (toDetail) {
                // The detail intent gets a start position of 0 and `keepPlay`; `setClass` then
                // pins the target to `VideoDetailActivity`.
                val intent = VideoDetailActivity.createIntent(this@VideoHomeFragment, card.vid, card.ttVideoId, card, 0L, keepPlay, toDetail)
                intent.setClass(this, VideoDetailActivity::class.java)
                startActivity(intent)
            } else {
                // Without a `currentTab` the `return` leaves `openVideo` from inside the inline
                // `run`, so no page opens and no transition runs; the full-screen page gets the
                // current adapter items.
                currentTab?.apply {
                    val bundle = HomeVideoFullScreenFragment.createBundle(pageName, entry.category, entry.url, false, card.vid, keepPlay, currentPosition, position)
                    startActivity(VideoListFullScreenActivity.createIntent(context as Activity, bundle, feedListAdapter.items))
                } ?: return
            }

            // The same enter and exit animation pair is used for both pages.
            overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)
        }
    }

    //加载视频列表
    private fun loadVideoList(loadMore: Boolean) {
        // Nothing loads until a tab is chosen.
        currentTab?.run {
            // `isShowLike` serves as the in-flight flag: `begin` sets it and `end` clears it, so a
            // second call during a request returns at once.
            if (feedListAdapter.isShowLike) return //TIP:正在加载时不重复请求
            // A refresh scrolls to the top and stops playback before the request, so the old video
            // is not left over replaced items.
            if (!loadMore) {
                 //TIP:如果不是加载更多，那么就直接滚动到顶部
                recyclerView.scrollToPosition(firstShowPos())
                videoController.videoStop()
            }

            val handler  = object : RecommendFeedResponseHandler<VideoRcmdListResultModel>() {
                override fun success(result: VideoRcmdListResultModel) {
                    // `isBannerFound` and `filterOutBanners` come from the response handler and
                    // drop banner entries from the new page.
                    if (isBannerFound) {
                        result.feedList = filterOutBanners(result.feedList)
                    }
                    // No-more-data is set when the page is empty or the server reports no more
                    // items.
                    feedListAdapter.setNoMoreData(result.feedList.size <= 0 || !result.more)
                    if (loadMore) {
                        // Load-more advances the pager with the response's `beforeTimestamp`,
                        // while a refresh resets it and replaces every item.
                        pager.next(result.beforeTimestamp)
                        val originSize = feedListAdapter.itemCount
                        feedListAdapter.items.addAll(result.feedList)
                        feedListAdapter.notifyItemRangeInserted(originSize - 1, result.feedList.size)
                    } else {
                        pager.reset(result.beforeTimestamp)
                        feedListAdapter.items.clear()
                        feedListAdapter.items.addAll(result.feedList)
                        feedListAdapter.notifyDataSetChanged()
                        // Auto-play starts after a refresh only when the fragment is active and
                        // visible to the user.
                        if (isActive && isVisibleToUser) {
                            // 如果是活跃状态，开始自动播放
                            scrollDetector?.startAutoPlay()
                        }
                    }
                }

                override fun lifecycle(): PageLifecycle? {
                    return this@VideoHomeFragment
                }

                override fun begin() {
                    feedListAdapter.isShowLike = true
                    // Stops playback only when the controller belongs to this page and still holds
                    // a video, so another page's player is not stopped.
                    if (!loadMore && videoController.pageTag == pageName && !videoController.isVideoReleased()) {
                        videoController.videoStop()
                    }
                }

                override fun end(result: IResult) {
                    // The spinner and the in-flight flag are cleared in `end`, after success and
                    // after failure alike.
                    freshLayout.isRefreshing = false
                    feedListAdapter.isShowLike = false
                }

                override fun failed(r: FailedResult) {
                    // A failure shows the adapter's error state and leaves the items as they were.
                    feedListAdapter.setError(true)
                }
            }
            // The last item's video id and the tab URL go with the pager; `loadMore` tells the API
            // which kind of page is wanted.
            VideoApi.fetchVideoListByUrl(pager, loadMore, feedListAdapter.getLastVideoId(), entry.url, handler)

            // Load-more is always logged; a refresh is logged only when the pager's page count is
            // at least 1.
            if (loadMore) {
                LogFacade.feedAction("loadmore", pager.page.toString(), "", pageName, "")
            } else if (pager.page >= 1) {
                LogFacade.feedAction("refresh", pager.page.toString(), "", pageName, "")
            }
        }
    }

    //喜欢接口请求
    private fun likeVideo(card: VideoCard, holder: FeedVideoRcmdViewHolder) {
        // `card.liked` is sent as it was set by the click action before this call.
        VideoApi.setVideoLike(card.vid, card.liked, { success: Boolean, result: PostFavoriteResultModel? ->
            if (success) {
                // A success with no result body posts no event and shows no reward.
                if (result == null) {
                    return@setVideoLike
                }
                // The event lets other screens, and `onEventMainThread` here, sync the like state
                // and count.
                val videoLikeEvent = VideoLikeEvent(
                        card.vid, card.liked, card.favorites, AccountManager.siteBase, card)
                EventBus.getDefault().post(videoLikeEvent)
                //喜欢赠送赞币，少数情况（首次完成）点赞赠送赞币, 弹出赞币数
                val likeNum = result.point
                // A reward toast is shown only when points came back and the card is now liked.
                if (likeNum > 0 && card.liked) {
                    ToastUtils.showCenter(resources.getString(R.string.text_like_success_tip_first, likeNum.toString()))
                }
            } else {
                // Reverses the count change made before the request and restores the previous liked
                // state.
                card.favorites += if (card.liked) -1 else 1
                card.liked = !card.liked
                holder.updateLikeCheckBos(card.liked, card.favorites)//只更新喜欢状态和喜欢数量
                ToastUtils.show("点赞失败")
            }
        }, this, pageName)

        // Logged right after the request is started, with the liked value sent.
        LogFacade.videoLikeClick(pageName, card, card.liked)
    }

    //加载下一个推荐视频
    private fun loadNextVideo() {
        // Does nothing without a current holder or a card vid.
        currentHolder?.apply {
            item?.videoCard?.run {
                val vid = this.vid
                if (vid != null) {
                    // The position is captured now because the list may change before the response
                    // arrives.
                    val position = this@VideoHomeFragment.currentHolder!!.position
                    VideoApi.fetchRecommendVideo(vid, object : JsonResponseHandler<VideoDetailResultModel>() {
                        override fun success(result: VideoDetailResultModel) {
                            if (result.videoList.size > 0) {
                                val listItem = feedListAdapter.getItem(position)
                                val cardData = listItem?.videoCard
                                // The suggestion is offered only if the item at that position
                                // still holds the finished video, so a refreshed list is not
                                // patched.
                                if (cardData?.vid == vid) {
                                    val newVideoCard = result.videoList[0]
                                    // The action runs when the user picks the suggestion: it swaps
                                    // the card into the adapter item and rebinds the holder.
                                    currentHolder?.mVideoFaceView?.setNextVideoData(this@VideoHomeFragment, newVideoCard, Action1 {
                                        val listItem1 = feedListAdapter.getItem(position)
                                        listItem1?.videoCard = newVideoCard

                                        currentHolder?.updateItemData(newVideoCard)
                                    })
                                }
                            }
                        }

                        override fun lifecycle(): PageLifecycle? {
                            return this@VideoHomeFragment
                        }

                        override fun failed(r: FailedResult) {
                            r.setIsHandled(true)
                        }
                    })
                }
            }
        }
    }

    /**
     * Saves the pending share card so `onCreate` can restore it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        shareVideoCard?.let { outState.putSerializable("share_video_card", it) }
    }

    //FaceView Callback
    override fun onPlayNoWifiShow(videoModel: VideoModel) {
        // The no-Wi-Fi prompt is shown on the current holder's face view with the video model.
        currentHolder?.mVideoFaceView?.showNoWifiView(videoModel)
    }

    override fun onPlayPause() {
    }

    override fun onPlayable() {
        // Playback is ready, so the current face view shows the playing state.
        currentHolder?.mVideoFaceView?.setFaceViewStatus(currentHolder?.mVideoFaceView?.PLAY_PLAYING)
    }

    override fun onStalled() {
    }

    override fun onPlayStop() {
        // If the stopped video is the current holder's, that holder is reset; otherwise the stop
        // belongs to the previous item, so `previousHolder` is reset.
        if (videoController.videoVid == currentHolder?.item?.videoCard?.ttVideoId && videoController.isVideoStoped()) {
            currentHolder?.mVideoFaceView?.setFaceViewStatus(currentHolder?.mVideoFaceView?.PLAY_NONE)
        } else {
            previousHolder?.mVideoFaceView?.setFaceViewStatus(previousHolder?.mVideoFaceView?.PLAY_NONE)
        }
    }

    override fun onPlayCompletion() {
        // The next suggestion is fetched first, then the completion state is shown; a landscape
        // screen is turned back to portrait when playback ends.
        loadNextVideo()
        currentHolder?.mVideoFaceView?.setFaceViewStatus(currentHolder?.mVideoFaceView?.PALY_COMPLATION)
        activity?.run{
            if (this.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //只有在活跃状态才能接收屏幕横竖屏切换事件
        if (videoController.pageTag == pageName && isActive) {
            // The container is looked up again in the current view and passed to the controller
            // for the rotation, only when the controller belongs to this page and the fragment is
            // active.
            var containerReal: View? = null
            view?.let {
                containerReal = it.findViewByIdCompat(R.id.container_layout)
            }
            if (containerReal != null && playerView != null) {
                containerLayout = containerReal as FrameLayout;
                activity?.let {
                    videoController.onConfigurationChanged(it, newConfig, playerView, containerLayout)
                }
            }
        }
    }


    override fun fragmentSwitch(openOrClose: Boolean) {
        //切换fragment时更新HomeHeader显示状态
        if (!openOrClose) {
            // Closing the fragment shows the home header again; opening it resets the category
            // strip's scroll position.
            changeHomeHeaderFooterVisibility(!openOrClose)
        } else {
            resetHorizontalScrollViewPos()
        }
        if (!openOrClose && isViewCreated) {
            // Playback is stopped only after the view exists, since `videoController` state is
            // tied to the list views.
            if (videoController.isVideoPlaying() || videoController.isVideoPaused()) {
                videoController.videoStop()
            }
        }
    }

    override fun getHorizontalScrollView(): HorizontalScrollView? {
        // Returns null before the view exists, so the base class never reads the unset lateinit
        // field.
        return if (isViewCreated) horizontalScrollView else null
    }

    override fun getHorizontalScrollViewLayoutParams(): ViewGroup.MarginLayoutParams? {
        return if (isViewCreated) horizontalScrollViewLayoutParams else null
    }

    fun onEventMainThread(event: HomeHeaderVisibleEvent) {
        // When the header becomes visible while this fragment is hidden, the category strip is
        // reset.
        if (!isVisibleToUser && event.isViewVisible) {
            resetHorizontalScrollViewPos()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_video_list_with_header
    }

    override fun onResume() {
        super.onResume()
        // Cleared on return, so pages opened later by `openVideo` start without the keep-playing
        // flag.
        keepPlaying = false
    }

    override fun onPause() {
        super.onPause()
        LogcatUtils.e("${javaClass.simpleName} onPause")
        // Pauses the inline video unless `keepPlaying` is set; when the activity is finishing, a
        // playing or paused video is stopped.
        pauseVideo()
        // if act finished
        activity?.run {
            if (this.isFinishing && (videoController.isVideoPlaying() || videoController.isVideoPaused())) {
                videoController.videoStop()
            }
        }
    }

    private fun pauseVideo() {
        // Pauses only when the controller holds the current holder's video and belongs to this
        // page, so a video handed to another page is left running.
        if (!keepPlaying) {
            val keepTtVid = videoController.videoVid
            val currTtVid = currentHolder?.item?.videoCard?.ttVideoId
            if (keepTtVid == currTtVid) {
                if (videoController.pageTag == pageName) {
                    videoController.pausedVideo()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in `onCreateView`, so events stop once the views are gone.
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed(): Boolean {
        activity?.run {
            // Back first undoes landscape and consumes the press.
            if (this.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                return true
            }
        }

        if (isViewCreated) {
            val headerView = getHeaderView()
            // If the header is hidden, back shows it, pauses the video and consumes the press;
            // otherwise the press is left to the caller.
            if (headerView != null && !headerView.getMIsShow()) {
                changeHomeHeaderFooterVisibility(true)
                pauseVideo()
                return true
            }
        }
        return false
    }

    /**
     * Handles a click on one category button through an RxJava `Action1`, keeping the index into
     * `tabs`.
     */
    private class CategoryClickAction(val button: RadioButton,
                                      val fragment: VideoHomeFragment,
                                      val tabs: ArrayList<HomeTabModel>,
                                      val index: Int) : rx.functions.Action1<Void> {
        override fun call(arg: Void?) {
           onCategoryClick()
        }

        private fun onCategoryClick() {
            // A click on the tab already chosen, matched by category, does nothing.
            if (fragment.currentTab != null && fragment.currentTab?.entry?.category == tabs[index].entry.category) {
                return
            }
            fragment.currentTab = tabs[index]
            val resources = fragment.horizontalScrollView.context.resources
            // Scrolls so the button is centred, for example a 1080 px screen with a 200 px button
            // at x 900 gives 900 - (1080 - 200) / 2 = 460.
            fragment.horizontalScrollView.smoothScrollTo((button.x - ((resources.displayMetrics.widthPixels - button.width) / 2)).toInt(), 0)
            fragment.loadVideoList(false)
            LogFacade.clickCategory(index.toString(), fragment.pageName)
        }

    }
}

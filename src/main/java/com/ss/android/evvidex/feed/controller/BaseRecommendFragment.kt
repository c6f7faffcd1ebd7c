/*
 * Runs a recommend feed page that mixes posts, videos, banners, tags, events and user cards, and
 * plays feed videos inline in one shared player. On view creation it finds the list, the refresh
 * layout and a 16:9 player container, and a WeakHandler message starts inflating the player layout
 * off the main thread; once inflated, a ScrollDetector ties that player to the item playing in the
 * list. initStayTimeListener connects each FeedListAdapter click action to the base class helpers
 * or to local video helpers, most of which redraw the card or holder first and then send the
 * change to the server. currentVideoHolder, lastVideoHolder and playingItemView record which item
 * owns the player, and the face-view callbacks and lifecycle hooks pause or stop the
 * VideoViewController as the page hides, switches tab or finishes. Subclasses supply
 * refreshFeed().
 */
package com.ss.android.evvidex.feed.controller

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.CollectHttpApi
import com.bytedance.bdtracker.ApiRequests
import com.bytedance.bdtracker.ReservedPlaceholder
import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.VideoActionController
import com.bytedance.bdtracker.VideoCommentCountEvent
import com.bytedance.bdtracker.VideoCommentPopupWindow
import com.bytedance.common.utility.collection.WeakHandler
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.comment.controller.PostCommentListViewWrapper
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppData
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.applog.FeedLogHelper
import com.ss.android.evvidex.common.applog.ShareLogHelper
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil
import com.ss.android.evvidex.common.dialog.controller.CollectDialogFragment
import com.ss.android.evvidex.common.dialog.controller.ConfirmBottomDialogFragment
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment
import com.ss.android.evvidex.common.entity.ReferenceEntity
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.eventbus.UserOwnWorkTopEvent
import com.ss.android.evvidex.common.eventbus.VideoLikeEvent
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.ShareDataInfo
import com.ss.android.evvidex.common.model.bean.SiteCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.model.bean.WorkTopModel
import com.ss.android.evvidex.common.observer.EventObserverUtils
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.util.monitorFps
import com.ss.android.evvidex.common.video.model.PlayModel
import com.ss.android.evvidex.common.video.scrolldetector.ScrollDetector
import com.ss.android.evvidex.common.video.videoController.VideoViewController
import com.ss.android.evvidex.common.video.view.IFaceViewCallback
import com.ss.android.evvidex.common.video.view.VideoPlayerView
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.detail.controller.VideoDetailActivity
import com.ss.android.evvidex.feed.model.BaseFeedListAdapter
import com.ss.android.evvidex.feed.model.FeedListAdapter
import com.ss.android.evvidex.feed.view.FeedAssignmentViewHolder
import com.ss.android.evvidex.feed.view.FeedBannerViewHolder
import com.ss.android.evvidex.feed.view.RecommendBaseVideoViewHolder
import com.ss.android.evvidex.feed.view.RecommendCommonVideoHolder
import com.ss.android.evvidex.feed.view.RecommendEventViewHolder
import com.ss.android.evvidex.feed.view.RecommendTagViewHolder
import com.ss.android.evvidex.feed.view.RecommendUserViewHolder
import com.ss.android.evvidex.main.controller.MainActivity
import com.ss.android.evvidex.publish.beat.flow.BeatVideoFlowActivity
import com.ss.ttvideoengine.model.VideoModel
import de.greenrobot.event.EventBus
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.StatusCodeFailedResult
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2
import platform.util.action.Action3
import com.bytedance.bdtracker.PostDeleteEvent
import platform.http.result.FailedResult

/**
 * Acts as the WeakHandler's target for the inflate message and as the face-view callback of the
 * shared player, so handleMsg and the onPlay hooks below are called from those objects.
 */
abstract class BaseRecommendFragment : BaseFeedListFragment<BaseFeedListAdapter>(),
    WeakHandler.IHandler, IFaceViewCallback {

    /**
     * The video whose share or more dialog was opened last; shareDialogListener and
     * confirmDeleteListener act on it, and it is cleared only after a share to an outside channel.
     */
    private var selectedVideoCard: VideoCard? = null
    /**
     * The one player controller of this page, created in onCreate; it tracks which ttVideoId it
     * holds (videoVid) and is compared with holders throughout.
     */
    lateinit var videoController: VideoViewController
    private lateinit var containerLayout: FrameLayout
    /**
     * Null until the async inflation in handleMsg finishes, which can come after the list is
     * shown, so every use here treats it as nullable.
     */
    @Volatile
    var videoPlayerView: VideoPlayerView? = null
    /**
     * The holder before the current one, kept so onPlayStop and the next playVideoInHolder can
     * reset its face view to PLAY_NONE.
     */
    private var lastVideoHolder: RecommendCommonVideoHolder? = null
    /**
     * The holder that owns the inline player; face-view callbacks redraw this holder.
     */
    private var currentVideoHolder: RecommendCommonVideoHolder? = null
    /**
     * Set by openVideoPage when the playing video is handed to the detail page, so the onPause
     * that follows does not pause it; onResume clears it.
     */
    private var skipPauseOnPause = false
    protected var scrollDetector: ScrollDetector? = null
    private var commentDialog: VideoCommentPopupWindow? = null
    protected var refreshLayout: SwipeRefreshLayout? = null
        private set
    /**
     * The item view the player was last attached to; playVideoInHolder compares it with the tapped
     * view to tell a second tap on the same item from a tap on a new one.
     */
    private var playingItemView: View? = null
    private var feedScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Used for the player layout in handleMsg and also handed to the adapter by
     * createFeedListAdapter.
     */
    private var layoutInflater: AsyncLayoutInflater? = null
    /**
     * The what value of the only message this page sends to its WeakHandler; handleMsg ignores
     * every other value.
     */
    private val inflateMsgWhat = 100
    private var autoPlayEnabled = true

    /**
     * Lazily built controller for the video share and more dialogs; initUserFunctions sets its
     * lifecycle, container and callbacks, onActivityResult forwards results to it and onDestroy
     * releases it.
     */
    private val userFunc: VideoActionController by lazy { VideoActionController() }

    override fun createFeedAdapter(): BaseFeedListAdapter {
        return createFeedListAdapter()
    }

    /**
     * The lazy feedListAdapter is first read in initStayTimeListener, which runs after initViews
     * has set layoutInflater, so the adapter is built with a non-null inflater;
     * initStayTimeListener casts the adapter back to FeedListAdapter.
     */
    open fun createFeedListAdapter(): FeedListAdapter {
        return FeedListAdapter(this, this, layoutInflater, isInHomeFragment)
    }

    /**
     * Holds this fragment weakly and delivers messages to handleMsg on the main looper, so the
     * player inflation starts after initViews has returned.
     */
    private val handler = WeakHandler(this)

    override fun getLayoutResId(): Int {
        return R.layout.fragment_feed
    }

    /**
     * Must run before the adapter is first read, since it sets layoutInflater and recyclerView
     * that the adapter and ScrollDetector need.
     */
    private fun initViews(view: View) {
        refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.freshlayout)
        recyclerView = view.findViewById<RecyclerView>(R.id.feed_recyclerview)
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.monitorFps(pageName)
        recyclerView?.setHasFixedSize(true)
        containerLayout = view.findViewById<FrameLayout>(R.id.container_layout)
        // Falls back to the application context when the fragment has no activity.
        layoutInflater = AsyncLayoutInflater(activity ?: EvviDexApplication.instance())
        handler.sendEmptyMessage(inflateMsgWhat)
        // The player area is 16:9 of the screen width; a 1080-pixel-wide screen gives 1080 * 9 /
        // 16 = 607 pixels after integer division.
        val playerHeight = resources.displayMetrics.widthPixels * 9 / 16
        val layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            playerHeight
        )
        containerLayout.layoutParams = layoutParams
    }

    /**
     * Inflates the player layout into containerLayout off the main thread; AsyncLayoutInflater
     * returns the view on the main thread.
     */
    override fun handleMsg(msg: Message?) {
        if (msg == null || msg.what != inflateMsgWhat) {
            return
        }
        layoutInflater?.inflate(R.layout.layout_video_player, containerLayout,
            object : AsyncLayoutInflater.OnInflateFinishedListener {
                override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
                    // The fragment may be destroyed while inflating; then the view is dropped and
                    // no ScrollDetector is made.
                    if (isDestroyed) {
                        return
                    }
                    // The player view is stored before the layout is added, so code that checks
                    // videoPlayerView sees it as soon as the container holds it.
                    videoPlayerView = view.findViewById<VideoPlayerView>(R.id.video_player_view)
                    containerLayout.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    // The detector links the controller, the list and the container; it needs an
                    // activity and a non-null recyclerView, which initViews set before this
                    // message was sent.
                    scrollDetector = if (activity != null) {
                        ScrollDetector(
                            activity as Activity,
                            videoController,
                            recyclerView!!,
                            containerLayout,
                            R.id.video_faceview
                        )
                    } else {
                        null
                    }
                    scrollDetector?.addGlobalLayoutListener = true
                    scrollDetector?.needSendAutoPlayCancelEvent = false
                }
            })
    }

    /**
     * super registers this fragment on EventBus; the controller needs the activity, so it is made
     * here rather than at field initialisation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        videoController = VideoViewController(activity!!, pageName)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // initViews must find the children before initStayTimeListener, because the wiring reads
        // refreshLayout and recyclerView and first builds the adapter.
        val view = super.onCreateView(inflater, container, savedInstanceState) as View
        initViews(view)
        initStayTimeListener()
        return view
    }

    /**
     * Reuses the existing comment popup only when it shows the same vid and no comment like has
     * set isNeedsRefresh; otherwise the old popup gets refresh(), a new one is built and the flag
     * is cleared.
     */
    private fun showCommentDialog(card: VideoCard) {
        if (activity == null) return
        val shouldPresetData = commentDialog != null && TextUtils.equals(commentDialog?.video?.vid, card.vid) && !isNeedsRefresh
        if (!shouldPresetData) {
            commentDialog?.refresh()
            // onFailed picks the page name handed to the popup.
            commentDialog = VideoCommentPopupWindow(activity!!, PostCommentListViewWrapper.CommentTheme.LIGHT, card, false, null, onFailed(pageName), null)
            isNeedsRefresh = false
        }
        commentDialog!!.show()
    }

    /**
     * Returns pageName for the page "tab_home_follow" and pageRefer for any other value.
     */
    private fun onFailed(s: String): String {
        return when (s) {
            "tab_home_follow" -> pageName
            else -> pageRefer
        }
    }

    /**
     * Called from onCreateView for each new view: sets up the refresh spinner, assigns every
     * adapter click action, attaches the adapter and the feed scroll listener, then lets the base
     * add the stay-time listener last.
     */
    override fun initStayTimeListener() {
        val resources = EvviDexApplication.instance().resources

        var initialPosition = 0
        // Under the home header the spinner starts below it; a header of 100 px and an end height
        // of 64 px would give a spinner range of 100 to 164 px.
        if (isInHomeFragment) {
            initialPosition = resources.getDimensionPixelOffset(R.dimen.home_header_height)
        }

        refreshLayout?.setProgressViewOffset(false,
                initialPosition,
                initialPosition + resources.getDimensionPixelOffset(R.dimen.fresh_end_height))
        refreshLayout?.setColorSchemeResources(R.color.theme_1)
        refreshLayout?.setOnRefreshListener {
            // With no connection the spinner is stopped and nothing is requested.
            if (!Utils.isConnected(activity)) {
                refreshLayout?.isRefreshing = false
            } else {
                refreshFeed()
                refreshFeed("refresh")
            }
        }
        (feedListAdapter as FeedListAdapter).imageCountClickAction = Action1 { o ->
            val card = o as PostCard
            openPostDetail(card)
        }
        (feedListAdapter as FeedListAdapter).recommendTagClickAction = Action1 { o ->
            val holder = o as RecommendTagViewHolder
            val tag = holder.item?.tagCard
            if (tag != null) {
                // Joins the tag card's post ids with commas, so ids a, b, c give "a,b,c" for the
                // tag page intent; an empty post_list gives "".
                val ids = StringBuilder()
                tag.post_list.forEachIndexed { index, tagCardImage ->
                    ids.append(tagCardImage.post_id)

                    if (index < tag.post_list.size - 1) {
                        ids.append(",")
                    }
                }
                val intent = TagPageActivity.createTagIntent(pageName, tag.tag_id, tag.tag_name, ids.toString())
                intent.setClass(activity, TagPageActivity::class.java)
                startActivity(intent)
                LogFacade.recommendInsertAction(tag.tag_id, "tag", "", "into")

            }
        }
        (feedListAdapter as FeedListAdapter).recommendEventClickAction = Action1 { o ->
            val holder = o as RecommendEventViewHolder
            openEventOrTag(holder.item?.eventCard)
        }
        (feedListAdapter as FeedListAdapter).feedBannerClickAction = Action1 { o ->
            val bannderCard = (o as FeedBannerViewHolder).item
            val model = bannderCard?.bannerCard
            if (model != null) {
                val reference = BridgeUtil.parseWebViewUrl(model.url)
                // A banner link of type share is not opened, any other parsed reference is; the
                // banner tap is logged either way.
                if (reference != null && !TextUtils.equals("share", reference.type)) {
                    BridgeUtil.openPageFromType(activity, null, reference,  pageName)
                }

                // Banners that carry a site are logged as new_banner, others as banner.
                val type = if (model.site == null) {
                    "banner"
                } else {
                    "new_banner"
                }
                LogFacade.recommendInsertAction(model.banner_id, type, model.url, "into")
            }
        }
        (feedListAdapter as FeedListAdapter).recommendUserClickAction = Action1 { o ->
            val holder = o as RecommendUserViewHolder
            val item = holder.item
            if (item != null && item.siteCard != null) {
                BaseFeedListAdapter.openUserOrGroup(activity, this, item.siteCard.site_id, item.siteCard.isGroup)
                LogFacade.recommendInsertAction(item.siteCard.site_id, "user", "", "into")

            }
        }

        (feedListAdapter as FeedListAdapter).bottomClickAction = Action1 { o ->
            val card = o as VideoCard
            openVideoPage(card, false)
            LogFacade.recommendInsertAction(card.vid, "video", "", "into")
            LogFacade.videoClick(pageName, card, "detail")
        }
        (feedListAdapter as FeedListAdapter).feedAssignmentClickAction = Action1 { o ->
            val holder = o as FeedAssignmentViewHolder
            val feedCard = holder.item
            if (feedCard != null && feedCard.assignmendCard != null) {
                // Guests are sent to login and the assignment link is not opened.
                if (!AccountManager.instance().isLogin()) {
                    IntentUtils.startLoginStartActivity(activity, pageName)
                    activity!!.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                    return@Action1
                }
                val reference = BridgeUtil.parseWebViewUrl(feedCard.assignmendCard.linkeUrl)
                BridgeUtil.openPageFromType(activity, null, reference,  pageName)
            }
        }
        (feedListAdapter as FeedListAdapter).playAreaClickAction = Action3 { v, o, s ->
            if (o is RecommendCommonVideoHolder) {
                playVideoInHolder(v, o, s)
            }
        }
        (feedListAdapter as FeedListAdapter).userClickAction = Action2 { o, s ->
            val card = o as PostCard
            onAuthorClick(card, s)
        }
        (feedListAdapter as FeedListAdapter).videoUserClickAction = Action1 { o ->
            val card = o as VideoCard
            BaseFeedListAdapter.openUserOrGroup(activity, this, card?.author?.siteId.toString(), card?.author?.isGroup)
            LogFacade.videoClick(pageName, card, "avatar")
        }
        (feedListAdapter as FeedListAdapter).viewMoreAction = Action0 { openRecommendUsers() }

        (feedListAdapter as FeedListAdapter).userGroupUserClickAction = Action1 { o ->
            val card = o as SiteCard
            openSiteCard(card)
        }

        (feedListAdapter as FeedListAdapter).moreClickAction = Action1 { o ->
            val card = o as PostCard
            showMorePostDialog(card)
        }

        (feedListAdapter as FeedListAdapter).reasonClickAction = Action1 { o ->
            val reason = o as ReferenceEntity
            openReference(reason)
        }

        (feedListAdapter as FeedListAdapter).imageClickAction = Action2 { o, s ->
            val card = o as PostCard
            onImageClick(card, s)
        }

        (feedListAdapter as FeedListAdapter).tagClickAction = Action1 { o ->
            val tag = o as TagEntity

            openTag(tag)
        }

        (feedListAdapter as FeedListAdapter).likeClickAction = Action2 { o, f ->
            val card = o as PostCard

            // Text posts and films log the like with no gesture; other posts pass double_like when
            // f is true (double tap) and icon otherwise.
            likePost(card, if (card.isPostText || card.isFilm) null else if (f) "double_like" else "icon")
        }

        (feedListAdapter as FeedListAdapter).collectClickAction = Action1 { o ->
            val card = o as PostCard

            toggleCollect(card)
        }
        (feedListAdapter as FeedListAdapter).collectVideoClickAction = Action1 { o ->
            val holder = o as RecommendBaseVideoViewHolder
            val card = holder.item?.videoCard
            if (card != null) {
                if (!AccountManager.instance().isLogin()) {
                    // Guests get the collect icon drawn with the opposite of card.isCollected and
                    // go to login; no request is sent.
                    holder.updateCollect(!card.isCollected, card.collectNum)
                    if (activity != null) {
                        IntentUtils.startLoginStartActivity(activity!!, pageName, pageName, "")
                        activity!!.overridePendingTransition(R.anim.in_from_bottom,R.anim.out_from_stop)
                    }
                    return@Action1
                }
                // For a logged-in user the holder shows card.isCollected, and that same state
                // chooses between collectVideo and uncollectVideo.
                holder.updateCollect(card.isCollected, card.collectNum)
                if (card.isCollected) collectVideo(card, holder)
                else uncollectVideo(card)

            }
            return@Action1
        }
        (feedListAdapter as FeedListAdapter).videoLikeClickAction = Action1 { o ->
            val holder = o as RecommendBaseVideoViewHolder
            val card = holder.item?.videoCard
            if (card != null) {
                val isLogin = AccountManager.instance().isLogin()
                if (!isLogin) {
                    // For guests the liked flag is flipped and the holder redrawn, leaving the
                    // like count untouched, and no request is sent.
                    card.liked = !card.liked
                    holder.updateLike(card.liked, card.favorites)
                    IntentUtils.startLoginStartActivity(activity, pageName)
                    activity!!.overridePendingTransition(R.anim.in_from_bottom,R.anim.out_from_stop)
                    return@Action1
                }
                // liked already holds the new state, so the count follows it: 10 likes with liked
                // now true gives 11, with liked now false gives 9; toggleVideoLike moves it back
                // if the request fails.
                card.favorites += if (card.liked) 1 else -1
                holder.updateLike(card.liked, card.favorites)
                toggleVideoLike(card, holder)
            }
            return@Action1
        }
        (feedListAdapter as FeedListAdapter).videoCommentClickAction = Action1 { o ->
            val card = o as VideoCard
            showCommentDialog(card)
            LogFacade.recommendInsertAction(card.vid, "video", "", "into")
            LogFacade.videoClick(pageName, card, "comment")
        }

        (feedListAdapter as FeedListAdapter).commentBtnClickAction = Action2 { o, s ->
            val card = o as PostCard
            onCommentClick(card, s)
        }

        (feedListAdapter as FeedListAdapter).disLikeClickAction = Action2 { v, o ->
            val card = o as PostCard
            val likeList = AppData.inst().getDisLikeList(card)
            mDialogFactory.showDislikeDialog(v, likeList)
        }

        (feedListAdapter as FeedListAdapter).shareClickAction = Action2 { o, s ->
            val card = o as PostCard
            sharePost(card, s)
        }

        (feedListAdapter as FeedListAdapter).videoShareClickAction = Action3 { o, type, icon ->
            val holder = o as RecommendBaseVideoViewHolder
            val card = holder?.item?.videoCard
            if (card != null) {
                // Only the share icon opens the share dialog and keeps the card for the dialog
                // listeners; a channel icon shares straight to that channel type.
                if (icon == "share") {
                    selectedVideoCard = card
                    userFunc.showShareDialog(this, card)
                } else {
                    ShareUtils.shareVideo(this, card, type)
                }
                LogFacade.videoClick(pageName, card, icon)
            }
        }
        (feedListAdapter as FeedListAdapter).videoMoreClickAction = Action3 { o, type, icon ->
            val holder = o as RecommendBaseVideoViewHolder
            val card = holder?.item?.videoCard
            if (card != null) {
                // The video's comment popup is opened before the more dialog or the direct share.
                showCommentDialogOfVideo(card)

                if (icon == "share") {
                    selectedVideoCard = card
                    userFunc.showMoreDialog(this, card) {
                        // The position is read when the dialog callback runs and before the item
                        // is removed, so notifyItemRemoved gets the row the item had.
                        val position = holder.adapterPosition
                        (feedListAdapter as FeedListAdapter).items.remove(holder?.item)
                        (feedListAdapter as FeedListAdapter).notifyItemRemoved(position)
                    }
                } else {
                    ShareUtils.shareVideo(this, card, type)
                }
                LogFacade.videoClick(pageName, card, icon)
            }
        }
        (feedListAdapter as FeedListAdapter).historyMarkClickAction = Action0 {
            // Scrolls to the top, reloads with position click_refresh and shows the spinner.
            recyclerView?.scrollToPosition(0)
            refreshFeed("click_refresh")
            refreshLayout?.isRefreshing = true
        }

        (feedListAdapter as FeedListAdapter).textClickAction = Action1 { text ->
            IntentUtils.startFollowListActivity(activity, text, 3, pageName)
        }

        (feedListAdapter as FeedListAdapter).followForUserClickAction = Action2 { o, f ->
            val site = o as SiteEntity
            val cb = f as CheckBox

            // Follows from a user card without redrawing other posts of the same site, since
            // syncCards is false.
            handleFollowClick(site, cb, false)
        }

        (feedListAdapter as FeedListAdapter).followForPostClickAction = Action2 { o, f ->
            val card = o as PostCard
            val cb = f as CheckBox

            followSite(card, cb)
        }

        (feedListAdapter as FeedListAdapter).followGroupUserClickAction = Action2 { o, f ->
            val site = o as SiteEntity
            val cb = f as CheckBox

            // Same as a user-card follow, logged with from feed_rem.
            handleFollowClick(site, cb, false, null, "feed_rem")
        }

        (feedListAdapter as FeedListAdapter).videoUserFollowClickAction = Action1 { o ->
            val holder = o as RecommendBaseVideoViewHolder
            if (holder?.item != null && holder.item?.videoCard != null) {
                toggleFollowAuthor(holder)
            }
        }

        (feedListAdapter as FeedListAdapter).videoCloseClickAction = Action1 { o ->
            val viewHolder = o as RecommendBaseVideoViewHolder
            removeVideoItem(viewHolder)
        }
        (feedListAdapter as FeedListAdapter).postClickAction = Action1 { o ->
            val post = o as PostCard
            openAttendEvent(post)
        }
        (feedListAdapter as FeedListAdapter).commentInputClickAction = Action2 { o, s ->
            val card = o as PostCard
            submitComment(card, s)
        }
        (feedListAdapter as FeedListAdapter).bannerDisLikeClickAction = Action1 { o ->
            val holder = o as FeedBannerViewHolder
            val feedBannerCard = holder?.item
            if (feedBannerCard != null) {
                (feedListAdapter as FeedListAdapter).items.remove(feedBannerCard)
                (feedListAdapter as FeedListAdapter).notifyDataSetChanged()
                val bannerId = feedBannerCard?.bannerCard?.banner_id
                if (bannerId != null) {
                    closeBanner(bannerId!!)
                    val type = if (feedBannerCard.bannerCard.site == null) {
                        "banner"
                    } else {
                        "new_banner"
                    }
                    LogFacade.recommendInsertAction(bannerId, type, feedBannerCard.bannerCard.url, "close")
                }
            }
        }
        (feedListAdapter as FeedListAdapter).userBannerClickAction = Action1 { o ->
            val card = o as FeedBannerViewHolder
            card?.item?.bannerCard?.site?.let {
                BaseFeedListAdapter.openUserOrGroup(activity, this, it.siteId.toString(), it.isGroup)
                LogFacade.recommendInsertAction(it.siteId.toString(), "new_banner", "", "into")
            }
        }

        (feedListAdapter as FeedListAdapter).followBannerClickAction = Action1 { o ->
            val holder = o as FeedBannerViewHolder
            toggleFollowSite(holder)
        }

        (feedListAdapter as FeedListAdapter).commentLikeClickAction = Action2 { _, _ ->
            isNeedsRefresh = true
        }

        (feedListAdapter as FeedListAdapter).addLoadMoreView(LoadMoreView(activity!!))
        (feedListAdapter as FeedListAdapter).loadMoreAction = Action1 {
            // Load more runs only when the list already has items; an empty list is filled by a
            // refresh instead.
            if ((feedListAdapter as FeedListAdapter).items.size != 0) {
                loadFeed(true, "loadmore")
            }
        }
        recyclerView?.adapter = feedListAdapter as FeedListAdapter
        // The scroll listener is created once per fragment instance and attached to each new list view.
        if (feedScrollListener == null) {
            feedScrollListener = FeedScrollListenerImpl()
        }
        // Removing before adding keeps a single copy of the listener when the same list view is
        // wired again.
        recyclerView?.removeOnScrollListener(feedScrollListener!!)
        recyclerView?.addOnScrollListener(feedScrollListener!!)
        // The base stay-time listener is added after the feed scroll listener.
        super.initStayTimeListener()
    }

    abstract fun refreshFeed()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUserFunctions()
    }

    /**
     * Replaces the base version without calling super, so initLoadMore is not run from here.
     */
    override fun initUserFunctions() {
        userFunc.lifecycle = this
        // The dialog container is the activity's root_view only when the host is MainActivity.
        if (activity != null && activity is MainActivity) {
            userFunc.containerLayout = activity!!.findViewById<RelativeLayout>(R.id.root_view)
        }
        userFunc.deleteCallback = { _, _ -> }
        // Only logs share outcomes: common social channels log by video type, while download and
        // douyin results are logged only for new_film videos.
        userFunc.shareCallback = { video, shareType, shareResult, failReason ->
            if (ShareUtils.isCommonSocialShare(shareType)) {
                if (video.type == "new_film") {
                    //短视频
                    ShareLogHelper.clickShareActionForBeatVideo(pageName, shareType, video.vid)
                } else {
                    ShareLogHelper.clickShareActionForVideo(video.vid, shareType, pageName)
                }
            } else if (shareType == "btn_video_download") {
                if (video.type == "new_film") {
                    //短视频下载
                    LogFacade.beatVideoDownload(video.vid, pageName, shareResult, failReason)
                }
            } else if (shareType == "douyin") {
                if (video.type == "new_film") {
                    ShareLogHelper.shareResult(shareResult, "douyin", "beatvideo", failReason)
                }
            }
        }
    }

    @Suppress("unused")
    fun onEventMainThread(event: VideoLikeEvent) {
        val adapter = (feedListAdapter as FeedListAdapter)
        val list = adapter.items
        for (feedCard in list) {
            val videoCard = feedCard.videoCard
            if (videoCard == null || videoCard.vid != event.vid) continue
            videoCard.favorites = event.likes
            videoCard.liked = event.liked
            notifyCardChanged(feedCard, list, "like")
            break
        }
    }

    @Suppress("unused")
    fun onEventMainThread(event: VideoCommentCountEvent) {
        val adapter = (feedListAdapter as FeedListAdapter)
        val list = adapter.items
        val feedCard = list.find { it?.videoCard?.vid == event.vidId }
        if (feedCard?.videoCard != null) {
            feedCard!!.videoCard.comments = if (event.comentCount > 0) event.comentCount.toString() else ""
            notifyCardChanged(feedCard, list, "comment")
        }
    }

    /**
     * The first load shows the spinner while the refresh runs.
     */
    override fun firstLoad() {
        refreshFeed("refresh")
        refreshLayout?.isRefreshing = true
    }

    /**
     * Does nothing before the list exists; otherwise scrolls to the top, reloads from position and
     * shows the spinner.
     */
    override fun reLoad(topPostId: String, position: String) {
        if (recyclerView != null) {
            recyclerView?.scrollToPosition(0)
            refreshFeed(position)
            refreshLayout?.isRefreshing = true
        }
    }

    private fun openVideoPage(item: VideoCard, isAutoPlay: Boolean) {
        val isBeatVideo = item.type == "new_film"
        // Beat videos open BeatVideoFlowActivity with every new_film card of the feed in order and
        // the index of the tapped one: cards [A beat, B normal, C beat, D beat] tapped on D give
        // list [A, C, D] and position 2; a vid not found leaves position 0.
        if (isBeatVideo) {
            var position = 0
            val list = ArrayList<VideoCard>()
            (feedListAdapter as FeedListAdapter).items.forEachIndexed { index, feedCard ->
                if (feedCard.videoCard != null) {
                    if (feedCard.videoCard.type == "new_film") {
                        list.add(feedCard.videoCard)
                        if (feedCard.videoCard.vid == item.vid) {
                            position = list.size - 1
                        }
                    }
                }
            }
            val intent = BeatVideoFlowActivity.createIndexedIntent(pageName, position, list)
            startActivity(intent)
            // The inline player is paused while the flow page is open.
            videoController.pausedVideo()
            return
        }

        var startPosition = 0L
        var isPlaying = false
        // When the controller is playing or paused on this very video, its position is handed to
        // the detail page, the inline player is hidden and skipPauseOnPause is set so onPause
        // leaves the handed-over playback alone.
        if ((videoController.isVideoPlaying() ||
                videoController.isVideoPaused()) &&
                videoController.videoVid == item.ttVideoId) {
            startPosition = videoController.getCurrentPosition()
            videoPlayerView?.visibility = View.INVISIBLE
            skipPauseOnPause = true
            isPlaying = true
            currentVideoHolder?.mFaceView?.setFaceViewStatus(currentVideoHolder?.mFaceView?.PLAY_NONE)
        }

        val intent = VideoDetailActivity.createIntent(this,
                item.vid, item.ttVideoId, item, startPosition, isPlaying, isAutoPlay)
        intent.setClass(activity, VideoDetailActivity::class.java)
        startActivity(intent)
        activity!!.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)
    }

    /**
     * Plays the tapped holder's video in the shared player: a second tap on the item that owns the
     * player continues, restarts or toggles the cover, while a tap on another item moves the
     * player there and starts the new video.
     */
    private fun playVideoInHolder(view: View, holder: RecommendCommonVideoHolder, tag: String) {
        resetSelectedFragment()
        videoPlayerView?.setFaceViewCallback(this)
        val videoCard = holder.item?.videoCard ?: return

        autoPlayEnabled = true

        val model = PlayModel(videoCard.ttVideoId, videoCard.vid, videoCard.author?.siteId.toString(), holder.position)
        model.title = videoCard.title

        val item = playingItemView
        // The same-item branch also requires the controller to hold this video; otherwise the tap
        // is treated as a new item.
        if (item == view) {
            if (videoController.videoVid == videoCard?.ttVideoId) {
                //设置锚点
                scrollDetector?.attach(view, holder.position)
                // For the POSITION_FLOWPLAY tag the no-wifi play status is set to true and
                // playback continues.
                if (tag == holder.mFaceView.POSITION_FLOWPLAY) {
                    videoController.setNoWifiPlayStatus(true)
                    videoController.continuePlayVideo()
                    LogFacade.videoPlayerViewClick(pageName, model, tag)
                    return
                }
                // Neither playing nor paused: a video neither released nor completed resumes; a
                // released or completed one is played again from the model.
                if (!videoController.isVideoPlaying() && !videoController.isVideoPaused()) {
                    if (!videoController.isVideoReleased() && !videoController.isVideoCompleted()) {
                        holder.mFaceView.setFaceViewStatus(holder.mFaceView.PLAY_PLAYING)
                        videoController.continuePlayVideo()
                        return
                    }
                    holder.mFaceView.setFaceViewStatus(holder.mFaceView.PLAY_LOADING)
                    videoController.playNewVideo(model, videoPlayerView)
                    LogFacade.videoPlayerViewClick(pageName, model, tag)
                    return
                }

                // Playing or paused: the tap only switches the cover view.
                videoPlayerView?.switchCoverViewStatus()
                return
            }
        }

        // The holder from two taps ago is reset first, then the former current holder becomes
        // lastVideoHolder and is reset too, so only the new holder shows the loading face.
        lastVideoHolder?.mFaceView?.setFaceViewStatus(lastVideoHolder?.mFaceView?.PLAY_NONE)
        lastVideoHolder = currentVideoHolder
        lastVideoHolder?.mFaceView?.setFaceViewStatus(currentVideoHolder?.mFaceView?.PLAY_NONE)
        currentVideoHolder = holder

        holder.mFaceView?.setFaceViewStatus(currentVideoHolder?.mFaceView?.PLAY_LOADING)

        //设置锚点
        scrollDetector?.attach(view, holder.position)
        playingItemView = view
        currentVideoHolder = holder

        videoController.playNewVideo(model, videoPlayerView)
        LogFacade.videoPlayerViewClick(pageName, model, tag)
    }

    /**
     * The result is not used; the banner has already left the list.
     */
    private fun closeBanner(bannerId: String) {
        ApiRequests.closeBanner(bannerId, object : SimpleJsonResponseHandler() {
            override fun success() {

            }
        })
    }

    /**
     * Logs and sends the collect; on success the card is marked collected and, unless the user
     * already likes the video and follows its author, a dialog offers both.
     */
    private fun collectVideo(videoCard: VideoCard, holder: RecommendBaseVideoViewHolder?) {
        LogFacade.clickCollectVideoAction(videoCard,
            this.pageName, this.pageRefer, true)
        CollectHttpApi.collectVideo(videoCard.vid, object : SimpleJsonResponseHandler() {
            override fun lifecycle(): PageLifecycle? {
                return this@BaseRecommendFragment
            }

            override fun success() {
                videoCard.isCollected = true
                if (videoCard.liked && videoCard.isFollowing) {
                    return
                }
                mDialogFactory.showCollectSuccessDialog(videoCard.liked, videoCard.isFollowing, object : CollectDialogFragment.CollectDialogListener {
                    // Follow from the dialog redraws this holder and, through
                    // updateUserFollowState, every card of the author, and sends the follow.
                    override fun onFollowClick(isFollow: Boolean) {
                        if (videoCard.author != null) {
                            holder?.updateFollow(isFollow, videoCard.isFollower)
                            updateUserFollowState(isFollow, videoCard.author!!)
                            LogFacade.follow(videoCard.author!!.siteId.toString(), "Y", "collect",
                                pageName, pageRefer)
                        }
                    }

                    override fun onLikeClick(isLiked: Boolean) {
                        videoCard.liked = isLiked
                        // The event and the holder carry favorites + 1 while the card's own count
                        // stays; the VideoLikeEvent handler in this class then copies event.likes
                        // into the matching card, and toggleVideoLike sends the liked state and
                        // undoes the count on failure.
                        val videoLikeEvent = VideoLikeEvent(videoCard.vid, videoCard.liked, videoCard.favorites + 1, AccountManager.getSiteBase(), videoCard)
                        EventBus.getDefault().post(videoLikeEvent)
                        holder?.updateLike(videoCard.liked, videoCard.favorites + 1)
                        toggleVideoLike(videoCard, holder)
                        ToastUtils.show(getText(R.string.text_like_success_tip))
                        LogFacade.interactiveVideoLike(videoCard, pageRefer, pageName, isLiked, "collect")
                    }
                })
            }
        })
    }

    /**
     * Sends the vid through the post collect delete call; the card is marked uncollected only
     * after success.
     */
    private fun uncollectVideo(videoCard: VideoCard) {
        LogFacade.clickCollectVideoAction(videoCard,
            this.pageName, this.pageRefer, false)
        CollectHttpApi.deletePostCollect(videoCard.vid, object : SimpleJsonResponseHandler() {
            override fun lifecycle(): PageLifecycle? {
                return this@BaseRecommendFragment
            }

            override fun success() {
                videoCard.isCollected = false
            }
        })
    }


    /**
     * Asks the server to set pinning to the opposite of isWorkTop; only on success the flag
     * changes, a toast shows and two events are posted, and a status-code failure shows the
     * server's message.
     */
    private fun toggleWorkTop(card: VideoCard) {
        val shouldWorkTop = !card.isWorkTop
        LogFacade.clickWorkTopVideoAction(card, pageName, pageRefer, shouldWorkTop)
        UserApi.setTopVideo(shouldWorkTop, card.vid, object : JsonResponseHandler<WorkTopModel> (){
            override fun lifecycle(): PageLifecycle? {
                return this@BaseRecommendFragment
            }

            override fun success(data: WorkTopModel) {
                card.isWorkTop = shouldWorkTop
                ToastUtils.showLowerCenter(if (shouldWorkTop) "置顶成功" else "已取消置顶")
                EventBus.getDefault().post(ReservedPlaceholder())
                EventBus.getDefault().post(UserOwnWorkTopEvent(card.isWorkTop, card.vid))
            }

            override fun statusCodeFailed(r: StatusCodeFailedResult) {
                ToastUtils.showCenter(r.message)
            }
        })
    }

    /**
     * When the visible inline player shows the video being removed, the player and its container
     * are hidden and playback stopped before the item leaves the list; the row removal is notified
     * only if the item was found.
     */
    private fun removeVideoItem(holder: RecommendBaseVideoViewHolder?) {
        if (holder == null) {
            return
        }
        if (containerLayout.visibility == View.VISIBLE
                && holder.item?.videoCard?.ttVideoId == videoController.videoVid) {
            videoPlayerView?.visibility = View.GONE
            containerLayout.visibility = View.GONE
            if (videoController.isVideoPlaying() || videoController.isVideoPaused()) {
                videoController.videoStop()
            }
        }
        if ((feedListAdapter as FeedListAdapter).items.remove(holder.item)) {
            (feedListAdapter as FeedListAdapter).notifyItemRemoved(holder.adapterPosition)
        }
    }


    override fun onPlayPause() {
    }

    /**
     * The current holder's face shows the no-wifi view for that video.
     */
    override fun onPlayNoWifiShow(videoModel: VideoModel) {
        currentVideoHolder?.mFaceView?.showNoWifiView(videoModel)
    }

    /**
     * Playback can start, so the current holder shows the playing face.
     */
    override fun onPlayable() {
        currentVideoHolder?.mFaceView?.setFaceViewStatus(currentVideoHolder?.mFaceView?.PLAY_PLAYING)
    }

    /**
     * When the stopped video is the current holder's, its face goes to PLAY_NONE; otherwise
     * lastVideoHolder is reset.
     */
    override fun onPlayStop() {
        if (videoController.videoVid == currentVideoHolder?.item?.videoCard?.ttVideoId
                && videoController.isVideoStoped()) {
            currentVideoHolder?.mFaceView?.setFaceViewStatus(currentVideoHolder?.mFaceView?.PLAY_NONE)
            return
        }
        lastVideoHolder?.mFaceView?.setFaceViewStatus(lastVideoHolder?.mFaceView?.PLAY_NONE)
    }

    override fun onStalled() {
    }

    /**
     * A video that ends while the activity is landscape turns the activity back to portrait.
     */
    override fun onPlayCompletion() {
        currentVideoHolder?.mFaceView?.setFaceViewStatus(currentVideoHolder?.mFaceView?.PALY_COMPLATION)
        if (activity != null && activity!!.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Once the view exists, switchFlag false stops a playing or paused video.
     */
    override fun fragmentSwitch(switchFlag: Boolean) {
        if (!switchFlag && isViewCreated) {
            if (videoController.isVideoPlaying() || videoController.isVideoPaused()) {
                videoController.videoStop()
            }
        }
    }


    /**
     * Hiding the page stops a playing or paused video in the same way as fragmentSwitch(false).
     */
    override fun setUserVisible(visible: Boolean) {
        super.setUserVisible(visible)
        if (!visible && isViewCreated) {
            if (videoController.isVideoPlaying() || videoController.isVideoPaused()) {
                videoController.videoStop()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        skipPauseOnPause = false
    }

    /**
     * Pauses the current holder's video only when the controller's pageTag is this page, so a
     * player in use by another page is left as is; skipPauseOnPause skips this after a hand-off,
     * and a finishing activity stops playback instead.
     */
    override fun onPause() {
        super.onPause()
        if (!skipPauseOnPause) {
            if (videoController.videoVid == currentVideoHolder?.item?.videoCard?.ttVideoId) {
                if (videoController.pageTag == pageName) {
                    videoController.pausedVideo()
                }
            }
        }
        if (activity != null && activity!!.isFinishing) {
            if (videoController.isVideoPlaying() || videoController.isVideoPaused()) {
                videoController.videoStop()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventObserverUtils.unregisterRewardObserver()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only for the active, visible page with an inflated player: the container is looked up
        // again, the controller gets the new configuration with player and container, and global
        // layout tracking is off while full screen.
        if (isActive && userVisibleHint) {
            val container = view?.findViewById<View>(R.id.container_layout)
            if (container == null || videoPlayerView == null) {
                return
            }
            containerLayout = container as FrameLayout
            if (activity != null) {
                videoController.onConfigurationChanged(activity as Activity, newConfig, videoPlayerView, containerLayout)
            }
            scrollDetector?.enableGlobalLayout = !scrollDetector!!.isFullScreen()
        }
    }

    /**
     * Guests go to login. Otherwise the author's flag is flipped and the holder redrawn before the
     * request; updateSiteFollowStateByUser sends that state and sets the follow view back if it
     * fails.
     */
    private fun toggleFollowAuthor(holder: RecommendBaseVideoViewHolder?) {
        val item = holder?.item ?: return
        val videoCard = item.videoCard
        val author = videoCard?.author ?: return

        if (!AccountManager.instance().isLogin()) {
            IntentUtils.startLoginStartActivity(activity, pageName, pageName, null)
            activity!!.overridePendingTransition(R.anim.in_from_bottom,R.anim.out_from_stop)
            return
        }

        author.isFollowing = !author.isFollowing
        holder.updateFollow(author.isFollowing, author.isFollower)
        updateSiteFollowStateByUser(author.isFollowing, author, holder.ctvUserFollow)
        LogFacade.follow(author.siteId.toString(), if (author.isFollowing) "Y" else "N", "",
                pageName, pageRefer)
    }

    /**
     * Same flow for a banner's site, except updateUserFollowState also redraws every post or video
     * card of that site.
     */
    private fun toggleFollowSite(holder: FeedBannerViewHolder?) {
        val item = holder?.item ?: return
        val bannerCard = item.bannerCard
        val site = bannerCard?.site ?: return

        if (!AccountManager.instance().isLogin()) {
            IntentUtils.startLoginStartActivity(activity, pageName, pageName, null)
            activity!!.overridePendingTransition(R.anim.in_from_bottom,R.anim.out_from_stop)
            return
        }

        site.isFollowing = !site.isFollowing
        holder.updateFollow(site.isFollowing, site.isFollower)
        updateUserFollowState(site.isFollowing, site)
        LogFacade.follow(site.siteId.toString(), if (site.isFollowing) "Y" else "N", "new_banner",
                pageName, pageRefer)
    }

    /**
     * A position of comment_send is logged as comment, any other as view_comment; either way the
     * post opens at its comments.
     */
    protected fun onCommentClick(postCard: PostCard, position: String) {
        if (position == "comment_send") {
            FeedLogHelper.feedRecommendEvent(postCard, "comment")
        } else {
            FeedLogHelper.feedRecommendEvent(postCard, "view_comment")
        }
        FeedLogHelper.feedContentBtnClickAction(postCard.post_id, pageName, pageRefer, position)
        openPostComments(postCard)
    }

    /**
     * Calls refresh() on the comment popup if one was built, then releases userFunc.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (commentDialog != null) {
            commentDialog?.refresh()
        }
        userFunc.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so dialogs started by userFunc get their results.
        userFunc.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Acts on selectedVideoCard: delete asks for confirmation, work top toggles pinning, copy link
     * copies shareUrl, collect toggles collection, and any other channel shares outward and clears
     * the card; the dialog is dismissed whenever a card is set, and nothing happens without one.
     */
    private val shareDialogListener = object : ShareDialogFragment.ShareDialogListener {
        override fun onShareItemClick(shareDataInfo: ShareDataInfo) {
            val shareChannel = shareDataInfo.shareBtnType
            val videoCard = selectedVideoCard
            if (videoCard != null) {
                var doAction = false
                when (shareChannel) {
                    "btn_delete" -> {
                        mDialogFactory.showConfirmDialogOutBottom("确认删除此作品", confirmDeleteListener)
                    }

                    "btn_work_top" -> {
                        toggleWorkTop(videoCard)
                    }

                    "btn_copy_link" -> {
                        AppUtils.copyToClipboard(videoCard.shareUrl)
                        ButtonClickLogHelper.clickCopyLinkForVideo(videoCard, pageName, pageRefer)
                    }

                    "btn_collect" -> {
                        if (videoCard.isCollected) {
                            uncollectVideo(videoCard)
                        } else {
                            collectVideo(videoCard, currentVideoHolder)
                        }
                    }

                    else -> {
                        doAction = true
                    }
                }

                if (doAction) {
                    ShareUtils.shareVideo(this@BaseRecommendFragment, videoCard, shareChannel)
                    selectedVideoCard = null
                }
                mDialogFactory.dismissShareDialog()
            }

        }
    }

    private val confirmDeleteListener = object : ConfirmBottomDialogFragment.ConfirmBottomDialogListener {
        override fun onConfirmClick() {
            // Deletes the card selected in the share dialog, and does nothing when none is selected.
            val videoCard = selectedVideoCard
            if (videoCard != null)
                deleteVideo(this@BaseRecommendFragment, mDialogFactory, videoCard)
        }
    }

}


/**
 * Builds a new VideoActionController on each call.
 */
object UserFuncFactory : () -> VideoActionController {

    override fun invoke(): VideoActionController {
        return VideoActionController()
    }
}

/**
 * Posts a PostDeleteEvent of type video for the card's vid when deleted is true and nothing
 * otherwise.
 */
object UserFuncCallback : (Boolean, VideoCard) -> Unit {

    override fun invoke(deleted: Boolean, video: VideoCard) {
        if (deleted) {
            EventBus.getDefault().post(PostDeleteEvent(video.vid, "video"))
        }
    }
}

/**
 * Redraws a video holder's collect and like buttons from the card's current values.
 */
class VideoCollectLikeUpdater(val viewHolder: RecommendBaseVideoViewHolder) : (VideoCard) -> Unit {

    override fun invoke(videoCard: VideoCard) {
        viewHolder.updateCollect(videoCard.isCollected, videoCard.collectNum)
        viewHolder.updateLike(videoCard.liked, videoCard.favorites)
    }
}

/**
 * 基础处理错误请求
 */
class FailureSilencingHandler : SimpleJsonResponseHandler() {

    override fun success() {
    }

    /**
     * Every failure is marked handled, and success does nothing.
     */
    override fun failed(r: FailedResult) {
        r.setIsHandled(true)
    }
}

/*
 * Shows a vertically snapping list of music-album post cards and plays the card that the snap
 * helper settles on. The subclass issues the request through the abstract loadData(pager,
 * handler); the wrapping loadData(loadMore) decides between the first page and the next page, then
 * resets or advances the shared Pager and refills the adapter. Adapter actions wired in
 * bindListeners turn taps into login prompts, follow, like, comment, share, tag and music-page
 * requests. findSnapHolder defines the current card for scroll, resume, visibility and refresh
 * handling, while currentViewHolder keeps the holder last played, paused or shared. EventBus
 * handlers, active between onCreateView and onDestroyView, copy follow, like, comment-count,
 * download and upload events into the cards, including events this fragment posts itself.
 */
package com.ss.android.evvidex.photomovie.controller

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bytedance.bdtracker.CollectHttpApi
import com.bytedance.bdtracker.PostCommentPopupWindow
import com.bytedance.bdtracker.UserFollowStateEvent
import com.bytedance.bdtracker.PostCommentCountEvent
import com.bytedance.bdtracker.PageIdProvider
import com.bytedance.bdtracker.PostApi
import com.bytedance.bdtracker.LikePostEvent
import com.bytedance.bdtracker.PostCommentWrapper
import com.bytedance.bdtracker.ApiRequests
import com.bytedance.bdtracker.ReservedPlaceholder
import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.VideoDownloadLogger
import com.bytedance.bdtracker.PostCardHolder
import com.bytedance.bdtracker.VideoSaveOutcome
import com.bytedance.bdtracker.VideoDownloadResult
import com.bytedance.bdtracker.FilmVideoDownloadPresenter
import com.ss.android.evvidex.R
import com.ss.android.evvidex.comment.controller.PostCommentListViewWrapper
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.WebViewActivity
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.applog.FeedLogHelper
import com.ss.android.evvidex.common.applog.FilmLogHelper
import com.ss.android.evvidex.common.applog.ShareLogHelper
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.dialog.controller.CollectDialogFragment
import com.ss.android.evvidex.common.dialog.controller.ConfirmBottomDialogFragment
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.eventbus.NoCacheFailUploadTaskEvent
import com.ss.android.evvidex.common.eventbus.UserOwnWorkTopEvent
import com.ss.android.evvidex.common.eventbus.UserSiteUpdateEvent
import com.ss.android.evvidex.common.eventbus.WorksCollectEvent
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.ShareDataInfo
import com.ss.android.evvidex.common.model.bean.WorkTopModel
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.share.model.DownloadVideoEntry
import com.ss.android.evvidex.common.share.model.EventLinkModel
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.detail.controller.EventPageActivity
import com.ss.android.evvidex.detail.controller.PicDetailActivity
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.detail.model.PostFavoriteResultModel
import com.ss.android.evvidex.feed.view.PhotoUploadStateView
import com.ss.android.evvidex.photomovie.model.MusicAlbumListAdapter
import com.ss.android.evvidex.photomovie.model.MusicAlbumResultModel
import com.ss.android.evvidex.photomovie.view.MusicAlbumViewHolder
import com.ss.android.evvidex.publish.controller.PhotoEditPublishActivity
import com.ss.android.evvidex.setting.controller.UserPagerActivity

import de.greenrobot.event.EventBus

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

import platform.android.extension.noDoubleClick
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.http.result.StatusCodeFailedResult
import platform.util.action.Action0
import platform.util.action.Action1

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Subclasses supply the request (loadData with a Pager), the adapter (createAdapter) and a hook
 * after each successful page (onDataLoaded), and may switch on pager mode or turn off load-more.
 */
abstract class BaseMusicAlbumListFragment : BackHandledFragment(), PageIdProvider {

    protected lateinit var mContentView: RelativeLayout

    protected lateinit var guideLayout: View
    protected lateinit var freshLayout: SwipeRefreshLayout
    protected lateinit var recyclerView: RecyclerView
    lateinit var mAdapter: MusicAlbumListAdapter
    protected lateinit var ivTitleLeft: ImageView
    /**
     * Cursor for load-more requests. It changes only on success: next(beforeTimestamp) after a
     * load-more and reset(beforeTimestamp) after a refresh. A refresh sends a fresh Pager(), so a
     * failed refresh leaves this cursor as it was.
     */
    protected var pager: Pager = Pager()
    private var lastResumeTime = 0L
    /**
     * Adapter position of the card that was snapped when scrolling last settled. It is updated
     * even when that card was already the current one.
     */
    protected var pageIndex = 0
    protected var uploadStateView: PhotoUploadStateView? = null
        private set
    private var commentPopup: PostCommentPopupWindow? = null
    /**
     * Holder last started, continued, paused or shared. The share dialog listener takes its card
     * from here. The event handlers compare its item with the changed card so that only this
     * holder is redrawn directly.
     */
    private var currentViewHolder: MusicAlbumViewHolder? = null
    /**
     * Created on the first download whose storage permission is granted, and then reused for later
     * downloads.
     */
    private var downloadPresenter: FilmVideoDownloadPresenter? = null
    var followAction: Action0? = null
    /**
     * Makes one card settle at a time; its findSnapView result is what findSnapHolder treats as
     * the current card.
     */
    private val mSnapHelper = PagerSnapHelper()
    /**
     * Notified from setUserVisibleHint, right after the onListVisibleChanged hook.
     */
    var visibilityListener: ListVisibilityListener? = null

    interface ListVisibilityListener {
        fun onListVisibleChanged(isVisible: Boolean)
    }

    fun setListVisibilityListener(listener: ListVisibilityListener?) {
        visibilityListener = listener
    }

    // In a pager, an author tap switches to the user page through this action.
    fun setSwitchToUserPageAction(action: Action0?) {
        followAction = action
    }

    // The host pager tells the list whether it is the page the user sees.
    override fun setVisibleToUser(isVisibleToUser: Boolean) {
        // Assigning the property goes through the overridden setUserVisibleHint below, so the hook
        // and the listener both fire.
        userVisibleHint = isVisibleToUser
    }

    // The list is shown again: playback restarts once canPlay() allows it.
    fun onListShown() {
        postponePlay()
    }

    fun onListHidden() {
        pausePlayback()
    }

    // Leaving the list pauses it; true when something was paused, so it continues on return.
    fun onListLeft(): Boolean {
        return pausePlayback()
    }

    fun onListReturned(sureVisible: Boolean) {
        // sureVisible = true makes canPlay skip its pager visibility check, so a caller that
        // already knows the page is shown can resume playback.
        continuePlayback(sureVisible)
    }

    /**
     * Called first from setUserVisibleHint; the base version does nothing.
     */
    open fun onListVisibleChanged(visible: Boolean) {}

    private fun initViews(rootView: View) {
        rootView.setBackgroundResource(R.color.sezhi_8)
        run {
            mContentView = rootView.findViewById(R.id.content_view)
            guideLayout = rootView.findViewById(R.id.rl_guide_layout)
            uploadStateView = rootView.findViewById(R.id.photoUploadStateView)
            freshLayout = rootView.findViewById(R.id.common_freshlayout)
            recyclerView = rootView.findViewById(R.id.common_recyclerview)
            recyclerView.itemAnimator = DefaultItemAnimator()
            mSnapHelper.attachToRecyclerView(recyclerView)

            ivTitleLeft = rootView.findViewById(R.id.iv_title_left)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class inflates getLayoutResId(); the cast assumes it returned a view, and
        // initViews needs that view before any other code touches the lateinit fields.
        val view = super.onCreateView(inflater, container, savedInstanceState) as View
        initViews(view)
        // Registration is paired with the unregister in onDestroyView, so events are received only
        // while this view exists.
        EventBus.getDefault().register(this)
        return view
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_music_album_list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindListeners()
    }

    private fun bindListeners() {
        ivTitleLeft.setImageResource(R.drawable.ic_back_in_photo_movie)
        // noDoubleClick filters repeated taps before the back press is forwarded to the activity.
        ivTitleLeft.noDoubleClick(rx.functions.Action1 { activity?.onBackPressed() })
        run {
            freshLayout.setProgressViewOffset(false, 0, 300)
            freshLayout.setColorSchemeResources(R.color.theme_1)
            freshLayout.setOnRefreshListener {
                // Offline, the spinner is simply stopped and no request is made, so the current
                // items stay on screen.
                if (!Utils.isConnected(context)) {
                    freshLayout.isRefreshing = false
                } else {
                    loadData(false)
                }
            }
            // The subclass builds the adapter, and every tap callback is attached here before it
            // is set on the RecyclerView.
            mAdapter = createAdapter().apply {
                loadMoreAction = Action0 {
                    // Load-more is skipped when the subclass disables it, when the list is still
                    // empty (the first page comes from a refresh) and while a request is in
                    // flight. loadData checks that in-flight flag again.
                    if (!isLoadMoreEnabled()) {
                        return@Action0
                    }
                    if (items.size == 0) {
                        return@Action0
                    }
                    if (!isLoadMoreRequested) {
                        loadData(true)
                    }
                }

                // The snapped holder's isPlaying decides between pause and continue, and the call
                // is made on the tapped holder. Nothing happens when no holder is snapped.
                itemClickAction = Action1 {
                    findSnapHolder()?.apply {
                        if (isPlaying) {
                            it.playPause()
                        } else {
                            it.playContinue()
                        }
                    }
                }

                userClickAction = Action1 {
                    val siteId = it.item?.site?.site_id
                    if (siteId != null) {
                        FeedLogHelper.feedRecommendEvent(it.item, "author")
                        FeedLogHelper.postRecommendPostUserAction(it.item, "author")
                        // Inside a pager with a switch action set, the tap is handed to the host;
                        // otherwise the user page is opened as a new activity with its own
                        // transition.
                        if (isInPagerAdapter && followAction != null) {
                            followAction?.action()
                        } else {
                            activity?.let { activity ->
                                startActivity(UserPagerActivity.newIntent(activity, siteId, pageName, ""))
                                activity.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)
                            }
                        }
                    }
                }

                followClickAction = Action1 {
                    val site = it.item?.site
                    if (site != null) {
                        // Logged-out users get the login screen and the follow flag is left
                        // unchanged.
                        if (!AccountManager.isLogin()) {
                            IntentUtils.startLoginStartActivity(activity, pageName)
                            activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                        } else {
                            // The flag is flipped and shown before the request.
                            // updateUserFollowState reverts both if the request reports no model.
                            site.is_following = !site.is_following
                            it.updateUserFollow(site.is_following)
                            updateUserFollowState(site.is_following, site)
                            val followFlag = if (site.is_following) {
                                FeedLogHelper.feedRecommendEvent(it.item, "follow")
                                "Y"
                            } else {
                                "N"
                            }
                            // "Y" is logged when the tap turned following on and "N" when it
                            // turned it off; the extra recommend event is sent only for "Y".
                            LogFacade.follow(site.site_id, followFlag, "music_album", pageName, pageRefer)
                        }
                    }
                }

                likeClickAction = Action1 {
                    it.item?.apply {
                        if (!AccountManager.isLogin()) {
                            IntentUtils.startLoginStartActivity(activity, pageName)
                            activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                        } else {
                            // The like state is flipped locally and shown on the holder before the
                            // request. updatePostLikeState later broadcasts the server's count.
                            this.is_favorite = !this.is_favorite
                            it.updateLike(this.is_favorite, true)
                            updatePostLikeState(this.is_favorite, this.post_id, this)
                            LogFacade.interactiveLike(this, pageRefer, pageName, this.is_favorite, "music_album")
                        }
                    }
                }

                commentClickAction = Action1 {
                    showCommentPopup(it.item)
                }

                shareClickAction = Action1 {
                    // Remembered so that shareDialogListener acts on this card once an item in the
                    // dialog is chosen.
                    currentViewHolder = it
                    showShareDialog(it)
                    FeedLogHelper.feedRecommendEvent(it.item, "share")
                }

                tagClickAction = Action1 {
                    val tags = it.item?.tags
                    if (tags != null && tags.isNotEmpty()) {
                        // Only the first displayable tag is used. Event tags open the event page
                        // (film events also log an extra click) and other tags open the tag page.
                        val tagEntity = EventLinkModel.getFirstShowTag(tags)
                        if (tagEntity != null) {
                            if (tagEntity.isEventTag()) {
                                val intent = EventPageActivity.createIntent(pageName, tagEntity.tag_id, tagEntity.tag_name)
                                intent.setClass(activity, EventPageActivity::class.java)
                                startActivity(intent)
                                if (tagEntity.isPhotoFilmEvent()) {
                                    FilmLogHelper.clickFilmEvent(tagEntity.tag_id, pageName, pageRefer)
                                }
                            } else {
                                val intent = TagPageActivity.createIntent(pageName, tagEntity.tag_id, tagEntity.tag_name)
                                intent.setClass(activity, TagPageActivity::class.java)
                                startActivity(intent)
                            }
                            activity?.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)
                        }
                        // Logged whenever the card has tags, even if none of them is displayable
                        // and no page was opened.
                        FeedLogHelper.feedRecommendEvent(it.item, "tag")
                    }
                }

                musicClickAction = Action1 {
                    it.item?.apply {
                        // Cards without a musicModel ignore the tap.
                        musicModel?.also { model ->
                            FilmLogHelper.clickEnterSameMusic(model.musicId.toString(), pageName, pageRefer)
                            FeedLogHelper.feedRecommendEvent(it.item, "music")
                            val intent = MusicSameAlbumListActivity.createIntentForModel(this@BaseMusicAlbumListFragment, model)
                            startActivity(intent)
                        }
                    }
                }
            }

            recyclerView.adapter = mAdapter

            // Playback follows the snap position. When scrolling goes idle, the snapped card is
            // compared with the current one by post_id.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(pRecyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(pRecyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val holder = findSnapHolder()
                        if (holder is MusicAlbumViewHolder) {
                            // A missing id is compared as "", so two cards that both lack an id
                            // count as the same card and no switch happens.
                            val currentId = currentViewHolder?.item?.post_id ?: ""
                            val newId = holder.item?.post_id ?: ""
                            // Example: the current card has id "a" and the user swipes to "b". The
                            // old holder is stopped and the new one is played with preloading.
                            // Settling back on "a" does not restart it.
                            if (currentId != newId) {
                                currentViewHolder?.playStop()
                                playHolder(holder)
                            }
                            pageIndex = holder.position
                            currentViewHolder = holder
                        }
                    }
                }
            })
        }
    }

    private fun showCommentPopup(card: PostCard?) {
        if (card != null && activity != null) {
            FeedLogHelper.feedRecommendEvent(card, "comment")
            // One popup is kept per post: showing the same post again reuses it. For a different
            // post the old popup is refreshed and replaced. Its source label is pageName on
            // "page_film" and pageRefer everywhere else.
            if (commentPopup == null || !TextUtils.equals(commentPopup!!.post.post_id, card.post_id)) {
                commentPopup?.refresh()
                commentPopup = PostCommentPopupWindow(
                        activity!!, PostCommentListViewWrapper.CommentTheme.LIGHT,
                        card, false, null, when (pageName) {
                    "page_film" -> pageName
                    else -> pageRefer
                }, null
                )
            }
            commentPopup?.show()
        }
    }

    /**
     * One-shot request from HomeMusicAlbumDetailActivity. The flag is cleared before showing, so
     * later calls do nothing until the activity sets it again.
     */
    protected fun showCommentIfNeeded(card: PostCard?) {
        val activity = activity
        if (activity != null && activity is HomeMusicAlbumDetailActivity) {
            if (activity.showComment) {
                activity.showComment = false
                showCommentPopup(card)
            }
        }
    }

    /**
     * Returns null before the view exists, without a layout manager or snapped view, or when the
     * snapped child is another holder type. Every playback method treats null as "nothing to
     * play".
     */
    fun findSnapHolder(): MusicAlbumViewHolder? {
        if (!isViewCreated) {
            return null
        }
        val manager = recyclerView.layoutManager
        if (manager != null) {
            val snapView = mSnapHelper.findSnapView(manager)
            if (snapView != null) {
                val holder = recyclerView.getChildViewHolder(snapView)
                if (holder is MusicAlbumViewHolder) {
                    return holder
                }
            }
        }
        return null
    }

    /**
     * The first load is a refresh, with a fresh Pager.
     */
    override fun firstLoad() {
        loadData(false)
    }

    fun onEventMainThread(event: UserFollowStateEvent) {
        // Only the first card whose author matches is updated. If two cards share an author, the
        // second keeps its old flag until reloaded.
        mAdapter.items.find { it?.site?.site_id == event.userId }?.also {
            it.site?.apply {
                this.is_following = event.followState
                if (currentViewHolder?.item == it) {
                    currentViewHolder?.updateUserFollow(this.is_following)
                }
            }
        }
    }

    fun onEventMainThread(event: LikePostEvent) {
        // The card data takes the event's state and count. Only the current holder is redrawn at
        // once; other cards show the values when they are rebound.
        mAdapter.items.find { it?.post_id == event.postId }?.also {
            it.is_favorite = event.liked
            it.favorites = event.likes
            if (currentViewHolder?.item == it) {
                currentViewHolder?.updateLike(event.liked, false)
            } else {
                it.is_favorite = event.liked
                it.favorites = event.likes
            }
        }
    }

    /**
     * Sets the count on the matching card and redraws the whole list, because that card's holder
     * is not tracked.
     */
    fun onEventMainThread(event: PostCommentCountEvent) {
        mAdapter.items.find { it?.post_id == event.postId }?.also {
            it.comments = event.comentCount
            mAdapter.notifyDataSetChanged()
        }
    }

    fun onEventMainThread(event: PostCommentWrapper) {
        mAdapter.items.find { it?.post_id == event.postId }?.also {
            it.comments = event.comentCount
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 下载结果
     */
    fun onEventMainThread(event: VideoDownloadResult) {
        // Acts only on successful downloads whose entry is tagged "film", as created in
        // startShareToDouyin, and only while attached to an activity. The outcome of the share is
        // re-posted as VideoSaveOutcome, which the next handler logs.
        if (event.entry.entryPosition == "film" && event.isSuccess && activity != null) {
            ShareUtils.shareDouyinVideoAndCheck(
                    activity!!,
                    event.filePath,
                    event.entry.argString
            ) { isSuccess: Boolean, reason: String ->
                EventBus.getDefault().post(VideoSaveOutcome(event.entry, isSuccess, reason))
            }
        }
    }

    /**
     * Logs every "film" outcome: both this fragment's share results and the not-installed failures
     * posted by startShareToDouyin.
     */
    fun onEventMainThread(event: VideoSaveOutcome) {
        if (event.entry.entryPosition == "film") {
            ShareLogHelper.shareResult(event.isSuccess, "douyin", "music_album", event.reason)
        }
    }

    fun onEventMainThread(event: PostCardHolder) {
        // A posted card starts the same share flow as the dialog's share icon, with "release" as
        // the logged source.
        startShareToDouyin(event.postCard, "release")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the comment popup that showCommentPopup kept.
        commentPopup?.refresh()
    }

    /**
     * Single entry point for refresh and load-more. The adapter's isLoadMoreRequested flag blocks
     * a second request of either kind until end() clears it.
     */
    protected open fun loadData(loadMore: Boolean) {
        if (this.mAdapter.isLoadMoreRequested) {
            return
        }
        this.mAdapter.isLoadMoreRequested = true
        // A refresh asks for the first page with a new Pager; load-more continues from the stored
        // cursor.
        val requestPager = if (loadMore) pager else Pager()
        loadData(requestPager, object : JsonResponseHandler<MusicAlbumResultModel>() {
            override fun end(result: IResult) {
                // Stops the refresh spinner and clears the in-flight flag for both results, so the
                // next pull or scroll can request again.
                freshLayout.isRefreshing = false
                this@BaseMusicAlbumListFragment.mAdapter.isLoadMoreRequested = false
            }

            override fun lifecycle(): PageLifecycle {
                return this@BaseMusicAlbumListFragment
            }

            override fun success(response: MusicAlbumResultModel) {
                loadingFinished()

                // After a non-empty refresh, the old card is stopped and play is retried after 400
                // ms, so the new first card can lay out before canPlay and findSnapHolder run.
                if (!loadMore && response.list.size > 0) {
                    stopPlayback()
                    postponePlay(400)
                }

                // Example: 10 items with more = false disables load-more; 0 items disables it
                // whatever more says.
                mAdapter.isLoadMoreDisabled = response.list.size <= 0 || !response.more
                if (loadMore) {
                    pager.next(response.beforeTimestamp)
                } else {
                    pager.reset(response.beforeTimestamp)
                    // A refresh replaces the list; load-more appends to it.
                    mAdapter.items.clear()
                }
                mAdapter.addItems(response.list)
                mAdapter.notifyDataSetChanged()
                // Receives the Pager that was sent with the request, which for a refresh is the
                // fresh one and not the stored cursor.
                onDataLoaded(requestPager, response)
                if (loadMore && response.list.size > 0) {
                    // Warms the image cache for the first card of the new page.
                    preloadImages(response.list[0])
                }
            }

            override fun failed(result: FailedResult) {
                // On failure only the loading state ends; items and cursor stay as they were.
                loadingFinished()
            }
        })
    }

    /**
     * Must send the request for the given page and report through the handler; loadData(loadMore)
     * relies on its end, success and failed calls.
     */
    abstract fun loadData(pager: Pager, handler: JsonResponseHandler<MusicAlbumResultModel>)

    abstract fun createAdapter(): MusicAlbumListAdapter

    /**
     * Called after the adapter has been refilled and redrawn.
     */
    abstract fun onDataLoaded(pager: Pager, result: MusicAlbumResultModel)

    open fun isInPagerMode(): Boolean = false

    /**
     * Mirrors isInPagerMode(). It decides whether canPlay and onPageResume require isVisibleToUser
     * and whether an author tap switches pages.
     */
    val isInPagerAdapter: Boolean
        get() = isInPagerMode()

    protected open fun isLoadMoreEnabled(): Boolean = true

    // The title bar's right icon (the tab list puts search there).
    protected fun searchIcon(): ImageView = view!!.findViewById(R.id.iv_title_right)

    open fun isDetailPage(): Boolean = false

    // Shows the no-content state while the list is empty.
    protected fun updateEmptyState() {
        // With items present, the loading state is simply finished.
        if (mAdapter.items.isEmpty()) {
            showNoContent()
        } else {
            loadingFinished()
        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    private fun updatePostLikeState(isFavorite: Boolean, postId: String, postCard: PostCard) {
        // Nothing is posted on failure, so the optimistic flag set by the caller stays.
        PostApi.toggleFavoriteInFragment(postId, isFavorite, { success: Boolean, model: PostFavoriteResultModel? ->
            if (success && model != null) {
                // The points toast is shown only when liking and the server granted points.
                if (model.point > 0 && isFavorite) {
                    ToastUtils.showCenter(resources.getString(R.string.text_like_success_tip_first, model.point.toString()))
                }
                // Broadcasts the card's current flag with the server's count; this fragment's own
                // LikePostEvent handler then applies the count to the list.
                EventBus.getDefault().post(LikePostEvent(postCard.post_id, AccountManager.siteBase, postCard.is_favorite, model.favoriteCount, postCard))
            }
        }, this, pageName)
    }

    fun currentSite(): SiteEntity? {
        // The author of the snapped card, or null when no card is snapped.
        return findSnapHolder()?.item?.site
    }

    private fun updateUserFollowState(follow: Boolean, site: SiteEntity) {
        UserApi.followFromFragment(this, follow, site.site_id, pageName) { model ->
            if (model == null) {
                // A null model means the follow failed, so the optimistic flag and the shown card
                // are reverted.
                site.is_following = !follow
                // Only the current holder is redrawn; other cards showing this author keep the
                // stale view until rebound.
                if (currentViewHolder?.item?.site == site) {
                    currentViewHolder?.updateUserFollow(site.is_following)
                }
            } else {
                ToastUtils.showCenter(model.isShowPoint())
                EventBus.getDefault().post(UserSiteUpdateEvent())
                // Other pages, and this fragment's handler, apply the new state from this event.
                EventBus.getDefault().post(UserFollowStateEvent(follow, site.site_id, pageName))
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The subclass hook runs before the external listener.
        onListVisibleChanged(isVisibleToUser)
        visibilityListener?.onListVisibleChanged(isVisibleToUser)
    }

    open fun showShareDialog(holder: MusicAlbumViewHolder) {
        // The listener below handles whatever item the dialog reports.
        mDialogFactory.showFilmShareDialog(shareDialogListener, holder.item)
    }

    val shareDialogListener: ShareDialogFragment.ShareDialogListener = object : ShareDialogFragment.ShareDialogListener {
        override fun onShareItemClick(shareDataInfo: ShareDataInfo) {
            val shareBtnType = shareDataInfo.shareBtnType
            // Without a current card the dialog is left open and nothing happens.
            val card = currentViewHolder?.item ?: return
            when (shareBtnType) {
                "btn_work_top" -> toggleWorkTop(card)
                "btn_edit" -> {
                    val intent = PhotoEditPublishActivity.createIntent(this@BaseMusicAlbumListFragment, card)
                    startActivity(intent)
                    activity!!.overridePendingTransition(getCompatInAnimResId(true), R.anim.out_from_stop)
                }
                "btn_collect" -> if (card.isCollected) {
                    uncollectPost(card)
                } else {
                    collectPost(card)
                }
                "btn_delete" -> mDialogFactory.showConfirmDialogOutBottom("确认删除此作品", object : ConfirmBottomDialogFragment.ConfirmBottomDialogListener {
                    override fun onConfirmClick() {
                        deleteBlog(card.post_id)
                    }
                })
                "btn_report" -> mDialogFactory.showReportDialog(card.post_id, pageName, card)
                "douyin" -> startShareToDouyin(card, "icon")
                "btn_video_download" -> {
                    startDownloadVideo(card)
                    VideoDownloadLogger.logDownloadStep(
                            "download_photo_film_click",
                            currentPage = pageName,
                            enterFrom = pageRefer,
                            contentId = card.post_id
                    )
                }
                "btn_pic_parameter" -> card.images?.also { list ->
                    if (list.size > 0) {
                        mDialogFactory.showPicExifDialog(list[0].img_id.toString())
                    }
                }
                "btn_img_model" -> if (activity != null) {
                    val list = mutableListOf<PostCard>()
                    list.add(card)
                    val intent = PicDetailActivity.IntentFactory.createIntent(
                            activity!!, pageName, "", list
                    )
                    startActivity(intent)
                    activity!!.overridePendingTransition(com.ss.android.evvidex.R.anim.in_from_bottom, com.ss.android.evvidex.R.anim.out_from_stop)
                } else {
                    return
                }
                "btn_crbt" -> {
                    val url = AppSettingManager.instance().crbtUrl
                    // With no configured URL no page opens, but the click is still logged.
                    if (!TextUtils.isEmpty(url)) {
                        val intent = WebViewActivity.makeIntent(url, resources.getString(R.string.more_video_crbt), tag)
                        intent.setClass(context, WebViewActivity::class.java)
                        context?.startActivity(intent)
                    }
                    ButtonClickLogHelper.buttonClick(
                            card.post_id,
                            position = "video_ring",
                            userId = AccountManager.instance().userId)
                }
                else -> ShareUtils.shareMusicAlbum(activity, this@BaseMusicAlbumListFragment, card, shareBtnType, "icon")
            }

            // Reached by every branch except the early returns.
            mDialogFactory.dismissShareDialog()
        }
    }

    private fun startShareToDouyin(postCard: PostCard, source: String) {
        ShareLogHelper.clickShareActionForFilm(postCard.post_id, "douyin", pageName, source)
        if (activity != null) {
            // If the app is missing, a failed VideoSaveOutcome is posted and logged. Otherwise the
            // video is downloaded with a "film" entry, which routes the download result to the
            // share handler above.
            ShareUtils.checkDouyinInstallVersion(activity!!) { installed, reason ->
                val musicModel = postCard.musicModel
                // The entry's "film" position is what both event handlers filter on; the music
                // hash tag becomes the entry's argString for the share.
                val entry = DownloadVideoEntry("film", 0, musicModel?.hashTag)
                if (!installed) {
                    EventBus.getDefault().post(VideoSaveOutcome(entry, installed, reason))
                } else {
                    startDownloadVideo(postCard, entry)
                    VideoDownloadLogger.logDownloadStep(
                            "download_photo_film_click",
                            currentPage = pageName,
                            enterFrom = pageRefer,
                            contentId = postCard.post_id
                    )
                }
            }
        }
    }

    private fun collectPost(postCard: PostCard) {
        LogFacade.clickCollectPostAction(postCard, this.pageName, this.pageRefer, true)
        CollectHttpApi.collectPost(postCard.post_id, object : SimpleJsonResponseHandler() {
            override fun lifecycle(): PageLifecycle {
                return this@BaseMusicAlbumListFragment
            }

            // Collection state and count change only after the server succeeds, and the change is
            // broadcast as WorksCollectEvent.
            override fun success() {
                with(postCard) {
                    this.isCollected = true
                    this.collectNum = this.collectNum + 1
                    EventBus.getDefault().post(WorksCollectEvent(this.post_id, this.isCollected, this.collectNum, "post"))
                    // The follow-up dialog appears unless the card is already both liked and
                    // followed, and offers the missing actions.
                    if (!this.is_favorite || !this.isFollowing) {
                        mDialogFactory.showCollectSuccessDialog(this.is_favorite, this.isFollowing, object : CollectDialogFragment.CollectDialogListener {
                            override fun onFollowClick(isFollowing: Boolean) {
                                postCard.isFollowing = isFollowing
                                postCard.site?.also {
                                    updateUserFollowState(isFollowing, it)
                                    LogFacade.follow(it.site_id, "Y", "collect", pageName, pageRefer)
                                }
                            }

                            override fun onLikeClick(isLike: Boolean) {
                                postCard.is_favorite = isLike
                                // Example: with favorites = 5, an event with 6 is posted at once;
                                // updatePostLikeState later posts the server's count, which
                                // overrides it.
                                EventBus.getDefault().post(LikePostEvent(postCard.post_id, AccountManager.siteBase, postCard.is_favorite, postCard.favorites + 1, postCard))
                                updatePostLikeState(isLike, postCard.post_id, postCard)
                                ToastUtils.show(this@BaseMusicAlbumListFragment.getText(R.string.text_like_success_tip))
                                LogFacade.interactiveLike(postCard, mReferer, pageName, true, "collect")
                            }
                        })
                    }
                }
            }
        })
    }

    private fun uncollectPost(postCard: PostCard) {
        LogFacade.clickCollectPostAction(postCard, this.pageName, this.pageRefer, false)
        CollectHttpApi.deletePostCollect(postCard.post_id, object : SimpleJsonResponseHandler() {
            override fun lifecycle(): PageLifecycle {
                return this@BaseMusicAlbumListFragment
            }

            override fun success() {
                with(postCard) {
                    this.isCollected = false
                    // Mirrors collectPost: only a successful delete clears the flag and lowers the
                    // count.
                    this.collectNum = this.collectNum - 1
                    EventBus.getDefault().post(WorksCollectEvent(this.post_id, this.isCollected, this.collectNum, "post"))
                }
            }
        })
    }

    fun onEventMainThread(event: NoCacheFailUploadTaskEvent) {
        // Hides the upload state view whenever such an event arrives.
        if (this.uploadStateView != null) {
            uploadStateView!!.visibility = View.GONE
        }
    }

    private fun toggleWorkTop(postCard: PostCard) {
        // The requested state is the opposite of the current flag, but the card changes only in
        // success. A status-code failure shows the server's message and leaves the card as it was.
        val isTop = !postCard.isWorkTop
        LogFacade.clickWorkTopPostAction(postCard, pageName, pageRefer, isTop)
        UserApi.setTopPost(isTop, postCard.post_id, object : JsonResponseHandler<WorkTopModel>() {
            override fun lifecycle(): PageLifecycle {
                return this@BaseMusicAlbumListFragment
            }

            override fun statusCodeFailed(result: StatusCodeFailedResult) {
                ToastUtils.showCenter(result.message)
            }

            override fun success(data: WorkTopModel) {
                postCard.isWorkTop = isTop
                ToastUtils.showLowerCenter(if (postCard.isWorkTop) "置顶成功" else "已取消置顶")
                EventBus.getDefault().post(ReservedPlaceholder())
                EventBus.getDefault().post(UserOwnWorkTopEvent(postCard.isWorkTop, postCard.post_id))
            }
        })
    }

    private fun startDownloadVideo(postCard: PostCard?, entryPosition: DownloadVideoEntry? = null) {
        // A null card does nothing.
        postCard ?: return
        // Both storage permissions are requested together; if they are denied nothing is
        // downloaded and no message is shown here.
        mPermissionDelegate.doubleRequestPermission(
                this,
                arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
        ) { granted: Boolean ->
            if (granted) {
                if (downloadPresenter == null) {
                    downloadPresenter = FilmVideoDownloadPresenter(this, pageName, mContentView)
                }
                // entryPosition is null for the dialog's download button and the "film" entry for
                // the share flow.
                downloadPresenter?.download(postCard, entryPosition)
            }
        }
    }

    // 删除请求接口
    private fun deleteBlog(postId: String) {
        // The handler holds the fragment weakly, so it does not keep it alive.
        ApiRequests.deletePost(postId, com.ss.android.evvidex.photomovie.controller.DeleteBlogHandler(this, postId))
    }

    // Holds the fragment weakly so a pending delete request does not leak it.
    private class DeleteBlogHandler internal constructor(fragment: BaseMusicAlbumListFragment, private val postId: String) : JsonResponseHandler<String>() {
        /**
         * Cleared by the garbage collector once the fragment is gone, which ends both lifecycle
         * and success handling.
         */
        private val reference: WeakReference<BaseMusicAlbumListFragment> = WeakReference(fragment)

        override fun lifecycle(): PageLifecycle? {
            // Returns null after the fragment has been collected.
            return reference.get()
        }

        override fun success(json: String) {
            // Without a fragment the response is dropped. Otherwise any message from the server is
            // shown and every card with this post_id is removed.
            val fragment: BaseMusicAlbumListFragment = reference.get() ?: return
            if (json != null && json.isNotEmpty()) {
                ToastUtils.show(json)
            }
            fragment.mAdapter.items.removeAll { it?.post_id == postId }
            fragment.mAdapter.notifyDataSetChanged()
            EventBus.getDefault().post(ReservedPlaceholder())
        }
    }

    private fun playHolder(holder: MusicAlbumViewHolder?) {
        // Starts play with preloading, then warms the image cache for the card that follows this
        // one in the list.
        holder?.playStartWithPreload()
        // Example: a holder at index 3 preloads item 4, while the last item gives an index equal
        // to size, so nothing is preloaded. A card that is not in the list gives -1 + 1 = 0, so
        // the first item is preloaded.
        val index = mAdapter.items.indexOf(holder?.item) + 1
        if (index < mAdapter.items.size) {
            preloadImages(mAdapter.items[index])
        }
    }

    private fun preloadImages(card: PostCard?) {
        if (card != null) {
            LogcatUtils.v("preload post ${card.post_id} images")
            val count: Int
            val model = card.musicModel
            // Uses the music model's prefetchCount when it is positive and 3 otherwise, limited by
            // the number of images. Example: prefetchCount 0 and 2 images means 2 preloads.
            count = if (model != null && model.prefetchCount > 0) {
                model.prefetchCount
            } else {
                3
            }
            if (activity != null) {
                val preloadCount = Math.min(count, card.images.size)
                for (i in 0 until preloadCount) {
                    // The image path comes from a string resource filled with the image's user id,
                    // "f" and the image id, and it is prefixed with the image server URL.
                    val full = activity!!.getString(R.string.image_url,
                            card.images[i].user_id,
                            "f",
                            card.images[i].img_id
                    )
                    LogcatUtils.v("preload user id ${card.images[i].user_id}")

                    // downloadOnly().preload() fetches into the cache without binding to a view.
                    ImageLoaderUtils.genGlideRequests(this, activity)
                            ?.downloadOnly()
                            ?.load(Urls.API_IMAGE_SERVER_URL + full)
                            ?.preload()
                }
            }
        }
    }

    // 开始播放当前查看的卡片音乐
    private fun playCurrent() {

        LogcatUtils.v("currentPlayStart")

        val holder = findSnapHolder()
        // Does nothing unless canPlay() passes and a holder is snapped; a play started through
        // postponePlay is checked at the time it fires.
        if (canPlay() && holder is MusicAlbumViewHolder) {
            currentViewHolder = holder

            LogcatUtils.v("viewHolder.playStart")

            playHolder(holder)
        }
    }

    /**
     * Requires the fragment to be visible, its view valid and statusActive. In pager mode it also
     * needs isVisibleToUser unless sureVisible is true. Example: a pager page that is swiped away
     * returns false, while the same page called with sureVisible = true returns true.
     */
    fun canPlay(sureVisible: Boolean = false): Boolean {
        val isInPagerAdapter = isInPagerAdapter
        val vis = if (isInPagerAdapter && !sureVisible) isVisibleToUser else true
        val isActive = isVisible && isViewValid && statusActive && vis

        LogcatUtils.i("isVisible:${isVisible} " +
                "isViewValid:${isViewValid} " +
                "isActivie:$statusActive " +
                "isVisibleToUser:$isVisibleToUser " +
                "inPagerAdapter:$isInPagerAdapter " +
                "sureVisible:$sureVisible")

        return isActive
    }

    fun continuePlayback(sureVisible: Boolean) {
        val holder = findSnapHolder()
        if (canPlay(sureVisible) && holder is MusicAlbumViewHolder) {
            currentViewHolder = holder
            holder.playContinue()
        }
    }

    fun pausePlayback(): Boolean {
        val holder = findSnapHolder()
        // Unlike canPlay, the pager visibility check is skipped, so a page that is active but
        // hidden can still pause its holder.
        return if (isVisible && isViewValid && statusActive && holder is MusicAlbumViewHolder) {
            currentViewHolder = holder
            holder.playPause()
        } else {
            false
        }
    }

    fun stopPlayback() {
        findSnapHolder()?.also {
            it.playStop()
        }
    }

    override fun resumeActiveMemoryByBase(): Boolean {
        // True only when this fragment is not nested in another fragment.
        return parentFragment == null
    }

    fun postponePlay(delay: Long = 200) {
        // The delay leaves time for layout, and the result is delivered on the main thread, where
        // the holder can be touched. No subscription is kept, so a timer that has started always
        // fires.
        Observable.timer(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : rx.functions.Action1<Long> {
                    override fun call(tick: Long?) {
                        playCurrent()
                    }
                }, rx.functions.Action1<Throwable> { it.printStackTrace() })
    }

    fun onPageResume() {
        val inView = isInPagerAdapter
        // In pager mode only the page the user sees restarts playback; outside a pager any valid
        // view does.
        if (isViewValid && (inView && isVisibleToUser || !inView)) {
            postponePlay()
        }
        lastResumeTime = System.currentTimeMillis()
    }

    /**
     * Stops rather than pauses. source is not used.
     */
    fun pauseCalled(source: String? = null) {
        if (isViewCreated) {
            stopPlayback()
        }
    }

    override fun onDestroyView() {
        // Unregistering first stops events from touching the adapter while its views are cleared
        // and destroyed.
        EventBus.getDefault().unregister(this)
        if (isViewValid) {
            mAdapter.clearRecycledViews()
        }
        super.onDestroyView()
    }
}

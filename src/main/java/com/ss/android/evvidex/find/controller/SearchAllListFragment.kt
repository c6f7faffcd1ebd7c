/*
 * Shows the combined search results for one search key as a single recycler list of mixed cards
 * (posts, videos, users, tags, events, banners) and handles every tap on them. Setting searchKey
 * starts a fresh request through loadSearchResults, whose response replaces or extends the adapter
 * items and advances the shared Pager. The adapter is given one callback object per card action;
 * most of them open a detail page, start a share or more dialog, or send a like, collect or follow
 * request. Share dialogs learn which card they act on through selectedPost, selectedVideo and
 * selectedVideoHolder, which the opening action must set first. Results from other screens come
 * back as EventBus events that update the matching card in place, so registration in onCreateView
 * must be paired with the unregister in onDestroyView.
 */
package com.ss.android.evvidex.find.controller

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.ApiRequests
import com.bytedance.bdtracker.CircleStarHelper
import com.bytedance.bdtracker.CollectHttpApi
import com.bytedance.bdtracker.SearchFeedListResponseHandler
import com.bytedance.bdtracker.LikePostEvent
import com.bytedance.bdtracker.PostCardLoader
import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.VideoApi
import com.bytedance.bdtracker.PicPostUpdateEvent
import com.bytedance.bdtracker.PostDeleteEvent
import com.bytedance.bdtracker.PostDownloadEvent
import com.bytedance.bdtracker.PostEditEvent
import com.bytedance.bdtracker.PostFavoriteApi
import com.bytedance.bdtracker.PostShareEvent
import com.bytedance.bdtracker.SearchApi
import com.bytedance.bdtracker.ShareCardBuilder
import com.bytedance.bdtracker.SiteFollowEvent
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.applog.CirclesLogHelper
import com.ss.android.evvidex.common.applog.FeedLogHelper
import com.ss.android.evvidex.common.applog.ImpressionLogHelper
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.base.DislikeSuccessEvent
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.common.dialog.controller.CollectDialogFragment
import com.ss.android.evvidex.common.dialog.controller.ConfirmBottomDialogFragment
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment
import com.ss.android.evvidex.common.dialog.controller.ShareDialogHelper
import com.ss.android.evvidex.common.entity.DeleBlogResultEntity
import com.ss.android.evvidex.common.entity.ReferenceEntity
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.eventbus.UserSiteUpdateEvent
import com.ss.android.evvidex.common.eventbus.VideoLikeEvent
import com.ss.android.evvidex.common.eventbus.WorksCollectEvent
import com.ss.android.evvidex.common.fragment.BaseHomeFragment
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.ShareDataInfo
import com.ss.android.evvidex.common.model.bean.SiteCard
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.observer.EventObserverUtils
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.detail.circle.CircleStarDialog
import com.ss.android.evvidex.detail.controller.BlogDetailActivity
import com.ss.android.evvidex.detail.controller.EventPageActivity
import com.ss.android.evvidex.detail.controller.PicDetailActivity
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.detail.controller.VideoDetailActivity
import com.ss.android.evvidex.feed.model.BaseFeedListAdapter
import com.ss.android.evvidex.feed.view.FeedBannerViewHolder
import com.ss.android.evvidex.feed.view.FeedPicPostViewHolder
import com.ss.android.evvidex.feed.view.RecommendBaseVideoViewHolder
import com.ss.android.evvidex.feed.view.RecommendEventViewHolder
import com.ss.android.evvidex.feed.view.RecommendTagViewHolder
import com.ss.android.evvidex.feed.view.RecommendUserViewHolder
import com.ss.android.evvidex.find.model.SearchAllListAdapter
import com.ss.android.evvidex.find.model.SearchAllResultModel
import com.ss.android.evvidex.mine.controller.RecommendPhotographersFragment
import com.ss.android.evvidex.publish.controller.PhotoEditPublishActivity
import com.ss.android.evvidex.publish.model.BasicPostInfo
import de.greenrobot.event.EventBus
import java.lang.ref.WeakReference
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2
import platform.util.action.Action3

@PageName("tab_search_all")
class SearchAllListFragment : BackHandledFragment() {

    /**
     * Created in setupAdapter and read by the EventBus handlers, which return early or skip work
     * while it is still null.
     */
    private var adapter: SearchAllListAdapter? = null
    /**
     * Holder of the video whose share or more dialog was opened last; the video delete
     * confirmation and the video collect button take their card or view from here.
     */
    private var selectedVideoHolder: RecommendBaseVideoViewHolder? = null
    /**
     * Post that the open share or more dialog acts on, set by moreClickAction and shareClickAction
     * before the dialog is shown; postShareListener ignores taps when it is null and clears it
     * after a direct share.
     */
    private var selectedPost: PostCard? = null
    /**
     * Video card for videoShareListener, set only when the dialog is opened from the "share"
     * position and cleared after a direct share.
     */
    private var selectedVideo: VideoCard? = null
    /**
     * Weak handle on the picture share dialog opened by shareClickAction, used to read its
     * selected tab and generated long image path; it is reset to null when the more dialog is
     * opened so taps there fall through to a plain share.
     */
    private var shareDialogRef: WeakReference<ShareDialogFragment>? = null

    /** 长图分享异步请求 */
    private var pendingRequest: ShareCardBuilder? = null

    /**
     * Assigned in initViews, so setupAdapter, which sets the adapter on it, must run after
     * initViews.
     */
    lateinit var listView: RecyclerView
    /**
     * Holds the page and timestamp for load-more requests; it is advanced only by successful
     * load-more responses and reset by successful refreshes.
     */
    private var pager = Pager()

    /**
     * Assigning a new key reloads the list at once; assigning the same key again does nothing, so
     * repeated identical searches send no request.
     */
    var searchKey: String = ""
        set(pSearchKey) {
            if (pSearchKey == field) {
                return
            }
            field = pSearchKey
            firstLoad()
        }

    /**
     * Handles buttons in the post share and more dialogs; every branch that is not a share target
     * sets directShare to false, so only real share channels reach the sharing code at the end.
     */
    private val postShareListener = object : ShareDialogFragment.ShareDialogListener {
        override fun onShareItemClick(info: ShareDataInfo) {
            val shareBtnType = info.shareBtnType
            // Without a selected post there is nothing to act on, and the dialog is left open
            // because the final dismiss is skipped too.
            val card = selectedPost ?: return
            var directShare = true
            if (shareBtnType != null) {
                when (shareBtnType) {
                    ("btn_large_img") -> {
                        directShare = false
                        IntentUtils.startLargeImageActivity(activity, selectedPost, pageName)
                    }
                    ("btn_delete") -> {
                        directShare = false
                        mDialogFactory.showConfirmDialogOutBottom("确认删除", object : ConfirmBottomDialogFragment.ConfirmBottomDialogListener {
                            override fun onConfirmClick() {
                                // The post is read again when the user confirms, not when the
                                // dialog opens, so it must still be selected at that moment.
                                deletePost(selectedPost?.post_id ?: throw NullPointerException(), pageName)
                            }
                        })
                    }
                    ("btn_report") -> {
                        directShare = false
                        mDialogFactory.showReportDialog(selectedPost?.post_id, pageName, selectedPost)
                    }
                    ("btn_collect") -> {
                        // Toggles the collected state from the card's current flag: a collected
                        // card sends the uncollect request, any other sends collect.
                        if (card.isCollected) {
                            uncollectPost(card)
                        } else {
                            collectPost(card)
                        }
                        directShare = false
                    }
                    ("btn_top_to_circle") -> {
                        // This button is consumed here without further action, only keeping it
                        // from being treated as a share channel.
                        directShare = false
                    }
                    ("btn_reward") -> {
                        directShare = false
                        startReward(selectedPost)
                    }
                    ("btn_edit") -> {
                        directShare = false
                        val intent = PhotoEditPublishActivity.createIntent(this@SearchAllListFragment, card)
                        startActivity(intent)
                    }
                    ("btn_copy_link") -> {
                        AppUtils.copyToClipboard(card.url)
                        ButtonClickLogHelper.clickCopyLinkForPostCard(card, pageName, pageRefer)
                        directShare = false
                    }
                    ("btn_pic_parameter") -> {
                        directShare = false
                        // Only the first image's id is passed to the parameter dialog; a post with
                        // no images shows nothing.
                        selectedPost?.images?.run {
                            if (size > 0) {
                                mDialogFactory.showPicExifDialog(get(0).getImg_id())
                            }
                        }
                    }
                }
            }
            if (directShare) {
                // A dialog is present only when it was opened by shareClickAction for a non-text
                // post; index 0 means its long image tab is selected.
                val dialog = shareDialogRef?.get()
                if (dialog != null && dialog.chooseIndex == 0) {
                    val picPath = dialog.photoPath
                    // The long image is built in the background, so an empty path means it is not
                    // ready yet and the user is asked to wait instead of sharing.
                    if (TextUtils.isEmpty(picPath)) {
                        ToastUtils.show("长图生成未完成，请稍候...")
                    } else {
                        //关闭前一个长图分享
                        mDialogFactory.dismissShareDialog()
                        // The returned builder is kept in pendingRequest so the asynchronous long
                        // image share stays reachable after the dialog closes.
                        pendingRequest = ShareDialogHelper.pendingShareLargePhoto(this@SearchAllListFragment, card, shareBtnType, "icon")
                    }
                } else {
                    // Normal channel share of the whole post; selectedPost is cleared afterwards
                    // so a later dialog cannot reuse it.
                    selectedPost?.let { ShareUtils.shareBlog(activity, this@SearchAllListFragment, it, shareBtnType) }
                    selectedPost = null
                }
            }
            // Runs for every handled tap, closing the dialog whether a share happened or not.
            mDialogFactory.dismissShareDialog()
        }
    }

    private val circleStarListener = object: CircleStarDialog.TagSelectListener {
        override fun onTagSelected(tagModel: TagModel) {
            selectedPost?.let { card ->
                CircleStarHelper.setCircleStar(this@SearchAllListFragment, card, true, tagModel)
                CirclesLogHelper.circleStar(
                    card.post_id,
                    tagModel.tagId.toString(),
                    pageRefer,
                    true,
                    true
                )
            }
        }
    }

    /**
     * Same pattern as postShareListener for video cards, with delete, collect and copy link
     * handled here and any other button type shared directly.
     */
    private val videoShareListener = object : ShareDialogFragment.ShareDialogListener {
        override fun onShareItemClick(info: ShareDataInfo) {
            val shareBtnType = info.shareBtnType
            val card = selectedVideo ?: return
            var directShare = true
            if (shareBtnType != null) {
                when (shareBtnType) {
                    ("btn_delete") -> {
                        directShare = false
                        // The confirmation listener deletes the video of selectedVideoHolder, not
                        // selectedVideo.
                        mDialogFactory.showConfirmDialogOutBottom("确认删除此作品", deleteVideoListener)
                    }
                    ("btn_collect") -> {
                        // Collecting needs the view holder so the follow-up dialog can update its
                        // like view; without a holder the tap is consumed and nothing is sent.
                        if (selectedVideoHolder != null) {
                            if (card.isCollected) {
                                uncollectVideo(card)
                            } else {
                                collectVideo(card, selectedVideoHolder!!)
                            }
                        }
                        directShare = false
                    }
                    ("btn_copy_link") -> {
                        AppUtils.copyToClipboard(card.shareUrl)
                        ButtonClickLogHelper.clickCopyLinkForVideo(card, pageName, pageRefer)
                        directShare = false
                    }
                }
            }
            if (directShare) {
                ShareUtils.shareVideo(this@SearchAllListFragment, card, shareBtnType)
                selectedVideo = null
            }
            mDialogFactory.dismissShareDialog()
        }
    }

    /**
     * Runs after the user confirms video deletion; the card comes from the last selected holder's
     * item, so nothing happens if that holder has no video card.
     */
    private val deleteVideoListener = object : ConfirmBottomDialogFragment.ConfirmBottomDialogListener {
        override fun onConfirmClick() {
            selectedVideoHolder?.item?.videoCard?.let { card ->
                BaseHomeFragment.deleteVideo(this@SearchAllListFragment, mDialogFactory, card)
            }
        }
    }

    /**
     * The root may be a SwipeRefreshLayout; disabling it turns off pull-to-refresh here, so
     * reloading happens only through refresh and searchKey.
     */
    private fun initViews(view: View) {
        if (view is SwipeRefreshLayout) {
            view.isEnabled = false
        }
        listView = view.findViewById(R.id.common_recyclerview)
        listView.setBackgroundResource(R.color.sezhi_2)
        listView.itemAnimator = DefaultItemAnimator()
    }

    /**
     * Adds nothing to the base behaviour; views and the adapter are set up in onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class inflates the layout returned by getLayoutResId, which is cast to a
        // non-null View here.
        val view = super.onCreateView(inflater, container, savedInstanceState) as View
        // initViews must come before setupAdapter because setupAdapter writes listView.adapter.
        initViews(view)
        setupAdapter()
        // Registers the onEventMainThread handlers below; the matching unregister is in
        // onDestroyView, so each created view registers once.
        EventBus.getDefault().register(this)
        return view
    }

    /**
     * Builds the search adapter and wires every card callback to a method of this fragment, then
     * attaches it to listView.
     */
    fun setupAdapter() {
        adapter = SearchAllListAdapter(this@SearchAllListFragment, this@SearchAllListFragment).apply {
            // activity is forced non-null here, so this must only run while the fragment is
            // attached.
            addLoadMoreView(LoadMoreView(activity!!).apply {
                setExcludeTabView(true)
            })
            loadMoreAction = object : Action1<String> {
                override fun action(it: String) {
                    // Load-more is ignored while the list is empty, so a scroll before the first
                    // results arrive sends no page request.
                    if (adapter?.items?.size == 0) {
                        return
                    }
                    loadSearchResults(true)
                }
            }
            viewMoreAction = (object : Action0 {
                override fun action() {
                    activity?.let {
                        IntentUtils.startRecommendUsersActivity(
                            it as Activity,
                            pageName,
                            RecommendPhotographersFragment.recommendUserType,
                            ""
                        )
                    }
                }
            })
            imageCountClickAction = (object : Action1<PostCard> {
                override fun action(it: PostCard) {
                    openPostDetail(it)
                }
            })
            recommendTagClickAction = (object : Action1<RecommendTagViewHolder> {
                override fun action(it: RecommendTagViewHolder) {
                    // Builds a comma-separated list of the tag card's post ids for the tag page;
                    // for posts with ids a, b and c the string is "a,b,c", with no trailing comma.
                    val tagCard = it.item?.tagCard ?: return
                    val idsStr = StringBuilder()
                    for ((i, image) in tagCard.post_list.withIndex()) {
                        idsStr.append(image.post_id)
                        if (i < tagCard.post_list.size - 1) {
                            idsStr.append(",")
                        }
                    }
                    val intent = TagPageActivity.createTagIntent(pageName, tagCard.tag_id, tagCard.tag_name, idsStr.toString())
                    intent.setClass(activity, TagPageActivity::class.java)
                    startActivity(intent)
                }
            })
            recommendEventClickAction = (object : Action1<RecommendEventViewHolder> {
                override fun action(it: RecommendEventViewHolder) {
                    val eventCard = it.item?.eventCard ?: return
                    IntentUtils.startCircleOrEventActivity(activity, pageName, eventCard.event_type, eventCard.tag_id, eventCard.tag_name)
                }
            })
            recommendUserClickAction = (object : Action1<RecommendUserViewHolder> {
                override fun action(it: RecommendUserViewHolder) {
                    val siteCard = it.item?.siteCard ?: return
                    BaseFeedListAdapter.openUserOrGroup(activity, this@SearchAllListFragment, siteCard.site_id, siteCard.isGroup())
                }
            })
            bottomClickAction = (object : Action1<VideoCard> {
                override fun action(it: VideoCard) {
                    val intent = VideoDetailActivity.newIntent(this@SearchAllListFragment.pageRefer, it.vid)
                    intent.setClass(activity, VideoDetailActivity::class.java)
                    startActivity(intent)
                    LogFacade.videoClick(pageName, it, "detail")
                }
            })
            feedBannerClickAction = (object : Action1<FeedBannerViewHolder> {
                override fun action(it: FeedBannerViewHolder) {
                    val bannerCard = it.item?.bannerCard ?: return
                    // The banner url is parsed into a page config; an unparsable url opens
                    // nothing, but the click is still logged.
                    val configEntity = BridgeUtil.parseWebViewUrl(bannerCard.url)
                    if (configEntity != null) {
                        BridgeUtil.openPageFromType(activity, null, configEntity, pageName)
                    }
                    // Banners carrying a site are logged as "new_banner", others as "banner".
                    val action = if (bannerCard.site == null) "banner" else "new_banner"
                    LogFacade.recommendInsertAction(bannerCard.banner_id, action, bannerCard.url, "into")
                }
            })
            userClickAction = (object : Action2<PostCard, String> {
                override fun action(postCard: PostCard, positon: String) {
                    // Posts without an author site are ignored; the position text is logged only
                    // when it is not empty.
                    val siteId = postCard.site?.site_id ?: return
                    BaseFeedListAdapter.openUserOrGroup(activity, this@SearchAllListFragment, siteId, postCard.site?.isGroup())
                    if (!TextUtils.isEmpty(positon)) {
                        FeedLogHelper.feedContentBtnClickAction(siteId, pageName, this@SearchAllListFragment.pageRefer, positon)
                    }
                }
            })
            videoUserClickAction = (object : Action1<VideoCard> {
                override fun action(it: VideoCard) {
                    // A video without an author passes the string "null" as the site id.
                    BaseFeedListAdapter.openUserOrGroup(activity, this@SearchAllListFragment, it.author?.siteId?.toString() ?: "null", it.author?.isGroup())
                    LogFacade.videoClick(pageName, it, "avatar")
                }
            })
            userGroupUserClickAction = (object : Action1<SiteCard> {
                override fun action(it: SiteCard) {
                    BaseFeedListAdapter.openUserOrGroup(activity, this@SearchAllListFragment, it.site_id, it.isGroup())
                }
            })
            moreClickAction = (object : Action1<PostCard> {
                override fun action(it: PostCard) {
                    selectedPost = it
                    // The post is shown in the more dialog; shareDialogRef is cleared so
                    // postShareListener does not take the long image path for this dialog.
                    if (selectedPost != null) {
                        mDialogFactory.showFeedMorePostDialog(selectedPost, postShareListener)
                        shareDialogRef = null
                    }
                }
            })
            reasonClickAction = (object : Action1<ReferenceEntity> {
                override fun action(it: ReferenceEntity) {
                    BridgeUtil.openPageFromType(activity, this@SearchAllListFragment, it, pageName)
                    FeedLogHelper.feedContentBtnClickAction(it.id, pageName, this@SearchAllListFragment.pageRefer, "rem_reason")
                }
            })
            // Opens the picture viewer starting from the tapped post, with the rest of the list as
            // the swipe sequence.
            imageClickAction = (object : Action2<PostCard, String> {
                override fun action(postCard: PostCard, imageid: String) {
                    val items = adapter?.items ?: return
                    // Finds the tapped post by card equality; if it is no longer in the list the
                    // tap is ignored.
                    val index = items.indexOfFirst { it.postCard == postCard }
                    if (index == -1) {
                        return
                    }
                    // Keeps the tapped post and everything after it, skipping non-post cards and
                    // text posts; for items [video, picA, text, picB] with picA tapped, the viewer
                    // gets [picA, picB].
                    val posts = items.subList(index, items.size).mapNotNull { it.postCard }.filterNotTo(ArrayList<PostCard>()) { it.type == "text" }
                    val bundle = Bundle()
                    // These keys are what PostCursorProvider reads back to fetch further pages of
                    // the same search.
                    bundle.putInt("bts", pager.timestamp)
                    bundle.putString("search_key", searchKey)

                    activity?.let {
                        val intent = PicDetailActivity.newIntent(
                            it,
                            pageName,
                            imageid,
                            posts,
                            pager.page,
                            bundle,
                            PostCursorProvider::class.java
                        )
                        startActivity(intent)
                        it.overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_stop)
                    }
                    LogFacade.feedContentAction(postCard, pageName, "photo")
                }
            })
            tagClickAction = (object : Action1<TagEntity> {
                override fun action(it: TagEntity) {
                    if (it.isEventTag()) {
                        val intent = EventPageActivity.createIntent(pageName, it.tag_id, it.tag_name)
                        intent.setClass(activity, EventPageActivity::class.java)
                        startActivity(intent)
                    } else {
                        val intent = TagPageActivity.createIntent(pageName, it.tag_id, it.tag_name)
                        intent.setClass(activity, TagPageActivity::class.java)
                        startActivity(intent)
                    }
                }
            })
            // The tapped card already carries its new is_favorite and favorites values; the event
            // lets every list, this one included, show them before the request returns.
            likeClickAction = (object : Action2<PostCard, Boolean> {
                override fun action(postCard: PostCard, isDoubleLike: Boolean) {
                    EventBus.getDefault().post(LikePostEvent(postCard.post_id, AccountManager.siteBase, postCard.is_favorite, postCard.favorites, postCard))
                    updatePostFavorite(postCard.is_favorite, postCard.post_id, postCard)

                    // Text and film posts are logged without an action label; other posts record
                    // whether the like came from a double tap or the icon.
                    if (postCard.isPostText || postCard.isFilm) {
                        LogFacade.interactiveLike(postCard, this@SearchAllListFragment.pageRefer, pageName, postCard.is_favorite)
                    } else {
                        val action = if (isDoubleLike) "double_like" else "icon"
                        LogFacade.interactiveLike(postCard, this@SearchAllListFragment.pageRefer, pageName, postCard.is_favorite, action)
                    }
                }
            })
            collectClickAction = (object : Action1<PostCard> {
                override fun action(it: PostCard) {
                    if (it.isCollected) {
                        collectPost(it)
                    } else {
                        uncollectPost(it)
                    }
                }
            })
            // For logged-out users the holder is shown the opposite of the card's collected flag
            // and the login screen opens; logged-in users see the card's flag and the matching
            // request is sent.
            collectVideoClickAction = (object : Action1<RecommendBaseVideoViewHolder> {
                override fun action(it: RecommendBaseVideoViewHolder) {
                    val videoCard = it.item?.videoCard?: return
                    if (!AccountManager.instance().isLogin()) {
                        it.updateCollect(!videoCard.isCollected, videoCard.collectNum)
                        activity?.let {
                            IntentUtils.startLoginStartActivity(it, pageName, pageName, "")
                            it.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                        }
                    } else {
                        it.updateCollect(videoCard.isCollected, videoCard.collectNum)
                        if (videoCard.isCollected) {
                            collectVideo(videoCard, it)
                        } else {
                            uncollectVideo(videoCard)
                        }
                    }
                }
            })
            videoLikeClickAction = (object : Action1<RecommendBaseVideoViewHolder> {
                override fun action(it: RecommendBaseVideoViewHolder) {
                    val videoCard = it.item?.videoCard?: return
                    if (!AccountManager.instance().isLogin()) {
                        // Logged out: the card's liked flag is flipped and shown before the login
                        // screen opens; no request is sent.
                        videoCard.liked = !videoCard.liked
                        it.updateLike(videoCard.liked, videoCard.favorites)
                        IntentUtils.startLoginStartActivity(activity, pageName)
                        activity?.let {
                            it.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                        }
                    } else {
                        // Logged in: the count follows the card's current liked flag, so liked
                        // true with 10 favorites becomes 11 and liked false becomes 9, then the
                        // like request is sent.
                        videoCard.favorites += if (videoCard.liked) 1 else -1
                        it.updateLike(videoCard.liked, videoCard.favorites)
                        likeVideo(videoCard, it)
                    }
                }
            })
            videoCommentClickAction = (object : Action1<VideoCard> {
                override fun action(it: VideoCard) {
                    openVideoDetail(it, true)
                    LogFacade.videoClick(pageName, it, "comment")
                }
            })
            commentBtnClickAction = (object : Action2<PostCard, String> {
                override fun action(postCard: PostCard, position: String) {
                    // The comment keyboard opens at once only for a logged-in user on a post with
                    // no comments yet.
                    val showKeyboard = AccountManager.isLogin() && postCard.comments <= 0
                    IntentUtils.startBlogDetailActivity(activity, postCard.post_id, postCard, pageName, true, showKeyboard)
                }
            })
            shareClickAction = (object : Action2<PostCard, String> {
                override fun action(postCard: PostCard, position: String) {
                    selectedPost = postCard
                    val info = BasicPostInfo.fromPost(postCard)
                    // Text posts get the plain share dialog with no long image tab; other posts
                    // get the picture dialog, whose handle is kept for the long image check in
                    // postShareListener.
                    if (postCard.type == "text") {
                        mDialogFactory.showShareCommDialog(postShareListener, selectedPost)
                    } else {
                        val dialog = mDialogFactory.showShareCommonPicBlogDialog(postShareListener, info)
                        shareDialogRef = WeakReference(dialog)
                    }
                }
            })
            videoShareClickAction = (object : Action3<RecommendBaseVideoViewHolder, String, String> {
                override fun action(viewHolder: RecommendBaseVideoViewHolder, shareType: String, position: String) {
                    selectedVideoHolder = viewHolder
                    val videoCard = viewHolder.item?.videoCard?: return
                    // The "share" position opens the share dialog for this video; any other
                    // position shares straight to the given share type.
                    if (position == "share") {
                        selectedVideo = videoCard
                        mDialogFactory.showShareCommDialog(videoShareListener)
                    } else {
                        ShareUtils.shareVideo(this@SearchAllListFragment, videoCard, shareType)
                    }
                    LogFacade.videoClick(pageName, videoCard, position)
                }
            })
            videoMoreClickAction = (object : Action3<RecommendBaseVideoViewHolder, String, String> {
                override fun action(viewHolder: RecommendBaseVideoViewHolder, shareType: String, position: String) {
                    selectedVideoHolder = viewHolder
                    val videoCard = viewHolder.item?.videoCard?: return
                    if (position == "share") {
                        selectedVideo = videoCard
                        mDialogFactory.showFeedMoreVideoDialog(selectedVideo, videoShareListener)
                    } else {
                        ShareUtils.shareVideo(this@SearchAllListFragment, videoCard, shareType)
                    }
                    LogFacade.videoClick(pageName, videoCard, position)
                }
            })
            // Tapping the history mark jumps to the top and reloads the first page.
            historyMarkClickAction = (object : Action0 {
                override fun action() {
                    listView.scrollToPosition(0)
                    refresh()
                }
            })
            textClickAction = (object : Action1<String> {
                override fun action(it: String) {
                    IntentUtils.startFollowListActivity(activity, it, 3, pageName)
                }
            })
            followForPostClickAction = (object : Action2<PostCard, CheckBox> {
                override fun action(postCard: PostCard, checkbox: CheckBox) {
                    postCard.site?.let {
                        // The "" label is logged for follows from a post card, "rem" for follows
                        // from a user card.
                        toggleSiteFollow(it, checkbox, "")
                    }
                }
            })
            followForUserClickAction = (object : Action2<SiteEntity, CheckBox> {
                override fun action(site: SiteEntity, checkbox: CheckBox) {
                    toggleSiteFollow(site, checkbox, "rem")
                }
            })
            postClickAction = (object : Action1<PostCard> {
                override fun action(it: PostCard) {
                    // Opens the event page when the post's attended tag is an event, otherwise the
                    // tag page.
                    if (it.attendEvent.isEvent()) {
                        val intent = EventPageActivity.createIntent(pageName, it.attendEvent.tagId.toString(), it.attendEvent.tagName)
                        intent.setClass(activity, EventPageActivity::class.java)
                        startActivity(intent)
                    } else {
                        val intent = TagPageActivity.createIntent(pageName, it.attendEvent.tagId.toString(), it.attendEvent.tagName)
                        intent.setClass(activity, TagPageActivity::class.java)
                        startActivity(intent)
                    }
                }
            })
            followBannerClickAction = (object : Action1<FeedBannerViewHolder> {
                override fun action(it: FeedBannerViewHolder) {
                    toggleBannerFollow(it)
                }
            })
            userBannerClickAction = (object : Action1<FeedBannerViewHolder> {
                override fun action(it: FeedBannerViewHolder) {
                    val bannerRegisterCard = it.item?.bannerCard ?: return
                    val userModel = bannerRegisterCard.site ?: return
                    BaseFeedListAdapter.openUserOrGroup(activity, this@SearchAllListFragment, userModel.siteId.toString(), userModel.isGroup())
                    LogFacade.recommendInsertAction(userModel.siteId.toString(), "new_banner", "", "into")
                }
            })
            bannerClickAction = (object : Action1<FeedBannerViewHolder> {
                override fun action(it: FeedBannerViewHolder) {
                    val feedCard = it.item?: return
                    // The tapped banner is removed from the items and the whole list is redrawn.
                    adapter?.items?.remove(feedCard)
                    adapter?.notifyDataSetChanged()
                }
            })
        }
        listView.adapter = adapter
    }

    /** 不感兴趣成功后移除对应卡片 */
    fun onEventMainThread(event: DislikeSuccessEvent) {
        adapter?.items?.find { it.postCard?.post_id == event.id }?.run {
            removeFeedCard(this, adapter?.items)
        }
    }

    /**
     * Removes the card and notifies the row position shifted by the header count; with one header
     * and the card at index 3, row 4 is removed. Nothing is notified when the card was not in the
     * list.
     */
    private fun removeFeedCard(card: FeedCard?, list: MutableList<FeedCard>?) {
        card ?: return
        val index = list?.indexOf(card)
        val remove = list?.remove(card)
        if (remove == true) {
            adapter?.notifyItemRemoved(index!! + adapter?.headerViewCount!!)
        }
    }

    /**
     * Adds one to the download count of the matching post when the count is not negative; no row
     * is redrawn, so the new value shows on the next bind.
     */
    fun onEventMainThread(event: PostDownloadEvent) {
        val feedCard = adapter?.items?.find { it.postCard?.post_id == event.postId }
        if (feedCard?.postCard != null) {
            if (feedCard.postCard?.downloads!! >= 0) {
                feedCard.postCard?.downloads = feedCard.postCard?.downloads!! + 1
            }
        }
    }

    /**
     * Copies the new share count onto the matching post only when it is positive; like the
     * download handler, it does not redraw the row.
     */
    fun onEventMainThread(event: PostShareEvent) {
        val feedCard = adapter?.items?.find { it.postCard?.post_id == event.postId }
        if (feedCard?.postCard != null) {
            if (event.shareCount > 0) {
                feedCard.postCard?.shares = event.shareCount
            }
        }
    }

    fun onEventMainThread(event: PostDeleteEvent) {
        // The event decides which card matches; a card that is not present is ignored.
        val feedCard = adapter?.items?.find { event.matches(it) }?: return
        removeFeedCard(feedCard, adapter?.items)
    }

    /**
     * Copies the edited fields from the event's post onto the matching card, then redraws that row
     * at its index plus the header count.
     */
    fun onEventMainThread(event: PostEditEvent) {
        adapter?.items?.find { it.postCard?.post_id == event.postCard?.post_id }?.run {
            if (this.postCard != null) {
                this.postCard?.tags = event.postCard.tags
                this.postCard?.title = event.postCard.title
                this.postCard?.excerpt = event.postCard.excerpt
                this.postCard?.content = event.postCard.content
                this.postCard?.image_count = event.postCard.image_count
                this.postCard?.images = event.postCard.images

                // 更新其他字段
                this.postCard?.mItemList = event.postCard.mItemList
                val list = adapter?.items
                list ?: return
                adapter?.notifyItemChanged(list.indexOf(this) + adapter?.headerViewCount!!)
            }
        }
    }

    /**
     * Redraws one card with a payload naming what changed ("like", "follow" or "collect"), so the
     * holder can update part of the row; the index is shifted by the header count.
     */
    private fun notifyFeedItemChanged(feedCard: FeedCard, list: MutableList<FeedCard>, payload: String?) {
        val index = list.indexOf(feedCard)
        adapter?.notifyItemChanged(index + adapter?.headerViewCount!!, payload)
    }

    /**
     * Copies the like count and liked flag from the event onto the first video card with the same
     * vid and redraws it with the "like" payload.
     */
    fun onEventMainThread(event: VideoLikeEvent) {
        val list = adapter?.items ?: return
        val feedCard = list.find { it.videoCard != null && it.videoCard?.vid == event.vid } ?: return
        val videoCard = feedCard.videoCard
        videoCard ?: return
        videoCard.favorites = event.likes
        videoCard.liked = event.liked

        notifyFeedItemChanged(feedCard, list, "like")
    }

    /** 推荐图文事件刷新 */
    fun onEventMainThread(event: PicPostUpdateEvent) {
        // Update and redraw are delegated to the post view holder, which receives the list, the
        // items and the header count.
        adapter ?: return
        FeedPicPostViewHolder.updatePostItem(listView, adapter?.items!!, adapter?.headerViewCount!!, event)
    }

    /** 关注刷新 */
    fun onEventMainThread(event: SiteFollowEvent) {
        // Finds the first card whose post author has the event's site id and copies the follow
        // flag onto it.
        val list = adapter?.items ?: return
        val feedCard = list.find {
            val postCard = it.postCard
            //源头site_id
            val siteId = if (postCard != null && postCard.site != null) {
                postCard.site?.site_id
            } else {
                null
            }
            siteId == event.siteId
        } ?: return
        val postCard = feedCard.postCard

        if (postCard != null) {
            if (postCard.site != null) {
                postCard.site?.is_following = event.isFollowing
            }
            // The row is redrawn only for events from other pages, since a follow toggled on this
            // page has already updated its own checkbox or banner.
            if (event.pageName != this@SearchAllListFragment.pageName) {
                notifyFeedItemChanged(feedCard, list, "follow")
            }
            return
        }

        if (feedCard.videoCard != null) {
            feedCard.videoCard?.author?.isFollowing = event.isFollowing
            if (event.pageName != this@SearchAllListFragment.pageName) {
                notifyFeedItemChanged(feedCard, list, "follow")
            }
        }
    }

    fun onEventMainThread(event: LikePostEvent) {
        // Updates the matching post's liked flag and count from the event, including events this
        // fragment posted itself, and redraws with the "like" payload.
        val feedCard = adapter?.items?.find { it.postCard?.post_id == event.postId }?: return
        if (feedCard.postCard != null) {
            feedCard.postCard?.is_favorite = event.liked
            feedCard.postCard?.favorites = event.likes
            notifyFeedItemChanged(feedCard, adapter?.items!!, "like")
        }
    }

    /** 作品收藏 */
    fun onEventMainThread(event: WorksCollectEvent) {
        // Video events are matched by vid and also copy the collect count; post events are matched
        // by post id and copy only the flag.
        val list = adapter?.items ?: return
        if (event.isVideo) {
            val feedCard = list.find { it.videoCard?.vid == event.id } ?: return
            if(feedCard.videoCard != null) {
                feedCard.videoCard?.isCollected = event.isCollected
                feedCard.videoCard?.collectNum = event.CollectNum
                notifyFeedItemChanged(feedCard, list, "collect")
            }
        } else {
            val feedCard = list.find { it.postCard?.post_id == event.id }?: return
            if(feedCard.postCard != null) {
                feedCard.postCard?.isCollected = event.isCollected
                notifyFeedItemChanged(feedCard, list, "collect")
            }
        }
    }

    /**
     * The first load and each search key change both start a fresh first page.
     */
    override fun firstLoad() {
        refresh()
    }

    /**
     * Loads page one; the loaded items replace the current list only when the response arrives.
     */
    fun refresh() {
        loadSearchResults(false)
    }

    /**
     * Opens the post detail with request code 114 and logs an impression when the card has been
     * visible long enough.
     */
    fun openPostDetail(postCard: PostCard) {
        startActivityForResult(
            BlogDetailActivity.newIntent(
                activity,
                this@SearchAllListFragment,
                postCard.post_id,
                null
            )
            , 114)

        // 上报
        var statTime = (System.currentTimeMillis() - postCard.statTime)
        // Time is measured from whichever is later, the card's stat time or the page start; with
        // card stat time 1000, page start 5000 and now 8000, the value is 3000 ms.
        if (mStartTime > postCard.statTime) {
            statTime = System.currentTimeMillis() - mStartTime
        }
        // Only stays longer than 2000 ms are logged, and the card's stat time is reset to now so
        // the next impression counts from here.
        if (statTime > 2 * 1000) {
            postCard.statTime = System.currentTimeMillis()
            ImpressionLogHelper.instance().add(postCard.rqt_id, pageName, postCard.post_id, statTime, mReferer!!, null)
        }
    }

    /**
     * Logged-out users go to login, authors tapping their own post get a toast, and anyone else
     * opens the reward screen.
     */
    fun startReward(card: PostCard?) {
        if (card == null) {
            return
        }
        if (!AccountManager.instance().isLogin()) {
            IntentUtils.startLoginStartActivity(activity, pageName, pageName, card.post_id)
            activity?.let {
                it.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            }
        } else if (TextUtils.equals(AccountManager.instance().userId, card.author_id)) {
            ToastUtils.show("把打赏的机会留给别人吧!")
        } else {
            IntentUtils.startRewardActivity(activity, card, pageName)
            LogFacade.clickReward(card.author_id, card.post_id, "", pageName, "")
        }
    }

    fun openVideoDetail(videoCard: VideoCard, isFromFeed: Boolean) {
        val intent = VideoDetailActivity.newIntent(pageRefer, videoCard.vid)
        intent.setClass(activity, VideoDetailActivity::class.java)
        startActivity(intent)
        activity?.let {
            it.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)
        }
    }

    /**
     * Refreshes use a new Pager, so the shared one is untouched until the response is accepted;
     * load-more requests reuse the shared pager.
     */
    fun loadSearchResults(loadMore: Boolean) {
        val requestPager = if (loadMore) pager else Pager()
        val requestKey = searchKey
        SearchApi.searchAll(requestPager, requestKey, object : SearchFeedListResponseHandler<SearchAllResultModel>(false) {
            override fun lifecycle(): PageLifecycle? {
                return this@SearchAllListFragment
            }

            override fun success(data: SearchAllResultModel) {
                // A response for a key that is no longer current is dropped, so a slow old search
                // cannot overwrite newer results.
                if (requestKey != searchKey) {
                    return
                }
                // An empty page or a false more flag stops further load-more calls.
                adapter?.setNoMoreData(data.feedModel.feedList.isEmpty() || !data.more)
                if (loadMore) {
                    // Load-more moves the pager to the next page using the response's before
                    // timestamp; a refresh clears the items and resets the pager first.
                    pager.next(data.beforeTimestamp)
                } else {
                    adapter?.items?.clear()
                    pager.reset(0)
                }
                adapter?.addItems(data.feedModel.feedList)
                adapter?.notifyDataSetChanged()
            }

            override fun failed(result: FailedResult) {
                // Failure only marks the adapter's error state; the current items and pager are
                // kept.
                adapter?.setError(true)
            }

            override fun end(result: IResult) {
            }
        })
    }

    /**
     * Sends the like state already shown on the card; the success callback replaces the count with
     * the server's value and shows a points toast for likes that earned points.
     */
    private fun updatePostFavorite(isFav: Boolean, postId: String, card: PostCard) {
        PostFavoriteApi.setFavorite(
            this@SearchAllListFragment,
            activity,
            isFav,
            postId,
            { model ->
                card.setFavorites(model.favoriteCount)
                if (model.point > 0 && isFav) {
                    ToastUtils.showCenter(
                        resources.getString(
                            R.string.text_like_success_tip_first,
                            model.point.toString()
                        )
                    )
                }
            },
            {
                // On failure the optimistic change is undone and re-broadcast; with isFav true and
                // 10 favorites the card returns to not liked with 9.
                card.is_favorite = !isFav
                card.favorites = card.favorites + if (isFav) -1 else 1
                EventBus.getDefault().post(LikePostEvent(postId, AccountManager.siteBase, card.is_favorite, card.favorites, card))
                ToastUtils.show("点赞失败")
            }
        )
    }

    /**
     * A progress dialog covers the request; a successful delete posts PostDeleteEvent, whose
     * handler here removes the card from the list.
     */
    private fun deletePost(postId: String, pageName: String) {
        ApiRequests.deletePost(postId, object : JsonResponseHandler<DeleBlogResultEntity>() {
            override fun begin() {
                mDialogFactory.showProgressDialog("正在删除", true)
            }

            override fun end(result: IResult) {
                mDialogFactory.dissProgressDialog()
            }

            override fun success(data: DeleBlogResultEntity) {
                EventBus.getDefault().post(PostDeleteEvent(postId))
            }
        })
    }

    /**
     * Banner follows need login; otherwise the follow state is flipped and shown at once, then
     * sent, with a failed request undoing only the model flag.
     */
    private fun toggleBannerFollow(holder: FeedBannerViewHolder?) {
        val bannerCard = holder?.item?.bannerCard ?: return
        val site = bannerCard.site ?: return

        if (!AccountManager.instance().isLogin()) {
            IntentUtils.startLoginStartActivity(activity, pageName, pageName, null)
            activity!!.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
        } else {
            site.isFollowing = !site.isFollowing
            holder.updateFollow(site.isFollowing, site.isFollower)
            updateUserFollow(site.isFollowing, site)
            val follow = if (site.isFollowing) "Y" else "N"
            LogFacade.follow(site.siteId.toString(), follow, "new_banner", pageName, pageRefer)
        }
    }

    /**
     * On a null response the entity's follow flag is undone; on success the update events let
     * other screens and this list's other cards match.
     */
    private fun updateSiteFollow(isFollow: Boolean, entity: SiteEntity) {
        UserApi.followFromFragment(this, isFollow, entity.site_id, pageName, { data ->
            if (data == null) {
                entity.is_following = !isFollow
            } else {
                ToastUtils.showCenter(data.isShowPoint())
                EventBus.getDefault().post(UserSiteUpdateEvent())
                EventBus.getDefault().post(SiteFollowEvent(isFollow, entity.site_id, pageName))
            }
        })
    }

    /**
     * Same as updateSiteFollow for a user model, used by banner and video author follows.
     */
    private fun updateUserFollow(isFollow: Boolean, model: UserModel) {
        UserApi.followFromFragment(this, isFollow, model.siteId.toString(), pageName, { data ->
            if (data == null) {
                model.isFollowing = !isFollow
            } else {
                ToastUtils.showCenter(data.isShowPoint())
                EventBus.getDefault().post(SiteFollowEvent(isFollow, model.siteId.toString(), pageName))
                EventBus.getDefault().post(UserSiteUpdateEvent())
            }
        })
    }

    /**
     * Marks the post collected once the server accepts, then offers a dialog to also like and
     * follow unless the post is already both liked and followed.
     */
    private fun collectPost(postCard: PostCard) {
        LogFacade.clickCollectPostAction(postCard, pageName, pageRefer, true)
        CollectHttpApi.collectPost(postCard.post_id, object : SimpleJsonResponseHandler() {
            override fun success() {
                postCard.isCollected = true

                if (!postCard.is_favorite || postCard.isFollowing().not()) {
                    mDialogFactory.showCollectSuccessDialog(
                        postCard.is_favorite,
                        postCard.isFollowing,
                        object : CollectDialogFragment.CollectDialogListener {
                            override fun onFollowClick(isFollowing: Boolean) {
                                postCard.isFollowing = isFollowing
                                if (postCard.site != null) {
                                    updateSiteFollow(
                                        isFollowing,
                                        postCard.site ?: throw NullPointerException()
                                    )
                                    LogFacade.follow(
                                        postCard.site!!.site_id,
                                        "Y",
                                        "collect",
                                        pageName,
                                        pageRefer
                                    )
                                }
                            }

                            override fun onLikeClick(isLike: Boolean) {
                                postCard.is_favorite = isLike
                                // The event carries favorites plus one because the like request
                                // has not returned yet.
                                EventBus.getDefault().post(
                                    LikePostEvent(
                                        postCard.post_id,
                                        AccountManager.siteBase,
                                        postCard.is_favorite,
                                        postCard.favorites + 1,
                                        postCard
                                    )
                                )
                                updatePostFavorite(isLike, postCard.post_id, postCard)
                                ToastUtils.show(getText(R.string.text_like_success_tip))
                                LogFacade.interactiveLike(
                                    postCard,
                                    mReferer,
                                    pageName,
                                    true,
                                    "collect"
                                )
                            }

                        })
                }
            }

            override fun lifecycle() = this@SearchAllListFragment
        })
    }

    /**
     * The collected flag is cleared only after the server accepts.
     */
    private fun uncollectPost(postCard: PostCard) {
        LogFacade.clickCollectPostAction(postCard, pageName, pageRefer, false)
        CollectHttpApi.deletePostCollect(postCard.post_id, object : SimpleJsonResponseHandler() {
            override fun success() {
                postCard.isCollected = false
            }

            override fun lifecycle() = this@SearchAllListFragment
        })

    }

    /**
     * Like collectPost for videos; the holder is needed so a like chosen in the follow-up dialog
     * can be shown and undone on the right row.
     */
    private fun collectVideo(
        videoCard: VideoCard,
        viewHolder: RecommendBaseVideoViewHolder
    ) {
        LogFacade.clickCollectVideoAction(videoCard, pageName, pageRefer, true)
        CollectHttpApi.collectVideo(videoCard.vid, object : SimpleJsonResponseHandler() {
            override fun success() {
                videoCard.isCollected = true

                // A video already liked whose author is already followed gets no follow-up dialog.
                if (videoCard.liked && videoCard.author?.isFollowing == true) {
                    return
                }

                mDialogFactory.showCollectSuccessDialog(
                    videoCard.liked, videoCard.author?.isFollowing
                        ?: false, object : CollectDialogFragment.CollectDialogListener {
                        override fun onFollowClick(isFollowing: Boolean) {
                            if (videoCard.author != null) {
                                videoCard.author?.isFollowing = isFollowing
                                updateUserFollow(
                                    isFollowing,
                                    videoCard.author ?: throw NullPointerException()
                                )
                                LogFacade.follow(
                                    videoCard.author!!.siteId.toString(),
                                    "Y",
                                    "collect",
                                    pageName,
                                    pageRefer
                                )
                            }
                        }

                        override fun onLikeClick(isLike: Boolean) {
                            viewHolder ?: return

                            videoCard.liked = isLike
                            EventBus.getDefault().post(
                                VideoLikeEvent(
                                    videoCard.vid,
                                    videoCard.liked,
                                    videoCard.favorites + 1,
                                    AccountManager.siteBase,
                                    videoCard
                                )
                            )
                            likeVideo(videoCard, viewHolder)
                            ToastUtils.show(getText(R.string.text_like_success_tip))
                            LogFacade.interactiveVideoLike(
                                videoCard,
                                pageRefer,
                                pageName,
                                isLike,
                                "collect"
                            )
                        }
                    })
            }

            override fun lifecycle() = this@SearchAllListFragment
        })
    }

    private fun uncollectVideo(videoCard: VideoCard) {
        LogFacade.clickCollectVideoAction(videoCard, pageName, pageRefer, false)
        CollectHttpApi.deleteVideoCollect(videoCard.vid, object : SimpleJsonResponseHandler() {
            override fun success() {
                videoCard.isCollected = false
            }

            override fun lifecycle() = this@SearchAllListFragment
        })
    }

    /**
     * Sends the card's current liked flag; on success the event broadcasts the card's values, and
     * a points toast appears for likes that earned points.
     */
    private fun likeVideo(videoCard: VideoCard, viewHolder: RecommendBaseVideoViewHolder) {
        VideoApi.setVideoLike(videoCard.vid, videoCard.liked,
            { success, model ->
                if (success) {
                    // A successful call without a model sends no event and shows no toast.
                    if (model == null) {
                        return@setVideoLike
                    }
                    EventBus.getDefault().post(
                        VideoLikeEvent(
                            videoCard.vid, videoCard.liked, videoCard.favorites,
                            AccountManager.siteBase, videoCard
                        )
                    )

                    if (model.point > 0 && videoCard.liked) {
                        ToastUtils.showCenter(
                            resources.getString(
                                R.string.text_like_success_tip_first,
                                model.point.toString()
                            )
                        )
                    }
                } else {
                    // On failure the count change is reversed and the holder shows the opposite of
                    // the card's liked flag; with liked true and 11 favorites the holder shows not
                    // liked with 10.
                    videoCard.favorites += if (videoCard.liked) -1 else 1
                    viewHolder.updateLike(!videoCard.liked, videoCard.favorites)
                    ToastUtils.show("点赞失败")
                }
            }, this@SearchAllListFragment, pageName)
        LogFacade.videoLikeClick(pageName, videoCard, videoCard.liked)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register in onCreateView, so a recreated view does not register twice.
        EventBus.getDefault().unregister(this)
        EventObserverUtils.unregisterRewardObserver()
    }

    /**
     * Back first leaves landscape by switching to portrait and consumes the press; in any other
     * orientation the host handles it.
     */
    override fun onBackPressed(): Boolean {
        if (activity!!.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            return true
        }
        return false
    }

    /**
     * Needs a site id and login; logged-out users keep the checkbox at the stored state while the
     * login screen opens.
     */
    private fun toggleSiteFollow(site: SiteEntity, box: CheckBox, s: String) {
        if (site.site_id == null) {
            return
        }
        if (!AccountManager.instance().isLogin()) {
            IntentUtils.startLoginStartActivity(activity, pageName, pageName, null)
            activity?.let { it.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop) }
            box.isChecked = site.is_following
        } else {
            // The checkbox and stored flag flip together before the request; a failed request
            // restores only the stored flag.
            box.isChecked = !site.is_following
            site.is_following = !site.is_following

            box.text = Utils.getFollowText(site.is_following, site.is_follower)
            if (site.is_following) {
                updateSiteFollow(true, site)
            } else {
                updateSiteFollow(false, site)
            }

            val follow = if (site.is_following) "Y" else "N"

            // Unfollows from a user card are logged with an empty label instead of "rem".
            LogFacade.follow(site.site_id, follow, if (!site.is_following && s == "rem") "" else s, pageName, pageRefer)
        }
    }

    /**
     * Lets the picture viewer fetch more posts of the same search; the cursor bundle carries the
     * timestamp and key written in imageClickAction, and action is used as the page number.
     */
    class PostCursorProvider : PostCardLoader {
        override fun loadPostCards(cursor: Bundle, action: Int, lifecycle: PageLifecycle?, onPosts: Action1<List<PostCard>>, done: Action0?) {
            val timestamp = cursor.getInt("bts")
            cursor.getString("last")
            val searchKey = cursor.getString("search_key")
            val pager = Pager()
            pager.page = action
            pager.timestamp = timestamp

            SearchApi.searchAll(pager, searchKey, object : SearchFeedListResponseHandler<SearchAllResultModel>(true) {
                override fun lifecycle(): PageLifecycle? {
                    return lifecycle
                }

                override fun success(data: SearchAllResultModel) {
                    // Only post cards are handed back; videos, users and other card types in the
                    // page are dropped.
                    onPosts.action(data.feedModel.feedList.mapNotNull { it.postCard }.toMutableList())
                }

                override fun end(result: IResult) {
                    // Runs after success and failure alike, so the caller can finish its loading
                    // state either way.
                    done?.action()
                }
            })
        }
    }

    override fun getLayoutResId() = R.layout.common_recyclerview_refresh

    companion object {
        @JvmStatic
        fun newInstance(pageRefer: PageRefer) =
            SearchAllListFragment().apply {
                // The page refer travels in the fragment arguments, so it survives recreation by
                // the system.
                arguments = pageRefer.newBundle()
            }
    }
}

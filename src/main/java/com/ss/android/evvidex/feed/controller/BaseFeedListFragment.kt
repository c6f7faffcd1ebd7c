package com.ss.android.evvidex.feed.controller

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.widget.CheckBox
import android.widget.CheckedTextView
import com.bytedance.bdtracker.SiteFollowEvent
import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.VideoApi
import com.bytedance.bdtracker.VideoCommentPopupWindow
import com.ss.android.evvidex.R
import com.ss.android.evvidex.comment.controller.PostCommentListViewWrapper
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.applog.FeedLogHelper
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.eventbus.UserSiteUpdateEvent
import com.ss.android.evvidex.common.eventbus.VideoLikeEvent
import com.ss.android.evvidex.common.model.bean.EventCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.feed.view.RecommendBaseVideoViewHolder
import com.ss.android.evvidex.mine.controller.RecommendPhotographersFragment
import platform.android.util.ToastUtils
import platform.util.action.Action1
import com.bytedance.bdtracker.CircleWorkTopEvent
import com.bytedance.bdtracker.CollectHttpApi
import com.bytedance.bdtracker.PageIdProvider
import com.bytedance.bdtracker.PostFavoriteApi
import com.bytedance.bdtracker.PostDeleteEvent
import com.bytedance.bdtracker.PostStarEvent
import com.bytedance.bdtracker.TextHolder
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil
import com.ss.android.evvidex.common.dialog.controller.TCDialogs
import com.ss.android.evvidex.common.entity.DeleBlogResultEntity
import com.ss.android.evvidex.common.entity.ReferenceEntity
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.fragment.BaseHomeFragment
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.SiteCard
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.detail.controller.EventPageActivity
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.feed.model.BaseFeedListAdapter
import com.ss.android.evvidex.main.controller.HomeFragmentNew
import de.greenrobot.event.EventBus
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.IResult

/**
 * A feed page of the home tabs: its list, adapter and pager. loadFeed starts a request
 * (requestFeedList by default); feed events from EventBus reach the onFeedEvent hooks.
 */
abstract class BaseFeedListFragment<T : BaseFeedListAdapter> : BaseHomeFragment(), PageIdProvider {

    var recyclerView: RecyclerView? = null

    val pager = Pager()

    /** Set when the open comment list must be loaded again before it is shown. */
    var isNeedsRefresh = false

    /** True while the page is a tab of the home page, under its header. */
    val isInHomeFragment: Boolean
        get() = parentFragment is HomeFragmentNew

    val feedListAdapter: T by lazy { createFeedAdapter() }

    abstract fun createFeedAdapter(): T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** Reports how long each feed item stays the most visible one. */
    open fun initStayTimeListener() {
        recyclerView?.addOnScrollListener(FeedScrollItemStayTimeListener())
    }

    open fun loadFeed(loadMore: Boolean, position: String) {
        requestFeedList(loadMore, position)
    }

    open fun requestFeedList(loadMore: Boolean, position: String) {
    }

    /** Loads the first page again; position tells the log where the refresh came from. */
    open fun refreshFeed(position: String) {
        loadFeed(false, position)
    }

    /** Opens the pictures of a post; false when nothing was opened. */
    open fun markImageViewed(postCard: PostCard, imageId: String, items: MutableList<FeedCard>, position: Int): Boolean {
        return false
    }

    /** Opens the pictures of a post from the feed; false when nothing was opened. */
    open fun openPicDetail(postCard: PostCard, imageId: String, items: List<FeedCard>, selectedIndex: Int): Boolean {
        return false
    }

    open fun onMorePostShown(post: PostCard) {
    }

    /**
     * Opens a post's detail page. inTag keeps this page's tag (its page id) with the post;
     * toComment scrolls to the comments and popInput opens the comment input.
     */
    fun openPostDetail(postCard: PostCard, inTag: Boolean = false, toComment: Boolean = false, popInput: Boolean = false) {
        val activity = activity ?: return
        if (inTag) {
            IntentUtils.startBlogDetailActivityFromCircle(activity, postCard.post_id, postCard, pageName, pageId, toComment, popInput)
        } else {
            IntentUtils.startBlogDetailActivity(activity, postCard.post_id, postCard, pageName, toComment, popInput)
        }
    }

    fun openPostComments(postCard: PostCard) {
        openPostDetail(postCard, false, true, false)
    }

    /** A tapped picture opens the pictures (markImageViewed) or else the post. */
    fun onImageClick(postCard: PostCard, imageId: String) {
        val items = feedListAdapter.items
        val position = items.indexOfFirst { it.postCard?.post_id == postCard.post_id }
        if (position < 0 || !markImageViewed(postCard, imageId, items, position)) {
            openPostDetail(postCard)
        }
    }

    fun onAuthorClick(postCard: PostCard, from: String) {
        val activity = activity ?: return
        IntentUtils.startUserPageActivity(activity, postCard.author_id, pageName)
    }

    /** The comment input of a feed item opens the post with its comment input. */
    fun submitComment(postCard: PostCard, from: String) {
        openPostDetail(postCard, false, true, true)
    }

    fun openReference(reference: ReferenceEntity) {
        BridgeUtil.openPageFromType(activity, null, reference, pageName)
    }

    /** Redraws one card of list with a payload ("like", "comment", "follow"...). */
    fun notifyCardChanged(feedCard: FeedCard, list: List<FeedCard>, payload: String) {
        val index = list.indexOf(feedCard)
        if (index >= 0) {
            feedListAdapter.notifyItemChanged(index + feedListAdapter.headerViewCount, payload)
        }
    }

    /**
     * Sends the follow state that the user model already holds; a failed request sets the flag
     * back. Every card of this user, post or video, takes the new follow state.
     */
    fun updateUserFollowState(follow: Boolean, user: UserModel) {
        UserApi.followFromFragment(this, follow, user.siteId.toString(), pageName) { data ->
            if (data == null) {
                user.isFollowing = !follow
            } else {
                ToastUtils.showCenter(data.isShowPoint())
                EventBus.getDefault().post(SiteFollowEvent(follow, user.siteId.toString(), pageName))
                EventBus.getDefault().post(UserSiteUpdateEvent())
            }
        }
        val items = feedListAdapter.items
        for (card in items) {
            val post = card.postCard
            val author = card.videoCard?.author
            if (post != null && post.site?.site_id == user.siteId.toString()) {
                post.isFollowing = follow
                notifyCardChanged(card, items, "follow")
            } else if (author != null && author.siteId == user.siteId) {
                author.isFollowing = follow
                notifyCardChanged(card, items, "follow")
            }
        }
    }

    /**
     * Sends the like state that the card already shows (is_favorite) and keeps the server's
     * count. action names the gesture ("icon", "double_like"), null for text posts and films.
     */
    fun likePost(postCard: PostCard, action: String?) {
        PostFavoriteApi.setFavorite(this, activity, postCard.is_favorite, postCard.post_id,
                { model -> postCard.setFavorites(model.favoriteCount) }, { })
        if (action == null) {
            LogFacade.interactiveLike(postCard, pageRefer, pageName, postCard.is_favorite)
        } else {
            LogFacade.interactiveLike(postCard, pageRefer, pageName, postCard.is_favorite, action)
        }
    }

    /** Sends the collect state that the card already shows (isCollected). */
    fun toggleCollect(postCard: PostCard) {
        val collect = postCard.isCollected
        val handler = object : SimpleJsonResponseHandler() {
            override fun success() {
                postCard.isCollected = collect
            }

            override fun lifecycle(): PageLifecycle? = this@BaseFeedListFragment
        }
        if (collect) {
            CollectHttpApi.collectPost(postCard.post_id, handler)
        } else {
            CollectHttpApi.deletePostCollect(postCard.post_id, handler)
        }
    }

    fun openSiteCard(card: SiteCard) {
        BaseFeedListAdapter.openUserOrGroup(activity, this, card.site_id, card.isGroup())
    }

    /** Event tags open the event page, other tags the tag page. */
    fun openTag(tag: TagEntity) {
        val activity = activity ?: return
        val intent = if (tag.isEventTag) {
            EventPageActivity.createIntent(pageName, tag.tag_id, tag.tag_name)
        } else {
            TagPageActivity.createIntent(pageName, tag.tag_id, tag.tag_name)
        }
        intent.setClass(activity, if (tag.isEventTag) EventPageActivity::class.java else TagPageActivity::class.java)
        startActivity(intent)
    }

    /** An event card opens the event page, or the tag page for a topic. */
    fun openEventOrTag(eventCard: EventCard?) {
        val card = eventCard ?: return
        IntentUtils.startCircleOrEventActivity(activity, pageName, card.event_type, card.tag_id, card.tag_name)
        LogFacade.recommendInsertAction(card.tag_id, "event", "", "into")
    }

    /** The post's "attended event" label opens that event, or its tag page. */
    fun openAttendEvent(postCard: PostCard) {
        val event = postCard.attendEvent ?: return
        val activity = activity ?: return
        val intent = if (event.isEvent()) {
            EventPageActivity.createIntent(pageName, event.tagId.toString(), event.tagName)
        } else {
            TagPageActivity.createIntent(pageName, event.tagId.toString(), event.tagName)
        }
        intent.setClass(activity, if (event.isEvent()) EventPageActivity::class.java else TagPageActivity::class.java)
        startActivity(intent)
    }

    fun openRecommendUsers() {
        val activity = activity ?: return
        IntentUtils.startRecommendUsersActivity(activity, pageName, RecommendPhotographersFragment.recommendUserType, "")
    }

    /** Shares a post to the channel the dialog returns. */
    private fun postShareListener(postCard: PostCard) = ShareDialogFragment.ShareDialogListener { info ->
        ShareUtils.shareBlog(activity, this, postCard, info.shareBtnType)
        mDialogFactory.dismissShareDialog()
    }

    fun showMorePostDialog(postCard: PostCard) {
        mDialogFactory.showMorePostDialog(postCard, postShareListener(postCard))
        onMorePostShown(postCard)
    }

    fun sharePost(postCard: PostCard, position: String) {
        mDialogFactory.showShareCommDialog(postShareListener(postCard), postCard)
        FeedLogHelper.feedContentBtnClickAction(postCard.post_id, pageName, pageRefer, position)
    }

    fun showCommentDialogOfVideo(videoCard: VideoCard) {
        val activity = activity ?: return
        VideoCommentPopupWindow(activity, PostCommentListViewWrapper.CommentTheme.LIGHT, videoCard, false, null, pageName, null).show()
    }

    /**
     * Sends the like state that the video card already holds (liked, favorites). A failed
     * request moves the count back and redraws the holder with the old state.
     */
    fun toggleVideoLike(videoCard: VideoCard, holder: RecommendBaseVideoViewHolder?) {
        VideoApi.setVideoLike(videoCard.vid, videoCard.liked, { success, model ->
            if (success) {
                if (model != null) {
                    EventBus.getDefault().post(VideoLikeEvent(videoCard.vid, videoCard.liked, videoCard.favorites,
                            AccountManager.getSiteBase(), videoCard))
                }
            } else {
                videoCard.favorites += if (videoCard.liked) -1 else 1
                videoCard.liked = !videoCard.liked
                holder?.updateLike(videoCard.liked, videoCard.favorites)
            }
        }, this, pageName)
    }

    /** A post's follow box follows or unfollows its author. */
    fun followSite(postCard: PostCard, box: CheckBox) {
        val site = postCard.site ?: return
        handleFollowClick(site, box, true, null, "")
    }

    /**
     * Follows or unfollows a site from its box; guests go to login and the box keeps the stored
     * state. syncCards redraws the other cards of this site too; onDone gets the request's result.
     */
    fun handleFollowClick(site: SiteEntity, box: CheckBox, syncCards: Boolean, onDone: Action1<Boolean>? = null, from: String = "rem") {
        if (site.site_id == null) {
            return
        }
        if (!AccountManager.instance().isLogin()) {
            IntentUtils.startLoginStartActivity(activity, pageName, pageName, null)
            activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            box.isChecked = site.is_following
            return
        }
        val follow = !site.is_following
        site.is_following = follow
        box.isChecked = follow
        box.text = Utils.getFollowText(site.is_following, site.is_follower)
        UserApi.followFromFragment(this, follow, site.site_id, pageName) { data ->
            if (data == null) {
                site.is_following = !follow
                box.isChecked = !follow
                box.text = Utils.getFollowText(site.is_following, site.is_follower)
            } else {
                ToastUtils.showCenter(data.isShowPoint())
                EventBus.getDefault().post(UserSiteUpdateEvent())
                EventBus.getDefault().post(SiteFollowEvent(follow, site.site_id, pageName))
                if (syncCards) {
                    updatePostsFollowState(follow, site.site_id)
                }
            }
            onDone?.action(data != null)
        }
        LogFacade.follow(site.site_id, if (follow) "Y" else "N", if (!follow && from == "rem") "" else from, pageName, pageRefer)
    }

    private fun updatePostsFollowState(follow: Boolean, siteId: String) {
        val items = feedListAdapter.items
        for (card in items) {
            val post = card.postCard ?: continue
            if (post.site?.site_id == siteId && post.isFollowing != follow) {
                post.isFollowing = follow
                notifyCardChanged(card, items, "follow")
            }
        }
    }

    /**
     * Sends the follow state that the author already holds; a failed request sets the author and
     * its follow view back.
     */
    fun updateSiteFollowStateByUser(follow: Boolean, author: UserModel, view: CheckedTextView) {
        UserApi.followFromFragment(this, follow, author.siteId.toString(), pageName) { data ->
            if (data == null) {
                author.isFollowing = !follow
                view.isChecked = author.isFollowing
                view.text = Utils.getFollowText(author.isFollowing, author.isFollower)
            } else {
                ToastUtils.showCenter(data.isShowPoint())
                EventBus.getDefault().post(SiteFollowEvent(follow, author.siteId.toString(), pageName))
                EventBus.getDefault().post(UserSiteUpdateEvent())
            }
        }
    }

    open fun onPostDetailClosed(postCard: PostCard) {
    }

    open fun initUserFunctions() {
        initLoadMore()
    }

    open fun initLoadMore() {
    }

    open fun onFeedEvent(event: CircleWorkTopEvent) {
    }

    open fun onFeedEvent(event: PostStarEvent) {
    }

    open fun onFeedEvent(event: TextHolder) {
    }

    fun onEventMainThread(event: CircleWorkTopEvent) {
        onFeedEvent(event)
    }

    fun onEventMainThread(event: PostStarEvent) {
        onFeedEvent(event)
    }

    fun onEventMainThread(event: TextHolder) {
        onFeedEvent(event)
    }

    /**
     * Handles the delete request for one blog and posts PostDeleteEvent only after the user
     * confirms the follow-up dialog.
     */
    inner class DeleteBlogHandler(private val blogId: String) : JsonResponseHandler<DeleBlogResultEntity>() {
        override fun success(data: DeleBlogResultEntity) {
            showDeleteConfirm(data)
        }

        override fun begin() {
            mDialogFactory.showProgressDialog("正在删除", true)
        }

        override fun end(result: IResult) {
            // Closes the progress dialog opened in begin.
            mDialogFactory.dissProgressDialog()
        }

        fun showDeleteConfirm(data: DeleBlogResultEntity) {
            TCDialogs.showDeleteBlogLorrirenKeepHint(this@BaseFeedListFragment as PageLifecycle) {
                // The event fires from the dialog callback, so nothing is posted if the user
                // dismisses the hint.
                EventBus.getDefault().post(
                    PostDeleteEvent(blogId)
                )
            }
        }
    }
}

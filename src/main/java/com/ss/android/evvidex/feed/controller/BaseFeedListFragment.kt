package com.ss.android.evvidex.feed.controller

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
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

    /** Every card of this user, post or video, takes the new follow state. */
    fun updateUserFollowState(follow: Boolean, user: UserModel) {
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

    open fun onPostDetailClosed(postCard: PostCard) {
    }

    open fun initUserFunctions() {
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

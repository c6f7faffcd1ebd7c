/*
 * Shows a tag's recommended post feed in a swipe-to-refresh list and opens a post's images in a
 * pager that keeps loading more of the same feed. Arguments read in onCreate choose the tag and
 * whether the feed is in equipment mode. That flag picks the API endpoint, the page name and the
 * loader class handed to the image viewer. onCreateView builds the async inflater, then the views,
 * then connects adapter callbacks and the refresh listener. loadFeed either replaces the list or
 * appends to it, guarded by a loading flag. Feed events update owner star and top flags on
 * matching posts in place.
 */
package com.ss.android.evvidex.feed.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.bdtracker.CircleWorkTopEvent
import com.bytedance.bdtracker.FeedListResponseHandler
import com.bytedance.bdtracker.PostCardLoader
import com.bytedance.bdtracker.PostStarEvent
import com.bytedance.bdtracker.TagApi
import com.bytedance.bdtracker.TextHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.entity.CircleFeedListResult
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.util.monitorFps
import com.ss.android.evvidex.common.view.HeaderScrollHelper
import com.ss.android.evvidex.detail.controller.PicDetailActivity
import com.ss.android.evvidex.detail.controller.TagPageListFragment
import com.ss.android.evvidex.feed.model.CircleFeedListAdapter
import com.ss.android.evvidex.topic.model.TagInfoModel
import platform.http.PageLifecycle
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2

@PageName("tab_tag_recommend")
class CircleFeedListFragment : BaseFeedListFragment<CircleFeedListAdapter>(), HeaderScrollHelper.ScrollableContainer {
    private var refreshLayout: SwipeRefreshLayout? = null

    private var asyncInflater: AsyncLayoutInflater? = null

    /**
     * When true, the feed comes from the equipment endpoint, the page is named "tab_equip_hot" and
     * the image viewer pages with TagFeedLoader.
     */
    private var equipment = false
    /**
     * Set while a request is in flight so that overlapping loadFeed calls return at once; only the
     * handler's end callback clears it.
     */
    private var loading = false

    private var tagId = ""
    private var tagName = ""
    /**
     * Sent as the "first" argument of the recommend request and as the "first" cursor key for
     * TopicFeedLoader.
     */
    private var postIds = ""

    private val pageType = "recommend"

    private val defaultTagType: String = ""
    /**
     * Only read by getPageName; the value "common" selects "tab_tag_recommend", and any other
     * value, including the empty default, selects "tab_topic_recommend".
     */
    private var tagType: String = defaultTagType

    override fun getScrollableView(): View? {
        return getFeedListView()
    }

    override fun createFeedAdapter(): CircleFeedListAdapter {
        return CircleFeedListAdapter(this, this, asyncInflater)
    }

    /**
     * Does nothing until the list view exists; otherwise it scrolls to the top, refreshes with the
     * given position string as the source, and shows the spinner.
     */
    override fun reLoad(topPostId: String, position: String) {
        if (recyclerView != null) {
            recyclerView?.scrollToPosition(0)
            refreshFeed(position)
            refreshLayout?.isRefreshing = true
        }
    }

    override fun firstLoad() {
        refreshFeed("refresh")
        refreshLayout?.isRefreshing = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.run {
            tagId = getString("tag_id") ?: ""
            tagName = getString("tag_name") ?: ""
            postIds = getString("post_ids") ?: ""
            equipment = getBoolean("is_equipment", false)
            tagType = getString("tag_type") ?: defaultTagType
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Built before super.onCreateView runs; createFeedAdapter passes this field to the
        // adapter, so an adapter created before this line would get null.
        asyncInflater = AsyncLayoutInflater(activity ?: EvviDexApplication.instance())
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        initViews(rootView)
        initStayTimeListener()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val observer: ViewTreeObserver? = view.viewTreeObserver
        // The observer is added only while alive, because ViewTreeObserver throws when used after
        // it has died.
        if (observer != null && observer.isAlive) {
            observer.addOnPreDrawListener(preDrawListener)
        }
    }

    override fun onDestroyView() {
        // Removed before super.onDestroyView so the listener does not outlive the view it
        // refreshes.
        val observer: ViewTreeObserver? = view?.viewTreeObserver
        if (observer != null && observer.isAlive) {
            observer.removeOnPreDrawListener(preDrawListener)
        }
        super.onDestroyView()
    }

    /**
     * Runs before every frame and re-lays out the description text of each post holder; returning
     * true lets the frame draw.
     */
    private val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            feedListAdapter.postViewHolders.forEach { holder -> holder.updateDescriptionText(false) }
            return true
        }
    }

    private fun initViews(rootView: View?) {
        if (rootView != null) {
            refreshLayout = rootView.findViewById(R.id.freshlayout)
            recyclerView = rootView.findViewById(R.id.feed_recyclerview)
            recyclerView?.itemAnimator = DefaultItemAnimator()
            this.recyclerView?.monitorFps(pageName)
            recyclerView?.setHasFixedSize(true)
        }
    }

    override fun initStayTimeListener() {
        val resources = EvviDexApplication.instance().resources
        // Inside the home page the spinner starts below the header; for example, with a header
        // height H it travels from H to fresh_end_height plus H, and from 0 otherwise.
        val top = if (isInHomeFragment) {
            resources.getDimensionPixelOffset(R.dimen.home_header_height)
        } else {
            0
        }
        refreshLayout?.setProgressViewOffset(false, top, resources.getDimensionPixelOffset(R.dimen.fresh_end_height) + top)
        refreshLayout?.setColorSchemeResources(R.color.theme_1)
        refreshLayout?.setOnRefreshListener {
            // Without a connection the spinner is stopped at once and no request is made.
            if (!Utils.isConnected(activity)) {
                refreshLayout?.isRefreshing = false
            } else {
                refreshFeed("refresh")
            }
        }

        feedListAdapter.setPostItemClickAction(Action1 { postCard: PostCard -> openPostDetail(postCard) })
        feedListAdapter.setMoreClickAction(Action1(::showMorePostDialog))
        feedListAdapter.setTagClickAction(Action1 { tagEntity: TagEntity -> openTag(tagEntity) })
        // Text and film posts send a null source, and all other posts send "icon".
        feedListAdapter.setLikeClickAction(Action1 { postCard ->
            val fromPosition = if (postCard.isPostText || postCard.isFilm) null else "icon"
            likePost(postCard, fromPosition)
        })
        feedListAdapter.setCollectClickAction(Action1 { postCard ->
            toggleCollect(postCard)
        })
        feedListAdapter.setShareClickAction(Action2 { postCard, position ->
            sharePost(postCard, position)
        })
        feedListAdapter.setFollowForPostClickAction(Action2 { postCard, checkbox ->
            followSite(
                postCard,
                checkbox
            )
        })
        feedListAdapter.setCommentBtnClickAction(Action2 { postCard, _ ->
            openPostDetail(postCard, true, true, false)
        })
        feedListAdapter.setImageClickAction(Action2 { postCard, imageId ->
            onImageClick(postCard, imageId)
        })
        feedListAdapter.setUserClickAction(Action2(::onAuthorClick))
        feedListAdapter.setCommentInputClickAction(Action2(::submitComment))
        recyclerView?.adapter = feedListAdapter
        // Called last, after the adapter is attached to the list.
        super.initStayTimeListener()
    }


    override val pageId: String
        get() = tagId

    /**
     * For each card whose post id matches, every owned topic with the event's tag id gets the new
     * top flag, and the card's own top flag changes when the event targets this fragment's tag. A
     * redraw is requested only when an owned topic matched. Adapter positions count headers: a
     * match at index 3 with one header redraws row 4. The payload lets the holder bind only the
     * changed part.
     */
    override fun onFeedEvent(event: CircleWorkTopEvent) {
        super.onFeedEvent(event)
        var targetItem: FeedCard? = null
        for (item in feedListAdapter.items) {
            if (item.postCard.post_id == event.postId) {
                item.postCard.topics.takeIf { it != null }?.forEach {
                    if (it.tagId.toString() == event.tagId && it.isOwner) {
                        it.isTopWork = event.isCircleWorkTop
                        targetItem = item
                    }
                }
                if (event.tagId == tagId) {
                    item.postCard.isOwnerTop = event.isCircleWorkTop
                }
            }
        }
        targetItem?.let {
            val position = feedListAdapter.items.indexOf(it)
            feedListAdapter.notifyItemChanged(position + feedListAdapter.headerViewCount, "change_circle_work_top")
        }
    }

    /**
     * Same matching as the top event, but for the star flag and the in-feed flag, and the row is
     * fully rebound with no payload.
     */
    override fun onFeedEvent(event: PostStarEvent) {
        super.onFeedEvent(event)
        var targetItem: FeedCard? = null
        for (item in feedListAdapter.items) {
            if (item.postCard.post_id == event.postId) {
                item.postCard.topics.takeIf { it != null }?.forEach {
                    if (it.tagId.toString() == event.tagId && it.isOwner) {
                        it.isStarWork = event.isStar
                        targetItem = item
                    }
                }
                if (event.tagId == tagId) {
                    item.postCard.inTagFeedList = event.isStar
                }
            }
        }
        targetItem?.let {
            val position = feedListAdapter.items.indexOf(it)
            feedListAdapter.notifyItemChanged(position + feedListAdapter.headerViewCount)
        }
    }

    /**
     * Builds the image viewer's list from the items at the clicked position and after it, skipping
     * text posts. For example, items [text, A, B] at position 0 give [A, B], and clicking B passes
     * index 1. The cursor bundle carries the keys that the loaders read back: tag_id, first,
     * tag_name and page_type. Returns false when the fragment has no activity.
     */
    override fun markImageViewed(postCard: PostCard, imageId: String, items: MutableList<FeedCard>, position: Int): Boolean {
        val postCardList = mutableListOf<PostCard>()
        items.subList(position, items.size).forEach {
            if (it.postCard != null) {
                if (it.postCard.type != "text") {
                    postCardList.add(it.postCard)
                }
            }
        }
        val extra = Bundle().apply {
            putString("tag_id", tagId)
            putString("first", postIds)
            putString("last", feedListAdapter.items.lastOrNull { it.isPost }?.postCard?.post_id)
            putString("tag_name", tagName)
            putString("page_type", pageType)
            putInt("index", postCardList.indexOf(postCard))
        }
        val page = pager.page
        // This follows the same equipment flag that loadFeed uses, so the viewer's later pages
        // come from the same endpoint as this list.
        val loaderClazz: Class<*> = if (equipment) TagFeedLoader::class.java else TopicFeedLoader::class.java
        var tagInfo = getParentTagInfo()
        // Posts are flagged for star and top actions only when the parent page reports a tag
        // owner.
        if (tagInfo != null && tagInfo.hasOwner()) {
            postCardList.forEach {
                markTagOnPost(it, tagId)
            }
        }
        activity?.let {
            startActivity(
                    PicDetailActivity.createIntent(
                            it, pageName, imageId, postCardList, page, extra, loaderClazz
                    ))
            it.overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_stop)
            return true
        }
        return false
    }

    override fun onFeedEvent(event: TextHolder) {
        super.onFeedEvent(event)
        // The event text is compared against this tag's id, and the feed reloads only once the
        // view exists.
        if (isViewCreated && tagId == event.text) {
            firstLoad()
            recyclerView?.scrollToPosition(0)
        }
    }

    override fun onMorePostShown(post: PostCard) {
        markTagOnPost(post, tagId)
    }

    companion object {

        // Marks the post as part of this tag's feed and, for an owned topic, sets the star/top targets.
        @JvmStatic
        fun markTagOnPost(postCard: PostCard, tagId: String) {
            // Picks the first topic that has this tag's id and is owned by the user. The in-feed
            // flag is set even when no topic matches. toTopTag becomes the post's tag with the
            // same id, or null if there is none.
            val targetTag = postCard.topics.takeIf { it != null }?.firstOrNull { t ->
                t.tagId.toString() == tagId && t.isOwner
            }
            postCard.inTagFeedList = true
            if (targetTag != null) {
                postCard.toStarTopicId = targetTag.tagId
                postCard.toTopTag = postCard.tags.find { tag -> tag.tag_id == tagId }
            }
        }

    }


    /**
     * Loads further pages for the image viewer from the equipment endpoint, using the cursor
     * written by markImageViewed.
     */
    class TagFeedLoader : PostCardLoader {

        override fun loadPostCards(
            cursor: Bundle, page: Int, lifecycle: PageLifecycle?,
            onPosts: Action1<List<PostCard>>, onFailed: Action0?
        ) {
            val tagId = cursor.getString("tag_id")
            val pageType = cursor.getString("page_type")
            val pager = Pager().apply { this.page = page }
            val responseHandler = object : FeedListResponseHandler<CircleFeedListResult>(true) {
                override fun lifecycle(): PageLifecycle? {
                    return lifecycle
                }

                override fun success(data: CircleFeedListResult) {
                    // Only "post" and "like-post" entries with a card that is not a text post are
                    // kept, matching the way the viewer list skips text posts.
                    onPosts.action(data.feedList.filter { it.type == "like-post" || it.type == "post" }.filter { it.postCard != null && !it.postCard.isPostText }.map { it.postCard })
                }

                // The failure callback runs first, and the result is then marked handled.
                override fun failed(r: FailedResult) {
                    onFailed?.action()
                    r.setIsHandled(true)
                }
            }

            // A "recommend" page type asks for the "weekly" feed and any other type asks for
            // "new"; this fragment always writes "recommend".
            TagApi.getEquipFeedPosts(pager, tagId, if (pageType == "recommend") "weekly" else "new", responseHandler)
        }
    }

    /**
     * Loads further pages for the image viewer from the weekly recommend endpoint, using the tag
     * name, tag id and first-post ids from the cursor.
     */
    class TopicFeedLoader : PostCardLoader {
        override fun loadPostCards(
            cursor: Bundle, page: Int, lifecycle: PageLifecycle?,
            onPosts: Action1<List<PostCard>>, onFailed: Action0?
        ) {
            val tagId = cursor.getString("tag_id")
            val first = cursor.getString("first")
            val tagName = cursor.getString("tag_name")
            val pager = Pager().apply { this.page = page }
            val responseHandler = object : FeedListResponseHandler<CircleFeedListResult>(false) {
                override fun lifecycle(): PageLifecycle? {
                    return lifecycle
                }

                override fun success(data: CircleFeedListResult) {
                    onPosts.action(
                            data.feedList
                                    .filter { it.type == "like-post" || it.type == "post" }
                                    .filter {
                                        it.postCard != null && !it.postCard.isPostText
                                    }
                                    .map { it.postCard }
                    )
                }

                override fun failed(r: FailedResult) {
                    onFailed?.action()
                    r.setIsHandled(true)
                }
            }
            TagApi.getWeeklyTagRecommendPosts(pager, tagName, tagId, first, responseHandler)
        }
    }

    /**
     * A refresh sends a new Pager, while loading more reuses the shared pager, which moves forward
     * only after a page succeeds.
     */
    override fun loadFeed(loadMore: Boolean, fromPage: String) {
        if (loading) {
            return
        }
        loading = true
        val requestPager = if (loadMore) pager else Pager()
        val responseHandler: FeedListResponseHandler<CircleFeedListResult> = object : FeedListResponseHandler<CircleFeedListResult>(false) {
            override fun lifecycle(): PageLifecycle? {
                return this@CircleFeedListFragment
            }

            override fun success(data: CircleFeedListResult) {
                // Set before the empty check, so an empty page still ends paging. Returning early
                // on an empty page leaves the current items as they were, even on a refresh.
                feedListAdapter.setNoMoreData(!data.more)
                val feedList = data.feedList
                if (feedList == null || feedList.isEmpty()) {
                    return
                }
                // Entries without a post card are left out, as this feed's adapter shows only posts.
                val posts = feedList.filter { it?.postCard != null }
                posts.forEach {
                    val postCard = it.postCard
                    val tags = postCard.tags
                    // Each post's top target is the post's tag that matches this fragment's tag
                    // id, or null.
                    val toTopTag = tags.find { tag -> tag.tag_id == tagId }
                    postCard.toTopTag = toTopTag
                }
                if (loadMore) {
                    pager.next(0)
                    // addItems notifies the rows it inserts.
                    feedListAdapter.addItems(posts)
                } else {
                    // On refresh the list is replaced and the pager reset, and the whole adapter
                    // is redrawn.
                    feedListAdapter.items.clear()
                    pager.reset(0)
                    feedListAdapter.addItems(posts)
                    feedListAdapter.notifyDataSetChanged()
                }
                // Share data is updated only on a refresh of a non-equipment feed that returns a
                // url, using the first post card in the list.
                if (!loadMore && !equipment) {
                    val url = data.url
                    if (url != null) {
                        val topPost = feedListAdapter.items.firstOrNull { it.postCard != null }?.postCard
                        TagPageListFragment.setShareData(url, topPost)
                    }
                }
            }

            override fun failed(r: FailedResult) {
                // Only the adapter's error state is set here; the spinner and the loading flag are
                // reset in end.
                feedListAdapter.setError(true)
            }

            override fun end(result: IResult) {
                // Both the spinner and the request guard are cleared here, so every later loadFeed
                // call depends on this callback running.
                refreshLayout?.isRefreshing = false
                loading = false
            }

            override fun begin() {}
        }
        // The equipment endpoint is always asked for "weekly", which matches what TagFeedLoader
        // sends for the "recommend" page type.
        if (equipment) {
            TagApi.getEquipFeedPosts(requestPager, tagId, "weekly", responseHandler)
        } else {
            TagApi.getWeeklyTagRecommendPosts(requestPager, tagName, tagId, postIds, responseHandler)
        }
    }

    /**
     * Returns null unless the parent fragment implements TagInfoProvider.
     */
    private fun getParentTagInfo(): TagInfoModel? {
        val fragment = parentFragment
        return if (fragment is TagPageListFragment.TagInfoProvider) {
            fragment.getTagInfo()
        } else null
    }

    fun getFeedListView(): RecyclerView? {
        return recyclerView
    }

    override fun getPageName(): String {
        // Equipment mode always gives "tab_equip_hot". Otherwise a tagType of "common" gives
        // "tab_tag_recommend", and any other value gives "tab_topic_recommend".
        return if(equipment) "tab_equip_hot" else if (tagType == "common") "tab_tag_recommend" else "tab_topic_recommend"
    }
    override fun getLayoutResId(): Int {
        return R.layout.fragment_circle_feed
    }
}

/*
 * Shows an event's posts in a two-column staggered grid, paging through ApiRequests.getTagPosts
 * with the event id and order type taken from the fragment arguments. newInstance writes those
 * arguments and onCreate reads them, so the same keys must be used on both sides before the first
 * load. fetchData wraps each returned post in a FeedItem and passes the page to the base list
 * fragment's handleSuccess and handleResult. While the fragment exists it is registered on the
 * default EventBus, and its onEventMainThread handlers patch cards already in the adapter when a
 * post is deleted, edited, downloaded, shared or liked, or a follow state changes. Taps open
 * either a blog detail screen or a picture viewer, which gets PostPageLoader and an info bundle so
 * it can fetch further pages of the same event and order.
 */
package com.ss.android.evvidex.detail.controller

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.ApiRequests
import com.bytedance.bdtracker.EventApi
import com.bytedance.bdtracker.UserFollowStateEvent
import com.bytedance.bdtracker.FeedItem
import com.bytedance.bdtracker.PostEditEvent
import com.bytedance.bdtracker.PostDownloadEvent
import com.bytedance.bdtracker.PostLikeEvent
import com.bytedance.bdtracker.PostCardLoader
import com.bytedance.bdtracker.PostDeleteEvent
import com.bytedance.bdtracker.PostShareEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.recycler.TcLoadMoreView
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.entity.TagBlogListResult
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.monitorFps
import com.ss.android.evvidex.common.view.HeaderScrollHelper
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.feed.model.PostListStaggeredAdapter
import com.ss.android.evvidex.mine.controller.BaseRecyclerListFragment
import com.ss.android.evvidex.photomovie.controller.MusicAlbumEventListActivity
import com.ss.android.evvidex.photomovie.controller.MusicAlbumEventListFragment
import de.greenrobot.event.EventBus
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action3

class EventListFragmentNew : BaseRecyclerListFragment<FeedItem, BaseViewHolder, PostListStaggeredAdapter>(), HeaderScrollHelper.ScrollableContainer {

    /**
     * Starts as "new", but onCreate overwrites it with the "order_type" argument whenever
     * arguments exist, so it becomes null if that key is missing; getPageName then falls back to
     * the base page name.
     */
    private var orderType: String? = "new"
    private var eventId: String? = null
    private var eventName: String? = null
    private var eventType: String? = null

    private val postAdapter: PostListStaggeredAdapter
        get() = mAdapter

    /**
     * Keeps the first inflated root so a later onCreateView hands back the same view instead of
     * inflating a new one.
     */
    private var cachedRootView: View? = null

    /**
     * "new" maps to "tab_event_new" and "weekly" to "tab_event_hot"; any other value, including
     * null, uses the base name. The result is used in logging and is passed to the adapter and to
     * the detail screens.
     */
    override fun getPageName(): String {
        if (TextUtils.equals("new", orderType)) {
            return "tab_event_new"
        } else if (TextUtils.equals("weekly", orderType)) {
            return "tab_event_hot"
        }
        return super.getPageName()
    }

    override fun createAdapter(): PostListStaggeredAdapter {
        return createPostListAdapter()
    }

    fun createPostListAdapter(): PostListStaggeredAdapter {
        val adapter = PostListStaggeredAdapter(this, pageName, ArrayList<FeedItem>())
        // Stable ids depend on AppUtils.isMemoryWarning() at the moment the adapter is built; the
        // setting is not changed afterwards.
        adapter.setHasStableIds(AppUtils.isMemoryWarning())
        return adapter
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // Two vertical spans give the two-column staggered grid.
        return StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    override fun createLoadMoreView(): LoadMoreView {
        return TcLoadMoreView(false, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy, so the handlers below get events for the whole
        // fragment lifetime, including while its view is destroyed.
        EventBus.getDefault().register(this)
        arguments?.let {
            orderType = it.getString("order_type")
            eventId = it.getString("event_id")
            eventName = it.getString("event_name")
            eventType = it.getString("event_type")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = cachedRootView
        if (view == null) {
            // Inflates only on the first call; later calls reuse cachedRootView.
            view = super.onCreateView(inflater, container, savedInstanceState)
        }
        cachedRootView = view
        return cachedRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.monitorFps(pageName)
        recyclerView.setHasFixedSize(true)
        // Because the cached root view can pass through onViewCreated more than once, the divider
        // is added only when no RecycleViewDivider is attached yet; otherwise each pass would
        // stack another decoration and widen the gaps.
        if ((0 until recyclerView.itemDecorationCount).none { recyclerView.getItemDecorationAt(it) is RecycleViewDivider }) {
            recyclerView.addItemDecoration(
                RecycleViewDivider(EvviDexApplication.instance(),
                        1, R.drawable.shape_divider_10dp))
        }
        postAdapter.ensureHeaderView(false)
        // Items without a postCard are ignored. For the rest, the post is opened and a content
        // click is logged as "text" or "photo" from isPostText, with empty strings in place of a
        // null post_id or author_id.
        postAdapter.setOnItemClickListener { adapter, _, position ->
            (adapter.getItem(position) as? FeedItem)?.postCard?.let {card ->
                openPostDetail(adapter.getItem(position) as FeedItem?)
                val imageType = if (card.isPostText) "text" else "photo"
                LogFacade.pinterestContentClickAction(pageName, eventId, card.post_id ?: "", imageType,
                        card.author_id ?: "")
            }
        }
        postAdapter.bindChildClickListener(this)
        // Child view clicks always open the blog detail screen, even for picture posts, unlike
        // item clicks, which may open the picture viewer.
        postAdapter.childClickAction = (Action3<BaseQuickAdapter<Any, BaseViewHolder>, View, Int> { adapter, _, position ->
            (adapter.getItem(position) as? FeedItem)?.postCard?.let {
                IntentUtils.startBlogDetailActivity(activity, it.post_id, it, pageName)
            }
        })
    }

    /**
     * Blank ids are ignored. Only the first item with a matching post id is removed, and the whole
     * grid is redrawn because the removed position is not kept.
     */
    fun onEventMainThread(postRemoved: PostDeleteEvent) {
        if (!TextUtils.isEmpty(postRemoved.postId)) {
            val postRemove = postAdapter.data.find {
                it.postCard?.post_id == postRemoved.postId
            }
            postRemove?.let {
                postAdapter.data?.remove(it)
                postAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Copies the edited fields onto the card already in the list, so the item keeps its position
     * and object identity; only the first card with the same post id is updated.
     */
    fun onEventMainThread(updatedCard: PostEditEvent) {
        if (updatedCard.postCard == null) {
            return
        }
        val post = postAdapter.data.find { updatedCard.postCard.post_id == it.postCard?.post_id }
        post?.let {
            it.postCard?.let { card ->
                card.title = updatedCard.postCard.title
                card.content = updatedCard.postCard.content
                card.tags = updatedCard.postCard.tags
                card.excerpt = updatedCard.postCard.excerpt
                card.image_count = updatedCard.postCard.image_count
                card.images = updatedCard.postCard.images
                card.mItemList = updatedCard.postCard.mItemList
                postAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Only non-text cards match. Download counts below zero are left as they are; a matched count
     * goes up by one, but no notify call is made, so the new value appears when the item is next
     * bound.
     */
    fun onEventMainThread(postDownload: PostDownloadEvent) {
        val postDownloadedPost = postAdapter.data.find {
            it.postCard?.let {postCard ->
                return@find postCard.isPostText == false && postCard.post_id == postDownload.postId
            } ?: false
        }
        postDownloadedPost?.let {
            it.postCard?.let { card ->
                if (card.downloads >= 0) card.downloads += 1
            }
        }
    }

    /**
     * Only non-text cards match, and the share count is replaced only when the event carries a
     * positive count; zero or negative counts leave the card unchanged.
     */
    fun onEventMainThread(postShare: PostShareEvent) {
        val postSharedPost = postAdapter.data.find {
            it.postCard?.let {postCard ->
                return@find postCard.isPostText == false && postCard.post_id == postShare.postId
            } ?: false
        }
        postSharedPost?.let {
            it.postCard?.let { card ->
                if (postShare.shareCount > 0) card.shares = postShare.shareCount
            }
        }
    }

    /**
     * find stops at the first card whose site id equals the event's user id, so only that card
     * receives the new follow state.
     */
    fun onEventMainThread(userEvent: UserFollowStateEvent) {
        val followedUser = postAdapter.data.find {
            it.postCard?.site?.site_id == userEvent.userId
        }
        followedUser?.let {
            it.postCard?.let { postCard ->
                postCard.setFollowing(userEvent.followState)
            }
        }
    }

    fun onEventMainThread(event: PostLikeEvent) {
        //点赞或者喜欢的时候，点赞的数量改变的时候,card的favorites的值需要修改
        val index = postAdapter.data.indexOfFirst { it.postCard?.post_id == event.postId }
        // Cards with a negative favorites count are not updated.
        if (index >= 0 && postAdapter.data[index].postCard != null &&
            postAdapter.data[index].postCard!!.favorites >= 0) {
            postAdapter.data[index].postCard!!.is_favorite = event.liked
            postAdapter.data[index].postCard!!.favorites = event.likes
            // Data indexes exclude header rows, so the header count is added; with one header,
            // data index 3 refreshes adapter row 4. The likePayloadKey payload lets the adapter
            // rebind only the like part of the row.
            postAdapter.notifyItemChanged(index + postAdapter.getHeaderLayoutCount(),
                postAdapter.likePayloadKey)
        }
    }

    /**
     * The first load and reLoad both call loadData(false); topPostId and position are not used.
     */
    override fun firstLoad() {
        loadData(false)
    }

    override fun reLoad(topPostId: String, position: String) {
        loadData(false)
    }

    /**
     * A load-more request (showLoadingAnim true) logs "loadmore"; otherwise "refresh" is logged
     * only when this.pager.page is at least 1. Both log calls read this.pager, not the pager
     * argument.
     */
    override fun fetchData(pager: Pager, showLoadingAnim: Boolean) {
        if (showLoadingAnim) {
            LogFacade.pinterest("loadmore", this.pager.page.toString(), eventId, pageName, mReferer)
        } else {
            if (this.pager.page >= 1) {
                LogFacade.pinterest("refresh", this.pager.page.toString(), eventId, pageName,
                    mReferer)
            }
        }
        ApiRequests.getTagPosts(pager, eventId, orderType, object : JsonResponseHandler<TagBlogListResult>() {
            override fun success(data: TagBlogListResult) {
                val dataList = data.post_list.mapIndexed { _, item -> FeedItem(item) }
                // beforeTimestamp from the response is handed on to handleSuccess together with
                // the wrapped items.
                handleSuccess(showLoadingAnim, data.beforeTimestamp, dataList, false)
            }

            override fun lifecycle(): PageLifecycle? {
                // Ties the request to this fragment's page lifecycle.
                return this@EventListFragmentNew
            }

            override fun end(result: IResult) {
                // Runs for every outcome, so the base class can finish the load state after
                // success or failure.
                handleResult(result)
            }
        })
    }

    private fun openPostDetail(item: FeedItem?) {
        item?.postCard?.let {
            // Returns without opening anything when there is no card, no host activity, or the
            // activity is finishing.
            val activity = activity ?: return

            if (activity.isFinishing) {
                return
            }

            if (!it.isPostText) {
                // 点击后，根据点击index往后显示所有播放图集
                val pictureCardArray = ArrayList<PostCard>()
                // Falls back to 0 when the item is no longer in the list.
                val clickIndex = postAdapter.data.indexOf(item).let {idx -> if (idx >= 0) idx else 0 }
                val info = Bundle()
                // PostPageLoader.loadPostCards reads these "eventId" and "orderType" keys, so the
                // names must match on both sides.
                info.putString("eventId", eventId)
                info.putString("orderType", orderType)
                val i: Intent
                // Film posts pass every film card in the loaded list, from the start, plus the
                // clicked card's index among them; with films at data indexes 1, 4 and 6, clicking
                // index 4 gives pictureClickIndex 1.
                if (it.isFilm) {
                    postAdapter.data.filter {
                        it.postCard != null && it.postCard!!.isFilm
                    }
                    .forEach {entry ->
                        entry.postCard?.let { pictureCardArray.add(it) }
                    }
                    val pictureClickIndex = pictureCardArray.indexOf(it).let {idx -> if (idx >= 0) idx else 0 }
                    val bundle = MusicAlbumEventListFragment.buildArguments(pageName,
                            eventId, eventName, info, PostPageLoader::class.java,
                            pager.page, pictureClickIndex)
                    i = MusicAlbumEventListActivity.buildIntent(activity, bundle, pictureCardArray, "fragment_event_film")
                } else {
                    // Other picture posts pass only the non-text cards from the clicked position
                    // onward, so the clicked card comes first; clicking index 5 of 10 with a text
                    // post at 7 passes cards 5, 6, 8 and 9.
                    val data = postAdapter.data.subList(clickIndex, postAdapter.data.size).filter {
                        it.postCard != null && !it.postCard!!.isPostText
                    }
                    data.forEach {entry ->
                        entry.postCard?.let { pictureCardArray.add(it) }
                    }
                    i = PicDetailActivity.createIntent(activity, pageName, "", pictureCardArray,
                        pager.page, info, PostPageLoader::class.java)
                }
                startActivity(i)
                activity.overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_stop)
            } else {
                IntentUtils.startBlogDetailActivity(activity, it.post_id, it, pageName)
            }
        }
    }

    override fun getScrollableView(): View? {
        return recyclerView
    }

    /**
     * Holds no state: each call builds its request from the info bundle and page number it is
     * given.
     */
    class PostPageLoader constructor() : PostCardLoader {

        override fun loadPostCards(info: Bundle, pageNo: Int, lifecycle: PageLifecycle?, onPosts: Action1<List<PostCard>>, onFinish: Action0?) {
            val eventId: String? = info.getString("eventId")
            val orderType: String? = info.getString("orderType")
            val pager = Pager()
            // A fresh Pager carries only the requested page number into getTagPosts.
            pager.page = pageNo
            ApiRequests.getTagPosts(pager, eventId, orderType, PostListResponseHandler(lifecycle, onPosts, onFinish))
        }

        class PostListResponseHandler constructor(private val pageLifecycle: PageLifecycle?,
                                                  private val onPosts: Action1<List<PostCard>>,
                                                  private val onFinish: Action0?) : JsonResponseHandler<TagBlogListResult>() {

            override fun success(data: TagBlogListResult) {
                // Hands over the raw PostCard list, without FeedItem wrapping; onFinish is not
                // called on success.
                onPosts.action(data.post_list)
            }

            override fun lifecycle(): PageLifecycle? {
                return pageLifecycle
            }

            /**
             * Calls onFinish and marks the failure as handled before it reaches any default
             * failure handling.
             */
            override fun failed(result: FailedResult) {
                onFinish?.action()
                result.setIsHandled(true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun resumeActiveMemoryByBase(): Boolean {
        // 作为EventBlogPageFragment的子页面时，不由基类恢复
        return parentFragment !is EventBlogPageFragment
    }

    override fun getLayoutResId(): Int = R.layout.fragment_event_list_new

    companion object {

        /**
         * Writes the argument keys that onCreate reads; renaming a key on one side breaks that
         * field. pageRefer is written into the bundle first by newBundle.
         */
        @JvmStatic
        fun newInstance(pageRefer: PageRefer, eventId: String,
                        eventName: String, orderType: String, eventType: String): EventListFragmentNew {
            val eventListFragment = EventListFragmentNew()
            val info = newBundle(pageRefer)
            info.putString("event_id", eventId)
            info.putString("event_name", eventName)
            info.putString("order_type", orderType)
            info.putString("event_type", eventType)
            eventListFragment.setArguments(info)
            return eventListFragment
        }
    }
}

/*
 * Shows one tag's posts as a two-column staggered feed and keeps the loaded cards in step with
 * app-wide events. onCreate copies the fragment arguments into fields, and fetchData, getPageName,
 * the click handlers and the loader choice all read those fields. onCreateView registers with
 * EventBus and onDestroyView unregisters, so the onEventMainThread handlers patch download, share,
 * follow, like, star and pin state only while a view exists. A click on a post opens a blog
 * detail, a single-film player or a picture pager. The picture pager receives a Bundle and a
 * loader class, TagPageLoader or NewListLoader, that repeats this list's query for later pages.
 */
package com.ss.android.evvidex.detail.controller

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.CircleWorkTopEvent
import com.bytedance.bdtracker.PostDownloadEvent
import com.bytedance.bdtracker.EquipmentLoadMoreView
import com.bytedance.bdtracker.FeedItem
import com.bytedance.bdtracker.LikePostEvent
import com.bytedance.bdtracker.PageIdProvider
import com.bytedance.bdtracker.PostCardLoader
import com.bytedance.bdtracker.PostStarEvent
import com.bytedance.bdtracker.PostShareEvent
import com.bytedance.bdtracker.TagApi
import com.bytedance.bdtracker.TextHolder
import com.bytedance.bdtracker.UserFollowStateEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.eventbus.UserOwnWorkTopEvent
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.entity.TagBlogListResult
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.AppUtil
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.view.HeaderScrollHelper
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.feed.controller.CircleFeedListFragment
import com.ss.android.evvidex.feed.model.PostListStaggeredAdapter
import com.ss.android.evvidex.mine.controller.BaseRecyclerListFragment
import com.ss.android.evvidex.photomovie.controller.MusicAlbumEventListActivity
import com.ss.android.evvidex.photomovie.controller.UserWorkFilmListFragment
import com.ss.android.evvidex.topic.model.TagInfoModel
import de.greenrobot.event.EventBus
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action3

/**
 * 标签页面列表容器类Fragment
 */
@PageName("tab_tag_recommend")
class TagPageListFragment : BaseRecyclerListFragment<FeedItem, BaseViewHolder, PostListStaggeredAdapter>(), PageIdProvider, HeaderScrollHelper.ScrollableContainer {

    /**
     * Static so Java callers can reach it. It does nothing when postCard is null or has no images.
     * Otherwise it formats R.string.image_url with the author id, "g" and the first image id,
     * prefixes Urls.API_IMAGE_SERVER_URL, and hands the result to AppUtil.setTagShareData together
     * with url.
     */
    companion object {
        @JvmStatic
        fun setShareData(url: String, postCard: PostCard?) {
            if (postCard != null &&
                TextUtils.isEmpty(null) &&
                postCard.images != null &&
                postCard.images.size > 0
            ) {
                val imagePath =
                    EvviDexApplication.instance()
                        .resources
                        .getString(
                            R.string.image_url,
                            postCard.author_id,
                            "g",
                            postCard.images[0].img_id
                        )
                AppUtil.setTagShareData(url, Urls.API_IMAGE_SERVER_URL+imagePath)
            }
        }
    }

    /**
     * The code tests for "excellent" and "recommend". Any other value is handled as the new-posts
     * list. It stays "recommend" when the argument is absent.
     */
    private var pageType: String = "recommend" // 页面类型

    /**
     * tagType is only compared against "common" in getPageName.
     */
    private val defaultTagType = "";
    private var tagType = defaultTagType
    /**
     * Also returned as pageId and matched against the tag ids that events carry.
     */
    private var tagId: String = ""
    private var tagName: String = ""
    /**
     * Sent to TagApi with the weekly and new queries, and forwarded to the picture pager under the
     * key "first".
     */
    private var postIds: String = ""
    /**
     * Switches the API call, the pager's loader class and the load-more view. It also stops share
     * data from being set.
     */
    private var isEquipment = false // 是否是设备
    /**
     * Never changes. It feeds both the load-more view and isLogEnabled.
     */
    private val autoLoadEnabled = true


    override fun createAdapter(): PostListStaggeredAdapter {
        return createPostListAdapter()
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

    /**
     * Both boolean flags are true only on the "excellent" page. Stable ids are turned on only if
     * AppUtils.isMemoryWarning() reports true when the adapter is built.
     */
    fun createPostListAdapter(): PostListStaggeredAdapter {
        return PostListStaggeredAdapter(this, pageName, arrayListOf(),
                pageType == "excellent",
                pageType == "excellent").apply {
            setHasStableIds(AppUtils.isMemoryWarning())
        }
    }

    /**
     * Reads isEquipment as it stands at the moment the base class calls this.
     */
    override fun createLoadMoreView(): LoadMoreView = EquipmentLoadMoreView(isEquipment, autoLoadEnabled)

    override val pageId: String
        get() = tagId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys that are missing fall back to the defaults shown. When there are no arguments at
        // all, every field keeps its initial value.
        arguments?.let { arg ->
            tagId = arg.getString("tag_id", "")
            tagName = arg.getString("tag_name", "")
            postIds = arg.getString("post_ids", "")
            pageType = arg.getString("page_type", "recommend")
            isEquipment = arg.getBoolean("is_equipment", false)
            tagType = arg.getString("tag_type", defaultTagType)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Works on the view the base class inflated, so recyclerView is usable here. This
        // registration is matched by the unregister call in onDestroyView.
        return (super.onCreateView(inflater, container, savedInstanceState) as View).apply {
            setupRecyclerView()
            EventBus.getDefault().register(this@TagPageListFragment)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached only after the base class's onViewCreated has run.
        setupListeners()
    }

    private fun setupRecyclerView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(RecycleViewDivider(EvviDexApplication.instance(), LinearLayout.VERTICAL,
            R.drawable.shape_divider_10dp))
    }

    private fun setupListeners() {
        mAdapter.apply {
            ensureHeaderView(false)
            // Positions whose item is not a FeedItem, or has no postCard, are ignored and not
            // logged.
            setOnItemClickListener { adapter, _, position ->
                var feedItem = adapter.getItem(position) as? FeedItem
                if (feedItem == null) {
                    return@setOnItemClickListener
                }
                var postCard = feedItem.postCard
                if (postCard == null) {
                    return@setOnItemClickListener
                }
                // Text posts always open the blog detail. Other posts navigate only when itemType
                // is 0; any other item type is only logged below.
                if (postCard.isPostText) {
                    IntentUtils.startBlogDetailActivityFromCircle(activity, postCard.post_id, postCard,
                        pageName, tagId, false, false)
                } else if (feedItem.itemType == 0) {
                    // A film opens alone, as a one-element list, with arguments from
                    // createArguments(pageName, true, 0).
                    if (postCard.isFilm) {
                        val datas = ArrayList<PostCard>()
                        datas.add(postCard)
                        val arg = UserWorkFilmListFragment.createArguments(pageName, true, 0)
                        activity?.apply {
                            startActivity(MusicAlbumEventListActivity.buildIntent(this, arg, datas, "fragment_event_film"))
                            overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_stop)
                        }
                    } else {
                        // Collects every non-text card in adapter order, so index is the clicked
                        // card's place among them. For example, data [photo A, text B, photo C]
                        // with C clicked gives datas [A, C] and index 1.
                        val datas: MutableList<PostCard> = ArrayList()
                        mAdapter.data.forEach {
                            if (it.postCard != null && it.postCard?.isPostText == false) {
                                it.postCard?.let {
                                    datas.add(it)
                                }
                            }
                        }
                        val index = datas.indexOf(postCard)

                        val args = Bundle()
                        args.putString("tag_id", tagId)
                        args.putString("first", postIds)
                        // Holds the post id of the last loaded item. It is null when that item has
                        // no card.
                        args.putString("last", mAdapter.data.lastOrNull()?.postCard?.post_id)
                        args.putString("tag_name", tagName)
                        args.putString("page_type", pageType)
                        args.putInt("index", index)

                        // Chosen so the pager fetches further pages from the same source: the
                        // equipment endpoint for equipment lists, otherwise the tag endpoints.
                        val loader: Class<out PostCardLoader> =
                            if (isEquipment) NewListLoader::class.java else TagPageLoader::class.java
                        val tagInfoModel = findTagInfoModel()
                        // Each collected card is marked with tagId only when the parent's tag info
                        // reports an owner.
                        if (tagInfoModel?.hasOwner() == true) {
                            for (item in datas) {
                                CircleFeedListFragment.markTagOnPost(item, tagId)
                            }
                        }
                        activity?.apply {
                            val intent = PicDetailActivity.createIntentWithTag(this, pageName, "",
                                datas, tagId, pager.page, args, loader)
                            this@TagPageListFragment.startActivity(intent)
                            overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_stop)
                        }
                    }
                }
                // Runs for every click that reaches here, including text posts and films, which
                // are both tagged "text" or "photo".
                LogFacade.pinterestContentClickAction(pageName, tagId, postCard.post_id,
                    if (postCard.isPostText) "text" else "photo", postCard.author_id)
            }

            bindChildClickListener(this@TagPageListFragment)
            // A child-view click opens the blog detail for any item with a card, whether text or
            // photo.
            childClickAction = (Action3<BaseQuickAdapter<Any, BaseViewHolder>, View, Int> { adapter, _, position ->
                val postCard = adapter.getItem(position) as? FeedItem
                postCard?.postCard?.let {
                    IntentUtils.startBlogDetailActivityFromCircle(activity, it.post_id, it, pageName, tagId, false, false)
                }
            })
        }
    }

    /**
     * Loads with isReload false. The star-event handler also calls this to refresh the list.
     */
    override fun firstLoad() {
        super.loadData(false)
    }

    override val isLogEnabled: Boolean
        get() = autoLoadEnabled

    override fun fetchData(pager: Pager, isReload: Boolean) {
        // The fragment itself is returned as the response handler's lifecycle.
        val viewLifecycle = this
        val callback = object : JsonResponseHandler<TagBlogListResult>() {
            override fun success(data: TagBlogListResult) {
                handleBlogList(data)
            }

            override fun lifecycle(): PageLifecycle? = viewLifecycle

            fun handleBlogList(data: TagBlogListResult) {
                var dataList: MutableList<FeedItem> = ArrayList()
                if (data.post_list.isNotEmpty()) {
                    for (postCard in data.post_list) {
                        // toTopTag is the post's first tag whose tag_id equals this page's tagId,
                        // or null if none matches. applyTagStarChange and applyTopChange compare
                        // against it.
                        postCard.toTopTag = postCard.tags.firstOrNull { it.tag_id == tagId };
                        dataList.add(FeedItem(postCard))
                    }
                    // Share data is taken from the first post, and only when the fetch is not a
                    // reload, the list is not an equipment list and data.url is non-null.
                    if (!isReload && !isEquipment) {
                        data.url?.apply {
                            setShareData(this, data.post_list[0])
                        }
                    }
                }
                // Called even when post_list is empty, passing beforeTimestamp and the more flag
                // on to the base class.
                handleSuccess(isReload, data.beforeTimestamp, dataList, false, data.more)
            }

            override fun end(iResult: IResult) {
                // Every result goes to the base class's handleResult.
                handleResult(iResult)
            }
        }
        // Non-equipment lists pick the endpoint by page type: "excellent" ignores tagName and
        // postIds, "recommend" uses the weekly query, anything else uses the new query. Equipment
        // lists send "weekly" or "new" and make no request at all when tagId is empty.
        if (!isEquipment) {
            when (pageType) {
                "excellent" -> TagApi.fetchTagExcellentBlogs(tagId, pager, callback)
                "recommend" -> TagApi.getWeeklyTagPosts(pager, tagName, tagId, postIds, callback)
                else -> {
                    TagApi.getNewTagPosts(pager, tagName, tagId, postIds, callback)
                }
            }
        } else if (!TextUtils.isEmpty(tagId)) {
            TagApi.getEquipPosts(pager, tagId, if (pageType == "recommend") "weekly" else "new", callback)
        }
    }

    /**
     * Returns null unless the parent fragment implements TagInfoProvider.
     */
    private fun findTagInfoModel(): TagInfoModel? {
        val parent = parentFragment
        return if (parent is TagInfoProvider) parent.getTagInfo() else null
    }

    /**
     * Only the first non-text card with the event's post id is touched. The count goes up only
     * when downloads is already zero or more: 5 becomes 6, while -1 or null stays as is.
     */
    fun onEventMainThread(event: PostDownloadEvent) {
        mAdapter.data.find {
            it.postCard != null && ! it.postCard!!.isPostText && it.postCard!!.post_id == event.postId
        }?.apply {
            if (this.postCard?.downloads?:-1 >= 0) {
                this.postCard?.downloads = (this.postCard?.downloads ?: 0) + 1
            }
        }
    }

    /**
     * Does nothing without a TagInfoProvider parent with tag info, or when its tag id differs from
     * the event's. On the excellent page, starring a loaded post updates and redraws it, while
     * starring an unloaded post or unstarring reloads the list. Afterwards, matching cards on
     * every page get the change.
     */
    fun onEventMainThread(event: PostStarEvent) {
        findTagInfoModel()?.apply {
            if (tagId.toString() != event.tagId)
                return
            if (pageType == "excellent") {
                if (event.isStar) {
                    // 上墙
                    var matched = false;
                    mAdapter.data.forEach {
                        it.postCard?.let {
                            if (it.post_id == event.postId) {
                                applyTagStarChange(it, event)
                                matched = true
                            }
                        }
                    }
                    if (matched) {
                        mAdapter.notifyDataSetChanged()
                    } else {
                        firstLoad()
                    }
                } else {
                    firstLoad()
                }
            }
            mAdapter.data.forEach {
                if (it.postCard != null && it.postCard?.post_id == event.postId) {
                    applyTagStarChange(it.postCard!!, event)
                }
            }
        }
    }

    private fun applyTagStarChange(postCard: PostCard, event: PostStarEvent) {
        // Skips posts without topics. Only topics matching the event's tag and marked isOwner
        // change. inTagFeedList also follows when that topic is the card's toTopTag. Each call
        // redraws the whole adapter.
        val topics = postCard.topics ?: return
        topics.forEach {
            if (it.tagId.toString() == event.tagId && it.isOwner) { // 上墙
                it.isStarWork = event.isStar
                if (it.tagId.toString() == postCard.toTopTag?.tag_id) {
                    postCard.inTagFeedList = event.isStar
                }
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Same pattern as applyTagStarChange, but sets isTopWork and, for the toTopTag topic,
     * isOwnerTop.
     */
    private fun applyTopChange(postCard: PostCard, event: CircleWorkTopEvent) {
        val topics = postCard.topics ?: return
        topics.forEach {
            if (it.tagId.toString() == event.tagId && it.isOwner) {
                it.isTopWork = event.isCircleWorkTop
                if (it.tagId.toString() == postCard.toTopTag?.tag_id) {
                    postCard.isOwnerTop = event.isCircleWorkTop
                }
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * The pin flag changes only on posts written by the logged-in user.
     */
    private fun applyWorkTop(postCard: PostCard, event: UserOwnWorkTopEvent) {
        if (isOwnPost(postCard)) {
            postCard.isWorkTop = event.isTop
        }
    }

    /**
     * Always false while no user is logged in.
     */
    private fun isOwnPost(postCard: PostCard): Boolean =
        if (AccountManager.instance().isLogin) {
            AccountManager.instance().userId == postCard.author_id
        } else {
            false
        }

    /**
     * Only the first matching non-text card changes. A share count of zero or less is ignored.
     */
    fun onEventMainThread(event: PostShareEvent) {
        mAdapter.data.find {
            it.postCard != null && ! it.postCard!!.isPostText && it.postCard!!.post_id == event.postId
        }?.apply {
            if (event.shareCount > 0) {
                this.postCard?.shares = event.shareCount
            }
        }
    }

    fun onEventMainThread(event: UserFollowStateEvent) {
        // Only the first card whose site_id matches gets the new follow state. Later cards from
        // the same site keep their old state.
        mAdapter.data.find { it.postCard?.site?.site_id == event.userId }?.postCard?.apply {
            setFollowing(event.followState)
        }
    }

    fun onEventMainThread(event: LikePostEvent) {
        val position = mAdapter.data.indexOfFirst {
            it.postCard?.post_id == event.postId
        }
        // Skipped when the post is not loaded or its favorites count is negative. The adapter
        // position adds headerLayoutCount, so data index 3 with one header notifies position 4.
        // likePayloadKey lets the adapter redraw only the like part.
        if (position >= 0) {
            mAdapter.data[position].postCard?.let {
                if (it.favorites >= 0) {
                    it.is_favorite = event.liked
                    it.favorites = event.likes
                    mAdapter.let { it ->
                        it.notifyItemChanged(position + it.headerLayoutCount, it.likePayloadKey)
                    }
                }
            }
        }
    }

    /**
     * Reloads only when the view exists and the page is "excellent". The event's contents are not
     * read.
     */
    fun onEventMainThread(event: TextHolder) {
        if (isViewCreated && pageType == "excellent") {
            loadData(false)
        }
    }

    /**
     * The excellent page reloads only for its own tag. Matching cards on any page then get the
     * top-state change.
     */
    fun onEventMainThread(event: CircleWorkTopEvent) {
        if (isViewCreated && pageType == "excellent") {
            if (tagId == event.tagId) {
                loadData(false)
            }
        }
        mAdapter.data.forEach {
            if (it.postCard != null && it.postCard?.post_id == event.postId) {
                applyTopChange(it.postCard!!, event)
            }
        }
    }

    fun onEventMainThread(event: UserOwnWorkTopEvent) {
        mAdapter.data.forEach {
            if (it.postCard != null && it.postCard?.post_id == event.id) {
                applyWorkTop(it.postCard!!, event)
            }
        }
    }

    /**
     * The equipment check comes before tagType. For example, isEquipment with pageType "new" gives
     * "tab_equip_new". Topic pages with any other page type get the empty name.
     */
    override fun getPageName(): String {
        return when {
            isEquipment -> if (pageType == "recommend") "tab_equip_hot" else "tab_equip_new"
            tagType == "common" -> if (pageType == "recommend") "tab_tag_recommend" else "tab_tag_new"
            else -> when (pageType) {
                "excellent" -> "tab_topic_star"
                "recommend" -> "tab_topic_recommend"
                "new" -> "tab_topic_new"
                else -> ""
            }
        }
    }

    /**
     * Returns false when the parent is a BaseTagPageFragment.
     */
    override fun resumeActiveMemoryByBase(): Boolean {
        return parentFragment !is BaseTagPageFragment
    }

    override fun onDestroyView() {
        // Unregisters before the base teardown, pairing with the registration in onCreateView.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Gives HeaderScrollHelper the list as the view that scrolls.
     */
    override fun getScrollableView(): View = recyclerView

    override fun getLayoutResId(): Int = R.layout.fragment_tag_page_list

    /**
     * Implemented by a parent fragment to share its tag info. findTagInfoModel queries it.
     */
    interface TagInfoProvider {
        fun getTagInfo(): TagInfoModel?
    }

    override fun reLoad(topPostId: String, position: String) {
        // 暂不做处理
    }

    /**
     * Rebuilds a tag page from the Bundle made in the click handler. "first" is sent as the
     * last-post argument, and every page type other than "recommend" uses the new-posts query.
     */
    class TagPageLoader : PostCardLoader {

        override fun loadPostCards(bundle: Bundle, page: Int, lifecycle: PageLifecycle?, postsCallback: Action1<List<PostCard>>, errorAction: Action0?) {
            val tagId = bundle.getString("tag_id")
            val lastPostId = bundle.getString("first")
            val tagName = bundle.getString("tag_name")
            val pageType = bundle.getString("page_type")
            // A fresh Pager with only the requested page number set.
            val pager = Pager().apply { this.page = page }
            val callback = PageResponseHandler(lifecycle, postsCallback, errorAction)
            if (pageType == "recommend") {
                TagApi.getWeeklyTagPosts(pager, tagName, tagId, lastPostId, callback)
            } else {
                TagApi.getNewTagPosts(pager, tagName, tagId, lastPostId, callback)
            }
        }

        /**
         * Forwards post_list unchanged, without setting toTopTag. On failure it runs errorAction
         * if one was given and then marks the result handled.
         */
        private class PageResponseHandler(val pageLifecycle: PageLifecycle?, val onPosts: Action1<List<PostCard>>, val action: Action0?) : JsonResponseHandler<TagBlogListResult>() {

            override fun success(data: TagBlogListResult) {
                handleBlogList(data)
            }

            override fun lifecycle(): PageLifecycle? = pageLifecycle

            fun handleBlogList(data: TagBlogListResult) {
                onPosts.action(data.post_list)
            }

            override fun failed(r: FailedResult) {
                action?.action()
                r.setIsHandled(true)
            }
        }
    }

    /**
     * Pages through equipment posts, sending "weekly" for "recommend" and "new" for any other page
     * type.
     */
    class NewListLoader : PostCardLoader {

        override fun loadPostCards(bundle: Bundle, page: Int, lifecycle: PageLifecycle?, postsCallback: Action1<List<PostCard>>, errorAction: Action0?) {
            // tag_id falls back to an empty string when the key is missing.
            val tagId: String = bundle.getString("tag_id", "")
            val pageType = bundle.getString("page_type")
            val pager = Pager().apply { this.page = page }
            TagApi.getEquipPosts(pager, tagId, if (pageType == "recommend") "weekly" else "new",
                NewListResponseHandler(lifecycle, postsCallback, errorAction));
        }

        /**
         * Behaves like PageResponseHandler: posts go to onPosts, and a failure runs the optional
         * action and is marked handled.
         */
        private class NewListResponseHandler(val pageLifecycle: PageLifecycle?, val onPosts: Action1<List<PostCard>>, val action: Action0?) : JsonResponseHandler<TagBlogListResult>() {

            override fun success(data: TagBlogListResult) {
                handleBlogList(data)
            }

            override fun lifecycle(): PageLifecycle? = pageLifecycle

            fun handleBlogList(data: TagBlogListResult) {
                onPosts.action(data.post_list)
            }

            override fun failed(r: FailedResult) {
                action?.action()
                r.setIsHandled(true)
            }
        }
    }
}

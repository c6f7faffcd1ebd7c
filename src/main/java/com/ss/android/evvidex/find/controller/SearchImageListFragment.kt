/*
 * Shows post search results as a two-column staggered grid, fetching pages through
 * SearchApi.searchPosts for the current search key and handing the converted FeedItem lists to the
 * base class's handleSuccess. Nothing loads on first display: setSearchKey stores a new non-empty
 * key and triggers a reload, and reLoad only loads once a key exists. Between onCreate and
 * onDestroy the fragment is registered on the default EventBus. Its onEventMainThread handlers
 * patch the matching post cards in the adapter data when downloads, shares, follow state or likes
 * change elsewhere. Tapping an item opens BlogDetailActivity for that post.
 */
package com.ss.android.evvidex.find.controller

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.PostDownloadEvent
import com.bytedance.bdtracker.FeedItem
import com.bytedance.bdtracker.LikePostEvent
import com.bytedance.bdtracker.SearchApi
import com.bytedance.bdtracker.PostShareEvent
import com.bytedance.bdtracker.UserFollowStateEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.recycler.TcLoadMoreView
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.detail.controller.BlogDetailActivity
import com.ss.android.evvidex.feed.model.PostListStaggeredAdapter
import com.ss.android.evvidex.find.model.SearchPostResultModel
import com.ss.android.evvidex.mine.controller.BaseRecyclerListFragment

import de.greenrobot.event.EventBus

import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.IResult

@PageName("tab_search_images")
class SearchImageListFragment : BaseRecyclerListFragment<FeedItem, BaseViewHolder, PostListStaggeredAdapter>() {

    /**
     * Stays empty until setSearchKey receives a non-empty key, and fetchData sends it as the
     * query.
     */
    private var searchKey = ""

    override fun createAdapter(): PostListStaggeredAdapter {
        return buildAdapter()
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // Two columns laid out vertically, so posts of different heights fill the grid in a
        // staggered pattern.
        return StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    /**
     * The adapter starts with an empty list, and stable IDs are enabled only when
     * AppUtils.isMemoryWarning() returns true at creation time.
     */
    fun buildAdapter(): PostListStaggeredAdapter {
        return PostListStaggeredAdapter(this, pageName, ArrayList()).also {
            it.setHasStableIds(AppUtils.isMemoryWarning())
        }
    }

    override fun createLoadMoreView(): LoadMoreView {
        return TcLoadMoreView(reachEndShow = false, scrollSmooth = true)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_home_tag

    // Loading starts only once a search key has been set
    override fun firstLoad() {

    }

    /**
     * topPostId and position are ignored. With a key set it loads a fresh first page (appendFeeds
     * false), and with an empty key the current list is left untouched.
     */
    override fun reLoad(topPostId: String, position: String) {
        if(!searchKey.isNullOrEmpty())
            loadData(false)
    }

    /**
     * appendFeeds is captured by the handler and forwarded to handleSuccess, which decides whether
     * results extend or replace the list. lifecycle() ties the request to this fragment.
     */
    override fun fetchData(pager: Pager, appendFeeds: Boolean) {
        SearchApi.searchPosts(pager, searchKey, object : JsonResponseHandler<SearchPostResultModel>() {
            override fun lifecycle(): PageLifecycle? {
                return this@SearchImageListFragment
            }

            override fun success(o: SearchPostResultModel) {
                handlePosts(o)
            }

            override fun end(result: IResult) {
                handleResult(result)
            }

            private fun handlePosts(resultModel: SearchPostResultModel) {
                val recommendPosts = resultModel.data.postList
                // Wraps each post in a FeedItem in response order. An empty postList still yields
                // an empty list, which is passed on to handleSuccess like any other page.
                val listTempCard: List<FeedItem> = ArrayList<FeedItem>(recommendPosts.size).also { dataList ->
                    if (recommendPosts.isNotEmpty()) {
                        recommendPosts.forEachIndexed { _, it ->
                            dataList.add(FeedItem(it))
                        }
                    }
                }
                handleSuccess(appendFeeds, resultModel.data.beforeTimestamp, listTempCard, false)
            }
        })
    }

    /**
     * Empty keys and repeats of the current key are ignored, so submitting the same query twice
     * does not refetch.
     */
    fun setSearchKey(pSearchKey: String){
        if(pSearchKey != searchKey && !TextUtils.isEmpty(pSearchKey)){
            searchKey = pSearchKey
            reLoad()
        }
    }

    /**
     * Pull-to-refresh is switched off because results only change through setSearchKey.
     */
    private fun setupList() {
        freshLayout.isEnabled = false
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(RecycleViewDivider(EvviDexApplication.instance(), RecyclerView.VERTICAL, R.drawable.shape_divider_10dp))
    }

    /**
     * Registering here and unregistering in onDestroy keeps the event subscription alive for the
     * fragment's whole life, even while its view is torn down.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = super.onCreateView(inflater, container, savedInstanceState) as View
        // Runs after the base class builds the view, because it configures freshLayout and
        // recyclerView.
        setupList()
        return contentView
    }

    override fun initializeView(view: View, bundle: Bundle?) {
        super.initializeView(view, bundle)
        val postAdapter = mAdapter
        postAdapter.ensureHeaderView(false)
        postAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                adapter?.getItem(position)?.let {
                    // Only FeedItems that carry a postCard open the detail page; other items
                    // ignore taps.
                    if (it is FeedItem && it.postCard != null) {
                        val intent = BlogDetailActivity.newIntent(activity, this@SearchImageListFragment, it.postCard!!.post_id, null)
                        startActivity(intent)
                    }
                }
            }
        }
        // Child-view clicks inside items are routed to this fragment.
        postAdapter.bindChildClickListener(this)
    }

    fun onEventMainThread(event: PostDownloadEvent) {
        // Matches the first non-text post with the event's post id. If that post's download count
        // is negative it is left as is; otherwise it is incremented, so 4 becomes 5.
        val post = mAdapter.data.firstOrNull {
            it.postCard?.let {card->
                !card.isPostText && card.post_id == event.postId
            }?:false
        }.run {
            this?.postCard
        }
        post?.run {
            if (downloads >= 0) {
                downloads += 1
            }
        }
    }

    fun onEventMainThread(event: PostShareEvent) {
        // Same lookup as for downloads, but the count is replaced rather than incremented, and
        // only by a positive value. A shareCount of 0 leaves the current value in place.
        val post = mAdapter.data.firstOrNull {
            it.postCard?.let {card->
                !card.isPostText && card.post_id == event.postId
            }?:false
        }.run {
            this?.postCard
        }
        post?.run {
            if (event.shareCount > 0) {
                shares = event.shareCount
            }
        }
    }

    fun onEventMainThread(event: UserFollowStateEvent) {
        // Matches by the post's site_id against the event's userId. Only the first matching card
        // is updated, even if several posts from that site are listed.
        val post = mAdapter.data.firstOrNull {
            it.postCard?.site?.site_id == event.userId
        }.run {
            this?.postCard
        }
        post?.run {
            isFollowing = event.followState
        }
    }

    fun onEventMainThread(event: LikePostEvent) {
        mAdapter.run {
            // Unlike the download and share handlers, text posts match here too. A negative
            // favorites count skips the update entirely.
            val position = data.indexOfFirst {
                it.postCard?.post_id == event.postId
            }
            if (position >= 0) {
                val postCard = mAdapter.data[position].postCard
                postCard?.run {
                    if (favorites >= 0) {
                        is_favorite = event.liked
                        favorites = event.likes
                        // Adapter positions count header rows, so headerLayoutCount is added: data
                        // index 3 with one header becomes position 4. likePayloadKey lets the
                        // adapter rebind only the like state.
                        mAdapter.notifyItemChanged(position + headerLayoutCount, likePayloadKey)
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(pageRefer: PageRefer): SearchImageListFragment {
            val fragment = SearchImageListFragment()
            fragment.arguments = newBundle(pageRefer)
            return fragment
        }
    }
}

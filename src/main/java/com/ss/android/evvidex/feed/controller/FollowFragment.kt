/*
 * Lists the followed users' activities in a RecyclerView through FollowListAdapter. firstLoad,
 * pulling down and reLoad all reload from the start, and scrolling to the bottom asks for the next
 * page; every path goes through loadFollowList. The loading flag lets only one request run at a
 * time. The Pager holds the cursor, which is reset on a reload and advanced on each further page.
 * Taps on a post's image or photo count open its detail page.
 */
package com.ss.android.evvidex.feed.controller

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.bdtracker.FeedListResponseHandler
import com.bytedance.bdtracker.FollowListApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.fragment.BaseHomeFragment
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.feed.model.FollowListAdapter
import com.ss.android.evvidex.feed.model.FollowListResultNew
import platform.http.PageLifecycle
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action1
import platform.util.action.Action2

/**
 * The follow tab of the home page: the activities of the followed users, newest first, refreshed
 * by pulling down and paged by before_timestamp.
 */
@PageName("tab_home_follow")
class FollowFragment : BaseHomeFragment() {

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: FollowListAdapter
    /**
     * Passed to every request; a reload resets it with the response's beforeTimestamp, and a
     * further page advances it with that value.
     */
    private val pager = Pager()
    /**
     * True from sending a request until end runs or the send fails; while it is true, any new call
     * returns at once, so a pull and a scroll never overlap.
     */
    private var loading = false

    override fun getLayoutResId(): Int = R.layout.fragment_feed

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.freshlayout)!!
        recyclerView = view.findViewById<RecyclerView>(R.id.feed_recyclerview)!!
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        adapter = FollowListAdapter(this, this, parentFragment is com.ss.android.evvidex.main.controller.HomeFragmentNew)
        adapter.imageCountClickAction = Action1 { openPost(it) }
        adapter.imageClickAction = Action2 { postCard, _ -> openPost(postCard) }
        recyclerView.adapter = adapter
        refreshLayout.setOnRefreshListener { loadFollowList(false) }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Loads the next page once the last row comes into view, while the adapter
                // says more may come.
                if (dy > 0 && !rv.canScrollVertically(1) && !adapter.isNoMoreData) {
                    loadFollowList(true)
                }
            }
        })
    }

    override fun firstLoad() {
        loadFollowList(false)
    }

    /**
     * Does nothing before the view exists, since the lateinit views are not set yet; topPostId and
     * position are not used here.
     */
    override fun reLoad(topPostId: String, position: String) {
        if (isViewCreated) {
            recyclerView.scrollToPosition(0)
            refreshLayout.isRefreshing = true
            loadFollowList(false)
        }
    }

    private fun openPost(postCard: PostCard) {
        IntentUtils.startBlogDetailActivity(activity, postCard.post_id, postCard, pageName)
    }

    private fun loadFollowList(loadMore: Boolean) {
        if (loading) return
        loading = true
        // The API returns whether it sent the request; if it did not, the flags are cleared right
        // below, because this handler will not do it.
        val sent = FollowListApi.requestFollowList(pager, loadMore, object : FeedListResponseHandler<FollowListResultNew>(false) {
            override fun lifecycle(): PageLifecycle? = this@FollowFragment

            override fun success(data: FollowListResultNew) {
                // Reload: the old rows are dropped and the cursor starts from this response.
                // Further page: the cursor advances and rows are appended. Example: a reload
                // returning 20 items with more true shows 20 rows and keeps load-more on.
                if (!loadMore) {
                    adapter.items.clear()
                    pager.reset(data.beforeTimestamp)
                } else {
                    pager.next(data.beforeTimestamp)
                }
                adapter.items.addAll(data.followList)
                adapter.setNoMoreData(!data.more)
                adapter.notifyDataSetChanged()
            }

            override fun failed(r: FailedResult) {
                // Existing rows and the cursor stay as they were; only the adapter's error state
                // is set.
                adapter.setError(true)
            }

            // Clears the flag and the spinner for the finished request, whatever its result.
            override fun end(result: IResult) {
                loading = false
                refreshLayout.isRefreshing = false
            }
        })
        if (!sent) {
            loading = false
            refreshLayout.isRefreshing = false
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(pageRefer: PageRefer): FollowFragment {
            val fragment = FollowFragment()
            fragment.arguments = newBundle(pageRefer)
            return fragment
        }
    }
}

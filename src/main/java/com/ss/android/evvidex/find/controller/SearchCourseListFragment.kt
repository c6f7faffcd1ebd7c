/*
 * Shows course search results for the current search key in a list and pages through them.
 * setSearchKey starts a first load only when the key changes. requestSearch sends a request and,
 * on success, either resets the shared pager and replaces the adapter's items or advances the
 * pager and appends. Responses for a key that is no longer current are dropped. onCreateView must
 * set recyclerView before onViewCreated builds the adapter, and the adapter must exist before any
 * response arrives, because the callbacks touch it directly. Taps on items open the blog detail
 * page, and taps on users open the user page.
 */
package com.ss.android.evvidex.find.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.bdtracker.SearchApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.detail.controller.BlogDetailActivity
import com.ss.android.evvidex.find.model.SearchCourseListAdapter
import com.ss.android.evvidex.find.model.SearchCourseResultModel
import com.ss.android.evvidex.setting.controller.UserPagerActivity
import kotlin.TypeCastException
import kotlin.jvm.JvmStatic
import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action1

@PageName(value = "tab_search_courses")
class SearchCourseListFragment : BackHandledFragment() {

    lateinit var recyclerView: RecyclerView

    lateinit var adapter: SearchCourseListAdapter

    private var isLoading: Boolean = false

    val pager: Pager = Pager()

    private var searchKey: String = ""

    fun setLoading(value: Boolean) {
        isLoading = value
    }

    fun setSearchKey(pSearchKey: String) {
        // Setting the same key again does nothing, so the list is not reloaded. Because the key
        // starts empty, setting an empty key never triggers a load.
        if (pSearchKey == this.searchKey) {
            return
        }
        this.searchKey = pSearchKey
        firstLoad()
    }

    private fun initRecyclerView(view: View) {
        // When the inflated root is a SwipeRefreshLayout, pull-to-refresh is turned off, so new
        // data comes only from a key change or load-more.
        if (view is SwipeRefreshLayout) {
            view.setEnabled(false)
        }
        recyclerView = view.findViewByIdCompat<RecyclerView>(R.id.common_recyclerview) as RecyclerView
        recyclerView.setBackgroundResource(R.color.sezhi_2)
        recyclerView.addItemDecoration(RecycleViewDivider(EvviDexApplication.instance(), 1, R.drawable.shape_divider_sezhi2_1dp))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If the base class returns no view, this throws instead of returning null.
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: throw TypeCastException("null cannot be cast to non-null type android.view.View")
        initRecyclerView(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter()
    }

    fun setupAdapter() {
        // Builds the adapter, adds a load-more footer only when the fragment is attached to an
        // activity, and wires up paging and click handlers.
        adapter = SearchCourseListAdapter(this, pageName)
        val loadMoreView = activity?.let { LoadMoreView(it) }
        loadMoreView?.setExcludeTabView(true)
        loadMoreView?.let { adapter.addLoadMoreView(it) }
        adapter.loadMoreAction = object : Action1<String> {
            override fun action(key: String) {
                // Load-more is ignored while the list is empty, so paging cannot start before a
                // first page has arrived.
                if (adapter.items.size == 0) {
                    return
                }
                this@SearchCourseListFragment.requestSearch(true)
            }

        }

        // Items without data are ignored; otherwise the post id opens the detail page.
        adapter.itemClickAction = (object : Action1<BaseViewHolder<PostCard>> {
            override fun action(viewHolder: BaseViewHolder<PostCard>) {
                val item = viewHolder.item
                item?.let {
                    val intent = BlogDetailActivity.newIntent(activity, this@SearchCourseListFragment, item.post_id, null)
                    startActivity(intent)
                }
            }

        })

        adapter.setUserClickAction(object : Action1<String> {
            override fun action(userId: String) {
                val intent = UserPagerActivity.newIntent(activity, userId, pageName, "")
                startActivity(intent)
            }

        })

        recyclerView.adapter = adapter
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun getLayoutResId(): Int {
        return R.layout.common_recyclerview_refresh
    }

    override fun firstLoad() {
        requestSearch(false)
    }

    private fun requestSearch(isLoadMore: Boolean) {
        // A first load uses a throwaway Pager, so the shared pager is not changed until a
        // successful response resets it.
        val pager = if (isLoadMore) {
            this.pager
        } else {
            Pager()
        }
        // The key is captured at send time so the response can be matched against the key that is
        // current when it arrives.
        val requestKey = searchKey
        SearchApi.searchCourses(pager, requestKey, object : JsonResponseHandler<SearchCourseResultModel>() {
            override fun success(searchBuyCourseModel: SearchCourseResultModel) {
                // Stale responses are discarded. For example, if the key changes from "a" to "ab",
                // a late reply for "a" is ignored here.
                if (requestKey != searchKey) {
                    return
                }
                if (isLoadMore) {
                    this@SearchCourseListFragment.pager.next(searchBuyCourseModel.beforeTimestamp)
                } else {
                    // A first load resets the pager to the response's timestamp and clears the old
                    // items before the new page is added.
                    this@SearchCourseListFragment.pager.reset(searchBuyCourseModel.beforeTimestamp)
                    this@SearchCourseListFragment.adapter.items.clear()
                }
                this@SearchCourseListFragment.adapter.addItems(searchBuyCourseModel.postList)
                // An empty page marks the end of the data, so no further load-more is expected.
                adapter.setNoMoreData(searchBuyCourseModel.postList.size <= 0)
                adapter.notifyDataSetChanged()
            }

            override fun lifecycle(): PageLifecycle? {
                return this@SearchCourseListFragment
            }

            override fun end(result: IResult) {
                // Clears the loading flag once each request finishes, whether it succeeded or
                // failed.
                setLoading(false)
            }

            override fun failed(r: FailedResult) {
                // A failed first load drops the previous key's courses.
                if (!isLoadMore && requestKey == searchKey) {
                    adapter.items.clear()
                    adapter.notifyDataSetChanged()
                }
            }

        })
    }

    companion object {
        @JvmStatic
        fun newInstance(pageRefer: PageRefer): SearchCourseListFragment {
            val fragment = SearchCourseListFragment()
            fragment.setArguments(newBundle(pageRefer))
            return fragment
        }
    }
}

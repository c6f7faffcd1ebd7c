/*
 * Shows tag search results in a vertical list, fetching through SearchApi.searchTags and filling
 * SearchTagAdapter. setSearchKey replaces the key and starts a first-page load, while the
 * adapter's load-more action fetches following pages through the shared pager. Each request
 * remembers the key it was sent for, and callbacks for a key that has since changed are dropped.
 * Tapping a tag opens EventPageActivity for event tags and TagPageActivity for all others, with a
 * custom transition.
 */
package com.ss.android.evvidex.find.controller

import android.content.Intent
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
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.detail.controller.EventPageActivity
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.find.model.SearchTagAdapter
import com.ss.android.evvidex.find.model.SearchTagResultModel
import com.ss.android.evvidex.find.view.SearchTagViewHolder

import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action1

@PageName("tab_search_tags")
class SearchTagListFragment : BackHandledFragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: SearchTagAdapter
    /**
     * Holds the paging cursor for load-more. First loads use a fresh Pager and then reset this one
     * from their response.
     */
    val pager = Pager()
    private var searchKey = ""
    /**
     * Reset to false whenever a tag request ends, whether it succeeded or failed.
     */
    var loadingMore: Boolean = false

    /**
     * Unlike the image list, an empty key is accepted, so clearing the query still starts a fetch
     * with an empty key.
     */
    fun setSearchKey(pSearchKey: String) {
        if (pSearchKey == searchKey) {
            return
        }
        searchKey = pSearchKey
        firstLoad()
    }

    override fun getLayoutResId(): Int = R.layout.common_recyclerview_refresh

    private fun setupRecycler(view: View) {
        // When the root view is a SwipeRefreshLayout, pull-to-refresh is turned off.
        if(view is SwipeRefreshLayout){
            view.isEnabled = false
        }
        recyclerView = view.findViewByIdCompat(R.id.common_recyclerview) as RecyclerView
        recyclerView.setBackgroundResource(R.color.sezhi_2)
        val decoration = RecycleViewDivider(EvviDexApplication.instance(), RecyclerView.VERTICAL, R.drawable.shape_divider_sezhi2_1dp)
        recyclerView.addItemDecoration(decoration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = super.onCreateView(inflater, container, savedInstanceState) as View
        setupRecycler(contentView)
        return contentView
    }

    override fun onBackPressed(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreate because it assigns the adapter to recyclerView, which
        // setupRecycler sets during onCreateView.
        initAdapter()
    }

    fun initAdapter() {
        adapter = SearchTagAdapter(pageName = pageName).also {
            it.addLoadMoreView(LoadMoreView(activity!!).also {
                it.setExcludeTabView(true)
            })
            it.loadMoreAction = object : Action1<String> {
                override fun action(it: String) {
                    // Load-more only fetches when the list already has items, so an empty result
                    // never requests a following page.
                    if (adapter.items.size != 0) {
                        fetchTags(true)
                    }
                }
            }
            it.clickAction = object : Action1<SearchTagViewHolder> {
                override fun action(viewHolder: SearchTagViewHolder) {
                    viewHolder.item?.let {
                        val intent: Intent
                        if (it.isEvent()) {
                            intent = EventPageActivity.createIntent(pageName, it.tagId.toString(), it.tagName)
                            intent.setClass(activity, EventPageActivity::class.java)
                            startActivity(intent)
                        } else {
                            intent = TagPageActivity.createIntent(pageName, it.tagId.toString(), it.tagName)
                            intent.setClass(activity, TagPageActivity::class.java)
                            startActivity(intent)
                        }
                        // Runs after either activity is started, with the same exit animation for
                        // both.
                        activity?.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)
                    }
                }
            }
        }
        recyclerView.adapter = adapter
    }

    override fun firstLoad() {
        fetchTags(false)
    }

    private fun fetchTags(loadMore: Boolean) {
        // Captures the key at send time so the callbacks can tell whether a newer key replaced it
        // while the request was in flight.
        val requestKey = searchKey
        // Load-more continues from the shared pager. A first load sends a new Pager, so the cursor
        // left by a previous key is never reused.
        SearchApi.searchTags(if (loadMore) pager else Pager(), requestKey, object : JsonResponseHandler<SearchTagResultModel>() {
            override fun lifecycle(): PageLifecycle? {
                return this@SearchTagListFragment
            }

            override fun success(o: SearchTagResultModel) {
                if (requestKey != searchKey) {
                    return
                }
                handleTags(o)
            }

            // A failed first load drops the previous key's tags.
            override fun failed(r: FailedResult) {
                // Failed load-more requests leave the existing list intact.
                if (!loadMore && requestKey == searchKey) {
                    adapter.items.clear()
                    adapter.notifyDataSetChanged()
                }
            }

            override fun end(result: IResult) {
                loadingMore = false
            }

            private fun handleTags(response: SearchTagResultModel) {
                // Load-more advances the pager and appends. A first load resets the pager from
                // beforeTimestamp and clears the old items before adding the new ones.
                if (loadMore) {
                    pager.next(response.beforeTimestamp)
                } else {
                    pager.reset(response.beforeTimestamp)
                    adapter.items.clear()
                }
                adapter.addItems(response.tagList)
                // A page with zero tags marks the end of the results, while any non-empty page
                // keeps load-more enabled.
                adapter.setNoMoreData(response.tagList.size <= 0)
                adapter.notifyDataSetChanged()
            }
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(pageRefer: PageRefer): SearchTagListFragment {
            val fragment = SearchTagListFragment()
            fragment.arguments = newBundle(pageRefer)
            return fragment
        }
    }
}

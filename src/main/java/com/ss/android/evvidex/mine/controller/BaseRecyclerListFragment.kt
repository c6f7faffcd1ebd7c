/*
 * Base fragment for a paged list with swipe-to-refresh, built on a RecyclerView and a
 * BaseQuickAdapter. onCreateView finds the views and creates the adapter, and initializeView then
 * wires refresh, load-more, the empty view and the layout manager. loadData starts a request
 * through the subclass's fetchData, and the shared loading flag blocks overlapping requests. The
 * subclass reports results through handleSuccess, which updates the pager and the adapter data,
 * and through handleResult, which clears the flag and picks the state view.
 */
package com.ss.android.evvidex.mine.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.bdtracker.PageIdProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.recycler.TcLoadMoreView
import com.ss.android.evvidex.common.fragment.BaseHomeFragment
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.Utils
import platform.http.result.IResult

abstract class BaseRecyclerListFragment<T, V : BaseViewHolder, A : BaseQuickAdapter<T, V>> : BaseHomeFragment(), PageIdProvider {

    /**
     * Explicitly uses PageIdProvider's default pageId rather than any version from
     * BaseHomeFragment.
     */
    override val pageId: String
        get() = super<PageIdProvider>.pageId

    open val isLoadMoreEnabled = true
    /**
     * 是否隐藏滚动条
     */
    open val isScrollBarHidden = false
    open val isRefreshEnabled = true
    open val isLogEnabled = false

    protected lateinit var freshLayout: SwipeRefreshLayout
    protected lateinit var recyclerView: RecyclerView
    private var loadMoreView: LoadMoreView? = null
    lateinit var mAdapter: A
        protected set
    protected lateinit var rootView: View

    var pager = Pager()
        protected set

    /**
     * Set by loadData and cleared only in handleResult, so every request must end with a
     * handleResult call or later loads are ignored.
     */
    private var loading = false

    abstract fun createAdapter(): A

    override fun getLayoutResId(): Int = R.layout.fragment_base_recycler_list

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = super.onCreateView(inflater, container, savedInstanceState) as View
        initViews(rootView)
        // initializeView, setupLoadMore and initEmptyView all read mAdapter, so it must be
        // assigned before any of them run.
        mAdapter = createAdapter()
        return rootView
    }

    protected open fun initViews(view: View) {
        freshLayout = view.findViewById(R.id.refreshlayout)
        recyclerView = view.findViewById(R.id.recycler_view)
    }

    override fun initializeView(view: View, savedInstanceState: Bundle?) {
        super.initializeView(view, savedInstanceState)
        if (isRefreshEnabled) {
            freshLayout.setProgressViewOffset(false, 0, freshLayout.context.resources.getDimensionPixelOffset(R.dimen.fresh_end_height))
            freshLayout.setColorSchemeResources(R.color.theme_1)
            freshLayout.setOnRefreshListener {
                // Without a connection, the spinner is stopped and no request is made.
                if (!Utils.isConnected(EvviDexApplication.instance())) {
                    freshLayout.isRefreshing = false
                } else loadData(false)
            }
        }
        // Set even when refresh is off, so the pull gesture is blocked entirely.
        freshLayout.isEnabled = isRefreshEnabled
        setupLoadMore()
        initEmptyView(view)
        showLoading()
        recyclerView.layoutManager = createLayoutManager()
        recyclerView.adapter = mAdapter
        if (isScrollBarHidden) {
            recyclerView.isVerticalScrollBarEnabled = false
        }
    }

    protected open fun setupLoadMore() {
        if (isLoadMoreEnabled) {
            mAdapter.setEnableLoadMore(true)
            mAdapter.setOnLoadMoreListener({
                // Load-more is ignored while the list is empty, so the first page has to come from
                // a refresh-style loadData(false).
                if (mAdapter.data.size != 0) {
                    loadData(true)
                }
            }, recyclerView)
            loadMoreView = createLoadMoreView()
            mAdapter.setLoadMoreView(loadMoreView)
        }
    }

    protected open fun createLoadMoreView(): LoadMoreView {
        return TcLoadMoreView(false)
    }

    protected open fun initEmptyView(view: View) {
        val inflater = LayoutInflater.from(view.context)
        // The parent lets layout params resolve, but attachToRoot is false because the adapter
        // shows this view as its empty view.
        val loadView = inflater.inflate(R.layout.load_state_view, recyclerView, false)
        setLoadView(loadView)
        mAdapter.setEmptyView(loadView)
    }

    abstract fun createLayoutManager(): RecyclerView.LayoutManager

    abstract fun fetchData(pager: Pager, loadMore: Boolean)

    /**
     * @param loadMore true-loadMore, false-refresh
     */
    fun loadData(loadMore: Boolean) {
        if (loading) return
        loading = true
        if (isLogEnabled) {
            if (loadMore) {
                LogFacade.pinterest("loadmore", pager.page.toString(), pageId, pageName, mReferer)
            } else if (pager.page >= 1) {
                LogFacade.pinterest("refresh", pager.page.toString(), pageId, pageName, mReferer)
            }
        }
        // A refresh gets a fresh Pager, so the shared pager stays unchanged until handleSuccess
        // resets it.
        fetchData(if (loadMore) pager else Pager(), loadMore)
    }

    /**
     * @param disableIfNotFullPage 如果加载到的数据未某页的全部数据，则禁用加载更多功能，默认禁用。
     */
    fun handleSuccess(loadMore: Boolean, page: Int, data: List<T>?, disableIfNotFullPage: Boolean = true, emptyLoadComplete: Boolean = false) {
        // For example, a refresh with page 1 and three items resets the pager to 1 and replaces
        // the list. It disables load-more if the items do not fill the screen, then marks loading
        // complete. Because the list is not empty, loadingFinished is called.
        if (data == null) {
            //空请求，可能到底
            mAdapter.loadMoreEnd()
        } else if (data.isNotEmpty()) {
            if (loadMore) {
                pager.next(page)
                mAdapter.addData(data)
            } else {
                pager.reset(page)
                mAdapter.setNewData(data)
                if (disableIfNotFullPage) {
                    mAdapter.disableLoadMoreIfNotFullPage(recyclerView)
                }
            }
            mAdapter.loadMoreComplete()
        } else if (emptyLoadComplete) {
            //允许为空没有数据，
            if (loadMore) {
                pager.next(page)
            } else {
                pager.reset(page)
                mAdapter.setNewData(data)
                if (disableIfNotFullPage) {
                    mAdapter.disableLoadMoreIfNotFullPage(recyclerView)
                }
            }
            mAdapter.loadMoreComplete()
        } else if (loadMore) {
            //空数据(可到底)
            mAdapter.loadMoreEnd()
        } else {
            //空数据(可刷新)
            pager.reset(page)
            mAdapter.setNewData(data)
            if (disableIfNotFullPage) {
                mAdapter.disableLoadMoreIfNotFullPage(recyclerView)
            }
            mAdapter.loadMoreEnd()
        }
        // 刷新完成,不需要加载状态
        if (mAdapter.data.isEmpty() && !emptyLoadComplete) {
            showNoContent()
        } else {
            loadingFinished()
        }
    }

    fun handleResult(result: IResult) {
        loading = false
        freshLayout.isRefreshing = false
        // When items are already shown, an error keeps the list visible. Only an empty list
        // switches to the no-connection view for type 2 or the no-content view otherwise.
        if (mAdapter.data.size > 0)
            loadingFinished()
        else {
            when (result.type()) {
                // 网络异常
                2 -> showNoConnect()
                else -> showNoContent()
            }
        }
        // Any result type other than 0 puts the load-more footer into its failed state.
        if (result.type() != 0) {
            mAdapter.loadMoreFail()
        }
    }
}

/*
 * Base load-more adapter that, when built with homePage = true, keeps a blank HomeSpaceHeaderView
 * as the first header. Callers can resize that header's content through headerContentHeight.
 */
package com.ss.android.evvidex.feed.model

import android.view.View
import android.view.ViewGroup

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.feed.view.HomeSpaceHeaderView

/**
 * 通用RecyclerView.Adapter，可用作列表，表格，可加入或剔除头尾视图，可加载更多
 */
abstract class HomeBaseAdapter<T : Any>(private var homePage:Boolean = false)
    : BaseRecyclerWithLoadMoreAdapter<T>() {

    init {
        if (homePage) {
            addHomeSpaceHeader()
        }
    }

    /**
     * home空白header

     * @param height
     */
    var headerContentHeight: Int = 0
        set(height) {
            // The new height is stored, then applied to the first HomeSpaceHeaderView's content
            // view. When there is no such header or content view, only the field changes, and a
            // spacer added later does not pick up the stored height.
            field = height
            var headerView: HomeSpaceHeaderView? = null
            for (view in headerViews) {
                if (view is HomeSpaceHeaderView) {
                    headerView = view
                    break
                }
            }
            headerView?.findViewById<View>(R.id.default_header_view_content)?.let {
                val params = it.layoutParams as ViewGroup.MarginLayoutParams
                params.height = height
                it.layoutParams = params
            }
        }

    /**
     * In home mode the spacer is placed at index 0 before the caller's header is appended, so the
     * caller's header always comes after it.
     */
    override fun addHeaderView(headerView: View) {
        if (homePage) {
            addHomeSpaceHeader()
        }
        super.addHeaderView(headerView)
    }

    /**
     * Only index 0 is checked. An empty list gets the spacer appended, and a list whose first
     * header is not a spacer gets one inserted in front. Repeated calls therefore add no duplicate
     * once a spacer is first.
     */
    private fun addHomeSpaceHeader() {
        if (headerViews.size > 0) {
            if ((headerViews[0] is HomeSpaceHeaderView).not()) {
                super.addHeaderView(HomeSpaceHeaderView(EvviDexAppContext.getContext()), 0)
            }
        } else {
            super.addHeaderView(HomeSpaceHeaderView(EvviDexAppContext.getContext()))
        }
    }

}

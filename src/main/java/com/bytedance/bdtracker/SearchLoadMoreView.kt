/*
 * Supplies the search list's load-more footer layout and its loading, failure and end view IDs to
 * the adapter library's LoadMoreView.
 */
package com.bytedance.bdtracker

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.kedian.wei.R

class SearchLoadMoreView : LoadMoreView() {
    override fun getLayoutId() = R.layout.widget_tc_search_load_more_view
    override fun getLoadingViewId() = R.id.loading_view
    override fun getLoadFailViewId() = R.id.tv_fail_label
    override fun getLoadEndViewId() = R.id.tv_success_label
}

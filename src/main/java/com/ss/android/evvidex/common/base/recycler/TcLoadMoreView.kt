package com.ss.android.evvidex.common.base.recycler

import com.ss.android.evvidex.R

/**
 * The default load-more footer: a spinner, a retry text and, when reachEndShow, an end text.
 * scrollSmooth asks the list to scroll smoothly to new items.
 */
class TcLoadMoreView @JvmOverloads constructor(
        val reachEndShow: Boolean = true,
        val scrollSmooth: Boolean = false
) : BaseTcLoadMoreView(false) {

    init {
        setLoadMoreEndGone(!reachEndShow)
    }

    override fun getLayoutId(): Int = R.layout.widget_tc_load_more_view

    override fun getLoadingViewId(): Int = R.id.loading_view

    override fun getLoadFailViewId(): Int = R.id.tv_fail_label

    override fun getLoadEndViewId(): Int = R.id.tv_success_label
}

/*
 * Supplies the hot-circle load-more footer's layout and the IDs of its loading, failure and end
 * views to BaseTcLoadMoreView.
 */
package com.bytedance.bdtracker

import com.kedian.wei.R
import com.ss.android.evvidex.common.base.recycler.BaseTcLoadMoreView

class HotCircleLoadMoreView @JvmOverloads constructor(enableStartAnimationWhenAttach: Boolean = false) : BaseTcLoadMoreView(enableStartAnimationWhenAttach) {
    override fun getLayoutId(): Int = R.layout.widget_tc_hot_circle_load_more_view
    override fun getLoadingViewId() = R.id.loading_view
    override fun getLoadFailViewId() = R.id.tv_fail_label
    override fun getLoadEndViewId() = R.id.tv_success_label
}

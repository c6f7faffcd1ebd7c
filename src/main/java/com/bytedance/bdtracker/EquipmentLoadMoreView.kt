/*
 * Supplies the layout and view IDs that BaseTcLoadMoreView uses for its loading, failed and end
 * states, picking one of two layouts by a constructor flag.
 */
package com.bytedance.bdtracker

import com.kedian.wei.R
import com.ss.android.evvidex.common.base.recycler.BaseTcLoadMoreView

class EquipmentLoadMoreView(
    private val isEquipment: Boolean,
    enableStartAnimationWhenAttach: Boolean
) : BaseTcLoadMoreView(enableStartAnimationWhenAttach) {

    override fun getLayoutId(): Int {
        // The three view IDs returned below are the same whichever layout is chosen.
        return if (isEquipment) {
            R.layout.widget_tc_tag_equipment_load_more_view
        } else {
            R.layout.widget_tc_load_more_view
        }
    }

    override fun getLoadingViewId(): Int {
        return R.id.loading_view
    }

    override fun getLoadFailViewId(): Int {
        return R.id.tv_fail_label
    }

    override fun getLoadEndViewId(): Int {
        return R.id.tv_success_label
    }
}

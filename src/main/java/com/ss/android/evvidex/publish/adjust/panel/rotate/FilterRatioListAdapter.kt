/*
 * Binds a list of ratio items to cells whose label, opacity and icon size come from each item, and
 * keeps at most one item selected. Every element of the adapter's data is cast to RatioItem, so
 * the list must hold only that type. A tap on a cell root goes to the child click listener, which
 * changes selection flags, redraws every cell and reports the tapped item to
 * ratioSelectedListener.
 */
package com.ss.android.evvidex.publish.adjust.panel.rotate

import android.view.View
import android.view.ViewGroup
import com.bytedance.common.utility.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import platform.util.action.Action1

class FilterRatioListAdapter(ratios: List<RatioItem>) : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.layout_filter_crop_ratio_cell, ratios) {

    var ratioSelectedListener: Action1<RatioItem>? = null

    init {
        setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // The position check skips taps that report a position outside the current data,
                // such as a cell bound to a list that has since shrunk.
                if (view?.id == R.id.crop_ratio_cell_ll_cl_root && position<data.size && position>=0) {
                    val item = data.get(position) as RatioItem
                    // The old flag is read before deselectAll clears it, so tapping the selected
                    // cell leaves no item selected, while tapping any other cell selects only that
                    // one.
                    val pre = item.selected
                    deselectAll()
                    item.selected = !pre
                    // The whole list is refreshed because the alpha of the previously selected
                    // cell changes too.
                    notifyDataSetChanged()
                    ratioSelectedListener?.action(item)
                }
            }

        })
    }

    override fun convert(helper: BaseViewHolder?, item: Any?) {
        val ratioItem = item as RatioItem?
        bindItem(helper, ratioItem)
    }

    private fun deselectAll() {
        for (item in data) {
            (item as RatioItem).selected = false
        }
    }

    protected fun bindItem(holder: BaseViewHolder?, item: RatioItem?) {
        if (holder == null || item == null) {
            return
        }
        // The click listener registered on the root is what routes taps to the listener set up in
        // init.
        holder.setText(R.id.crop_ratio_cell_tv_text, item.ratioString)
                .setAlpha(R.id.crop_ratio_cell_ll_cl_root, if (item.selected) 1.0f else 0.5f)
                .addOnClickListener(R.id.crop_ratio_cell_ll_cl_root)
        val icon = holder.getView<View>(R.id.crop_ratio_cell_v_icon)
        val lp: ViewGroup.LayoutParams = icon.layoutParams
        // The item's size is read as dp and scaled by 1.2, so a width of 10 gives the pixel size
        // of 12dp, truncated toward zero.
        lp.width = (UIUtils.dip2Px(mContext, item.width.toFloat()) * 1.2).toInt()
        lp.height = (UIUtils.dip2Px(mContext, item.height.toFloat()) * 1.2).toInt()
        icon.layoutParams = lp
    }
}

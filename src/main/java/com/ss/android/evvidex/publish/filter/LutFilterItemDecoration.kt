/*
 * Adds left-edge spacing between items in a FilterKindAdapter list, with a wider gap where
 * filterType differs from the previous item. Positions up to and including headerViewCount get no
 * offset.
 */
package com.ss.android.evvidex.publish.filter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.publish.model.FilterKindAdapter
import com.ss.android.evvidex.publish.model.FilterKindModel

class LutFilterItemDecoration : RecyclerView.ItemDecoration() {
    /**
     * Both spacings are converted from dp to pixels once per decoration, using the application
     * context.
     */
    private val groupSpacing = UIUtils.dip2Px(EvviDexApplication.instance().applicationContext,20f).toInt()
    private val itemSpacing = UIUtils.dip2Px(EvviDexApplication.instance().applicationContext,6f).toInt()
    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val childPosition = parent.getChildAdapterPosition(view)

        val adapter = parent.adapter
        if (adapter is FilterKindAdapter) {
            val headerViewCount = adapter.headerViewCount
            // Also catches NO_POSITION (-1) and the first data item, whose position equals
            // headerViewCount and which has no previous item to compare.
            if (childPosition <= headerViewCount) {
                outRect.set(Rect(0, 0, 0, 0))
            }
            else {
                // Example: with 1 header, child position 3 gives adjustPos 2, so items[1] and
                // items[2] are compared; positions past the end of items leave outRect as passed
                // in.
                val adjustPos = childPosition - headerViewCount
                if (adjustPos >= 1 && adjustPos < adapter.items.size) {
                    val prevItem = adapter.items[adjustPos - 1] as FilterKindModel
                    val item = adapter.items[adjustPos] as FilterKindModel
                    if (prevItem.filterType != item.filterType) {
                        outRect.set(groupSpacing, 0, 0, 0)
                    } else {
                        outRect.set(itemSpacing, 0, 0, 0)
                    }
                }
            }
        }
    }
}

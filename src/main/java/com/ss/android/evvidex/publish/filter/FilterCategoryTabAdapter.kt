/*
 * Renders a list of SelectableText category tabs and colors each row by its selected flag, gray_22
 * when set and gray_a6 otherwise. A tap goes through the listener set in init, which calls
 * selectItem to make that tab the only selected one and refresh the list, then reports the
 * position and item to selectAction.
 */
package com.ss.android.evvidex.publish.filter

import android.view.View
import android.widget.TextView
import com.bytedance.bdtracker.SelectableText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import platform.util.action.Action2

class FilterCategoryTabAdapter(tabs : List<Any>) :
    BaseQuickAdapter<Any, BaseViewHolder>(R.layout.layout_filter_category_item_text,tabs) {
    /**
     * Called after selectItem, so the item it receives already has selected set.
     */
    var selectAction: Action2<Int, SelectableText>? = null

    init {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int
            ) {
                if (position < 0 || position >= getData().size) {
                    return
                }
                selectItem(position)
                selectAction?.action(position, getData()[position] as SelectableText)
            }
        }
    }

    public override fun convert(holder: BaseViewHolder?, item: Any?) {
        // Every item must be a SelectableText or null; any other type throws ClassCastException
        // here.
        bindTabItem(holder, item as SelectableText?)
    }

    protected fun bindTabItem(
        holder: BaseViewHolder?,
        item: SelectableText?
    ) {
        if (holder == null || item == null) {
            return
        }
        val nameView: TextView = holder.getView(R.id.filter_category_item_tv_body)
        nameView.setText(item.text)
        if (item.selected) {
            nameView.setTextColor(mContext.resources.getColor(R.color.gray_22))
        } else {
            nameView.setTextColor(mContext.resources.getColor(R.color.gray_a6))
        }
    }


    fun selectItem(position: Int) {
        if (position < 0 || position >= getData().size) {
            return
        }
        val selectedItem: SelectableText = getData()[position] as SelectableText
        run {
            // Clears every flag first so only the item at position ends up selected, e.g. tapping
            // index 2 after index 0 leaves only index 2 set.
            val iterator: Iterator<*> = getData().iterator()
            while (iterator.hasNext()) {
                (iterator.next() as SelectableText)!!.selected = false
            }
        }
        selectedItem.selected = true
        // Rebinds every row so bindTabItem repaints both the old and the new selection.
        notifyDataSetChanged()
    }
}

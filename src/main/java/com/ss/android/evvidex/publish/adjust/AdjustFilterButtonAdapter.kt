/*
 * Binds a list of AdjustFilterParam entries into buttons of three view types: type 0 shows a
 * signed number, while types 1 and 2 show an image. Tapping an item's root view makes that item
 * the only selected one, sets the itemClicked flag and passes the position to the optional click
 * listener. The selected item's root is drawn at full alpha. A payload of 0 lets callers refresh
 * only the value text, without a full rebind.
 */
package com.ss.android.evvidex.publish.adjust

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.publish.adjust.params.AdjustFilterParam

import platform.util.action.Action1

class AdjustFilterButtonAdapter(items: MutableList<AdjustFilterParam>) : BaseMultiItemQuickAdapter<AdjustFilterParam, BaseViewHolder>(items) {
    private var itemClickListener: Action1<Int>? = null

    init {
        // Type 0 uses the value layout. Types 1 and 2 share the image layout and differ only in
        // how convertItem styles them.
        addItemType(0, R.layout.layout_adjust_filter_value_button)
        addItemType(1, R.layout.layout_adjust_filter_value_button_image)
        addItemType(2, R.layout.layout_adjust_filter_value_button_image)

        // This fires only for views registered through addOnClickListener in convertItem. The
        // range check drops positions that no longer exist in data.
        setOnItemChildClickListener { _, view, position ->
            if (position in 0 until data.size) {
                if (view.id == R.id.adjust_button_item_ll_root) {
                    setSelectedPosition(position)
                    itemClicked = true
                    itemClickListener?.action(position)
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: AdjustFilterParam) {
        convertItem(helper, item)
    }

    fun getItemClickListener(): Action1<Int>? {
        return itemClickListener
    }

    fun setItemClickListener(listener: Action1<Int>?) {
        this.itemClickListener = listener
    }

    /**
     * Set to true on every item tap; only setItemClicked clears it.
     */
    private var itemClicked = false

    fun setItemClicked(itemClicked: Boolean) {
        this.itemClicked = itemClicked
    }

    fun getItemClicked(): Boolean {
        return itemClicked
    }

    protected fun convertItem(helper: BaseViewHolder?, item: AdjustFilterParam?) {
        if (helper == null)
            return
        if (item == null)
            return
        helper.setText(R.id.adjust_button_item_tv_desc, item.desc)
                .addOnClickListener(R.id.adjust_button_item_ll_root)
        when(item.itemType) {
            0 -> {
                // Positive values get a plus sign, so 5 shows as "+5", -3 as "-3" and 0 as "0".
                // The selected row is at alpha 1 and the others at 0.5.
                helper.setText(R.id.adjust_button_item_tv_value, if(item.progress > 0) "+${item.progress}" else item.progress.toString())
                        .setAlpha(R.id.adjust_button_item_ll_root, if (item.selected) 1f else 0.5f)

            }
            2 -> {
                helper.setImageResource(R.id.adjust_button_item_tv_image, item.drawable)
                        .setAlpha(R.id.adjust_button_item_tv_image, 1f)
                        .setAlpha(R.id.adjust_button_item_ll_root, if (item.selected) 1f else 0.5f)
            }
            else -> {
                // Type 1 and any other type land here: the description is always dimmed to 0.5 and
                // the root alpha is never set, so selection is not shown for these rows.
                helper.setImageResource(R.id.adjust_button_item_tv_image, item.drawable)
                        .setAlpha(R.id.adjust_button_item_tv_desc, 0.5f)
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        // Any non-empty payload list skips the full bind. Only an Int payload of 0 on a type 0
        // item changes anything, by rewriting the value text.
        if (payloads.size > 0) {
            if (payloads[0] is Int) {
                if (position - headerLayoutCount >= 0 && position - headerLayoutCount < data.size) {
                    // payload 0: only the value text needs refreshing
                    if (payloads[0] == 0) {
                        val item = data[position]
                        if (item.itemType == 0) {
                            holder.setText(R.id.adjust_button_item_tv_value, if (item.progress > 0) "+${item.progress}" else item.progress.toString())
                        }
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }

    }

    /**
     * True when at least one item's active() returns true; false for an empty list.
     */
    fun hasActive(): Boolean {
        return data.any { it.active() }
    }

    private fun setSelectedPosition(currentPosition: Int) {
        if (currentPosition in 0 until data.size) {
            data.forEach {
                it.selected = false
            }
            // Clearing every flag first leaves exactly one item selected. notifyDataSetChanged
            // then rebinds all rows so each root alpha matches.
            data[currentPosition].selected = true
            notifyDataSetChanged()
        }
    }
}

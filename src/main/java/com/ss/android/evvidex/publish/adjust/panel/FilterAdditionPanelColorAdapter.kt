/*
 * Adapts a list of ColorOption items to cells holding an AdjustPanelColorOvalView, binding each
 * item's color resource and selected flag to the oval. Taps on the oval are registered per cell
 * during binding and routed through the child-click listener to clickAction. selectItem keeps
 * exactly one item selected and rebinds the whole list.
 */
package com.ss.android.evvidex.publish.adjust.panel

import com.bytedance.bdtracker.ColorOption
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import platform.util.action.Action1

class FilterAdditionPanelColorAdapter
constructor(items: List<ColorOption>) : BaseQuickAdapter<ColorOption, BaseViewHolder>(R.layout.layout_adjust_filter_color_cell, items) {


    var clickAction: Action1<ColorOption>? = null

    init {
        onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            if (position in 0..(data.size - 1)) {
                when (view.id) {
                    R.id.adjust_panel_oval_v_root -> {
                        clickAction?.action(data[position])
                    }
                }
            }
        }
    }


    override fun convert(helper: BaseViewHolder?, item: ColorOption?) {
        bindItem(helper, item)
    }


    fun selectItem(index: Int) {
        // An out-of-range index leaves both the selection and the list untouched.
        if (index >= 0 && index < data.size) {
            data.forEach {
                it.isSelected = false
            }
            data[index].isSelected = true
            notifyDataSetChanged()
        }
    }


    /**
     * 绑定颜色项的展现
     * Bind a color item to its oval view
     *
     * @param masterHolder 对应Item的ViewHolder / item corresponding ViewHolder
     * @param colorItem    对应Item的颜色项 / item corresponding color option
     */
    protected fun bindItem(masterHolder: BaseViewHolder?,
                           colorItem: ColorOption?) {
        if (masterHolder == null || colorItem == null) {
            return
        }
        val oval = masterHolder.getView<AdjustPanelColorOvalView>(R.id.adjust_panel_oval_v_root)

        val colorInt = mContext.resources.getColor(colorItem.colorRes)

        oval.ovalColor = colorInt

        oval.ovalSelected = colorItem.isSelected

        // Registers the oval so that its taps reach the OnItemChildClickListener set in init.
        masterHolder.addOnClickListener(R.id.adjust_panel_oval_v_root)
    }

}

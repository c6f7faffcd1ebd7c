/*
 * Binds one row that shows up to two category names, each in its own clickable area. A click
 * passes that area's name to categoryAction. make inflates the layout named by the class's
 * annotation, init looks up the four views once, and updateWithItem fills them for each row. init
 * must run before updateWithItem, since the view fields are lateinit.
 */
package com.ss.android.evvidex.detail.model

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder

import platform.android.extension.findViewByIdCompat
import platform.util.action.Action1

@LayoutResource(R.layout.widget_event_category_item)
class EventCategoryViewHolder(view: View) : BaseViewHolder<ArrayList<String>>(view) {
    private lateinit var layout_1: View
    private lateinit var tvCategoryView_1: TextView
    private lateinit var layout_2: View
    private lateinit var tvCategoryView_2: TextView

    /**
     * Read when a click happens, not at bind time, so it can be set or replaced after rows are
     * bound.
     */
    var categoryAction: Action1<String>? = null

    override fun init() {
        layout_1 = itemView.findViewById(R.id.layout_1)
        layout_2 = itemView.findViewById(R.id.layout_2)
        tvCategoryView_1 = itemView.findViewByIdCompat(R.id.tv_category_name_1) as TextView
        tvCategoryView_2 = itemView.findViewByIdCompat(R.id.tv_category_name_2) as TextView
    }

    /**
     * Needs at least one name, since index 0 is read without a check. For ["A","B"] both areas
     * show and each reports its own name. For ["A"] the second area turns invisible but keeps its
     * space.
     */
    override fun updateWithItem(nameItem: ArrayList<String>) {
        tvCategoryView_1.text = nameItem[0]
        layout_1.setOnClickListener { categoryAction?.action(nameItem[0]) }

        if (nameItem.size > 1) {
            tvCategoryView_2.text = nameItem[1]
            layout_2.visibility = View.VISIBLE
            layout_2.setOnClickListener { categoryAction?.action(nameItem[1]) }
        } else {
            layout_2.visibility = View.INVISIBLE
            // Replaces any listener left from a two-name row this holder showed earlier, so the
            // hidden area ignores clicks.
            layout_2.setOnClickListener(EmptyClickListener)
        }

    }

    companion object {
        @JvmStatic
        fun make(group: ViewGroup?): EventCategoryViewHolder {
            val view = BaseViewHolder.makeView(EventCategoryViewHolder::class.java, group)
            return EventCategoryViewHolder(view)
        }
    }
}

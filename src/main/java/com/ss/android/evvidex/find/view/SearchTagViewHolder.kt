package com.ss.android.evvidex.find.view

import android.view.View
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.SearchTagModel
import platform.android.extension.findViewByIdCompat
import platform.util.action.Action1

/**
 * A tag found by a search: its name and how many posts it holds.
 */
@LayoutResource(value = R.layout.widget_search_tag_item)
class SearchTagViewHolder(itemView: View, val pageName: String) : BaseViewHolder<SearchTagModel>(itemView) {

    private lateinit var tvName: TextView
    private lateinit var tvCount: TextView
    // A public field: it hides the superclass field of the same name, so an assignment from
    // another class reaches the action that the clicks here read.
    @JvmField
    var itemClickAction: Action1<SearchTagViewHolder>? = null

    init {
        init()
    }

    override fun init() {
        tvName = itemView.findViewByIdCompat(R.id.tv_tag_name) as TextView
        tvCount = itemView.findViewByIdCompat(R.id.tv_tag_post_count) as TextView
        itemView.setOnClickListener { itemClickAction?.action(this) }
    }

    override fun updateWithItem(item: SearchTagModel) {
        tvName.text = "#" + (item.tagName ?: "")
        tvCount.text = item.postCount.toString()
    }

    companion object {
        @JvmStatic
        fun newInstance(pageName: String): SearchTagViewHolder {
            return SearchTagViewHolder(BaseViewHolder.makeView(SearchTagViewHolder::class.java), pageName)
        }
    }
}

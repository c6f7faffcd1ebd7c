/*
 * Shows an assignment card in the feed list by writing the text of the card's assignmendCard into
 * a single TextView. The view is looked up in init, which must run before updateWithItem because
 * tvAssignment is lateinit. create builds the item view through BaseViewHolder.makeView for this
 * class, which carries the feed_list_item_assignment layout annotation.
 */
package com.ss.android.evvidex.feed.view

import android.view.View
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.FeedCard

import platform.android.extension.findViewByIdCompat

@LayoutResource(R.layout.feed_list_item_assignment)
class FeedAssignmentViewHolder(itemView: View) : BaseViewHolder<FeedCard>(itemView) {
    private lateinit var tvAssignment: TextView

    override fun init() {
        tvAssignment = itemView.findViewByIdCompat(R.id.assignment_text) as TextView
    }

    override fun updateWithItem(item: FeedCard) {
        val assignmendCard = item.assignmendCard
        tvAssignment.text = assignmendCard.text
    }

    companion object FeedAssignmentViewHolderFactory {
        //region 静态构造方法
        @JvmStatic
        fun create(): FeedAssignmentViewHolder {
            val cView: View = BaseViewHolder.makeView(FeedAssignmentViewHolder::class.java)
            return FeedAssignmentViewHolder(cView)
        }
    }

}

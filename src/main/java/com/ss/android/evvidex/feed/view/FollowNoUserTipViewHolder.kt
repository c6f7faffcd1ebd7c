/*
 * Shows a fixed tip layout for a feed card, with no per-item binding. Both init and updateWithItem
 * are empty, so everything displayed comes from the layout in the annotation.
 */
package com.ss.android.evvidex.feed.view

import android.view.View

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.FeedCard

@LayoutResource(R.layout.item_feed_list_no_follow_tip)
class FollowNoUserTipViewHolder(itemView: View) : BaseViewHolder<FeedCard>(itemView) {

    override fun init() {

    }

    override fun updateWithItem(item: FeedCard) {

    }

    companion object {

        /**
         * This inflates the tip layout through makeView and wraps it in a new holder.
         */
        @JvmStatic
        fun create(): FollowNoUserTipViewHolder {
            return FollowNoUserTipViewHolder(BaseViewHolder.makeView(FollowNoUserTipViewHolder::class.java))
        }
    }
}

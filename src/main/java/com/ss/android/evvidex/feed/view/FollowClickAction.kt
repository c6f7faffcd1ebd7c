/*
 * Forwards a follow tap on a post's site header to the holder's followForPostClickAction, passing
 * the post card and the header's follow checkbox.
 */
package com.ss.android.evvidex.feed.view

import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.feed.view.feedheaderview.FeedHeaderViewForSite
import platform.util.action.Action0

internal class FollowClickAction(
        private val feedHeaderView: FeedHeaderViewForSite,
        private val holder: FeedTextPostViewHolder,
        private val entity: SiteEntity?,
        private val card: PostCard
) : Action0{
    /**
     * The holder's field is read at tap time, so a null callback means the tap is ignored.
     */
    override fun action() {
        holder.followForPostClickAction?.action(card, feedHeaderView.cbBtnUserFollow)
    }
}

/*
 * Copies a VideoCard's collected state and count, then its liked state and favorites count, into
 * the view holder given at construction, skipping both if it is null.
 */
package com.ss.android.evvidex.feed.controller

import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.feed.view.RecommendBaseVideoViewHolder

internal class VideoStateUpdater : (VideoCard) -> Unit {
    private var viewHolder: RecommendBaseVideoViewHolder? = null

    constructor(viewHolder: RecommendBaseVideoViewHolder) {
        this.viewHolder = viewHolder
    }

    override fun invoke(card: VideoCard) {
        viewHolder?.updateCollect(card.isCollected, card.collectNum)
        viewHolder?.updateLike(card.liked, card.favorites)
    }
}

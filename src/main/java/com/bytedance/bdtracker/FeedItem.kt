/*
 * Wraps either a post card or a video card as one entry for a multi-type list adapter, plus a
 * selection flag; the constructor used decides which card field is set and which is null.
 */
package com.bytedance.bdtracker

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.VideoCard

class FeedItem : MultiItemEntity {
    val postCard:PostCard?
    val videoCard:VideoCard?
    var isSelected = false
    constructor(postCard: PostCard){
        this.postCard = postCard
        this.videoCard = null
    }
    constructor(videoCard: VideoCard){
        this.postCard = null
        this.videoCard = videoCard
    }

    /**
     * Only a post card whose isPostText is true gives type 1; video items and other posts give 0,
     * since a null postCard makes the comparison false.
     */
    override fun getItemType(): Int {
        return if(postCard?.isPostText == true) {
            1
        }else{
            0
        }
    }

    companion object
}

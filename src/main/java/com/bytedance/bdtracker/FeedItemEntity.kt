/*
 * Wraps a feed card for a multi-type list adapter, turning its type string, and for posts the post
 * card's own type, into an integer view type. The post and video cards are copied from the feed
 * card when the wrapper is built, so it should be created after the feed card has been parsed.
 */
package com.bytedance.bdtracker

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.VideoCard

/**
 * 发现流卡片类型：多类型卡片使用
 */
class FeedItemEntity(val feedCard: FeedCard) : MultiItemEntity {
    val postCard: PostCard? = feedCard.postCard
    val videoCard: VideoCard? = feedCard.videoCard

    companion object {
        //各种类型自定义id
        val itemTypeUnknown = 0

        var itemTypePost = 1
        var itemTypeFilm = 2
        var itemTypeVideo = 3

        //卡片类型
        private var postCardType = "post"

        private val photoType = "photo"
        private var textPostType = "text"

        private var filmType = "film"
        private var videoType = "video"
    }

    /**
     * Examples: post whose post card type is text gives 1, post with photo gives 0, film gives 2,
     * video gives 3, new_film gives 4, and any other string gives 0.
     */
    override fun getItemType(): Int {
        var i: Int = itemTypeUnknown

        if (feedCard.type == postCardType) {
            // text is a postcard which type="text"
            i = if (textPostType == feedCard.postCard.type) {
                itemTypePost
            } else {
                itemTypeUnknown
            }
        } else {
            when {
                feedCard.type == filmType -> {
                    i = itemTypeFilm
                }

                feedCard.type == videoType -> {
                    i = itemTypeVideo
                }

                feedCard.type == "new_film" -> {
                    i = 4
                }
            }
        }

        return i
    }
}

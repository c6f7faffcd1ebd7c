/*
 * Turns a feed card's raw entry into a typed card object, chosen by the card's type string. Each
 * recognised type deserializes entry through JsonUtil into one matching field. Some types also
 * build an image item list through AppData or parse nested wallpaper cards. Once the typed field
 * is set, entry is set to null. A null or unrecognised type leaves every field as it was, entry
 * included.
 */
package com.ss.android.evvidex.common.model.bean

import com.bytedance.bdtracker.WallpaperListHandler
import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.common.app.AppData
import com.ss.android.evvidex.common.util.JsonUtil
import com.ss.android.evvidex.wallpaper.model.FeedWallpaperListResult

/**
 * Each recognised type assigns one typed field, and several type strings share a target: "site"
 * and "recommend-following" both fill siteCard, and "video" and "new_film" both fill videoCard.
 */
fun FeedCard.fromType() {
    if (this.type != null) {
        when (type) {
            "site" -> {
                // Inside this branch the local type is the reflective Gson Type and shadows the
                // card's type string; the anonymous TypeToken subclass is what captures SiteCard
                // for deserialization.
                val type = object : TypeToken<SiteCard>() {}.type
                val siteCard: SiteCard = JsonUtil.fromJson(entry, type)
                // mItemList is built from the card's images by
                // AppData.getPostCardListForMeasureImages before the card is stored.
                siteCard.mItemList = AppData.inst().getPostCardListForMeasureImages(siteCard.images)
                this.siteCard = siteCard
                // Setting entry to null drops the raw JSON, so it is not kept next to the typed
                // card.
                entry = null
            }
            "site-list" -> {
                val type = object : TypeToken<SiteGroupCard>() {}.type
                siteGroupCard = JsonUtil.fromJson(entry, type)
                entry = null
            }
            "post", "like-post", "film" -> {
                val type = object : TypeToken<PostCard>() {}.type
                val postCard: PostCard = JsonUtil.fromJson(entry, type)
                postCard.mItemList = AppData.inst().getPostCardListForMeasureImages(postCard.images)
                this.postCard = postCard
                entry = null
            }
            "recommend-following" -> {
                val type = object : TypeToken<SiteCard>() {}.type
                val siteCard: SiteCard = JsonUtil.fromJson(entry, type)
                siteCard.mItemList = AppData.inst().getPostCardListForMeasureImages(siteCard.images)
                this.siteCard = siteCard
                entry = null
            }
            "event-recom" -> {
                val type = object : TypeToken<EventCard>() {}.type
                eventCard = JsonUtil.fromJson(entry, type)
                entry = null
            }
            "tag-recom", "tag", "event" -> {
                val type = object : TypeToken<TagCard>() {}.type
                val tagCard: TagCard = JsonUtil.fromJson(entry, type)
                // Tag cards build their item list from post_list rather than images.
                tagCard.mItemList = AppData.inst().getPostCardListForMeasureImages(tagCard.post_list)
                this.tagCard = tagCard
                entry = null
            }
            "video", "new_film" -> {
                val type = object : TypeToken<VideoCard>() {}.type
                videoCard = JsonUtil.fromJson(entry, type)
                entry = null
            }
            "banner" -> {
                val type = object : TypeToken<BannerCard>() {}.type
                bannerCard = JsonUtil.fromJson(entry, type)
                entry = null
            }
            "message" -> {
                homepageMessage = JsonUtil.fromJson(entry, object : TypeToken<HomepageMessage>() {}.type)
                entry = null
            }
            "assignment" -> {
                val type = object : TypeToken<AssignmendCard>() {}.type
                assignmendCard = JsonUtil.fromJson(entry, type)
                entry = null
            }
            "topic", "feed-topic" -> {
                // Both topic variants parse into TopicListModel, and the raw type picks the
                // target: "topic" fills topicListModel and "feed-topic" fills
                // topicRecommendListModel.
                val topicCard = JsonUtil.fromJson(entry, TopicListModel::class.java)
                if (this.type == "topic") {
                    topicListModel = topicCard
                } else {
                    topicRecommendListModel = topicCard
                }
                entry = null
            }
            "wallpaper" -> {
                val wallpaperBean = JsonUtil.fromJson(entry, FeedWallpaperListResult::class.java)
                // The nested feed list goes through WallpaperListHandler's parser before the
                // result is stored, so the stored model has already been through that step.
                WallpaperListHandler.parser.parseFeedCards(wallpaperBean.feedList)
                wallpaperListModel = wallpaperBean
                entry = null
            }
        }
    }

}

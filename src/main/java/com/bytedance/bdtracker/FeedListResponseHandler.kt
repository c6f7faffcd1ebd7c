/*
 * Turns a successful feed response into typed cards: after the base JSON handler has built the
 * result, each card's raw entry is parsed by its type string into the matching card field and then
 * cleared. Only FeedListResult and FollowListResultNew data are walked, and other success data and
 * failed results pass through unchanged. When onlyKeepPost is set, cards other than post,
 * like-post and film are skipped but stay in the list with their entry unparsed. Parsing is timed
 * and the duration is logged.
 */
package com.bytedance.bdtracker

import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.common.app.AppData
import com.ss.android.evvidex.common.model.bean.AssignmendCard
import com.ss.android.evvidex.common.model.bean.BannerCard
import com.ss.android.evvidex.common.model.bean.EventCard
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.HomepageMessage
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.SiteCard
import com.ss.android.evvidex.common.model.bean.SiteGroupCard
import com.ss.android.evvidex.common.model.bean.TagCard
import com.ss.android.evvidex.common.model.bean.TopicListModel
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.model.entity.FeedListResult
import com.ss.android.evvidex.common.util.JsonUtil
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.feed.model.FollowListResultNew
import com.ss.android.evvidex.wallpaper.model.FeedWallpaperListResult
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.IResult
import platform.http.result.ProcessResult
import platform.http.result.SucceedResult

/**
 * feed 列表 Handler
 */
abstract class FeedListResponseHandler<T>(
    private val onlyKeepPost: Boolean,
) : JsonResponseHandler<T>() {

    /**
     * super must run first, because the typed data this method walks only exists once the base
     * handler has parsed the response.
     */
    override fun handleProcessResult(processResult: ProcessResult): IResult {
        val result = super.handleProcessResult(processResult)
        if (result is SucceedResult) {
            val data = result.data
            // Start time in milliseconds for the parse timing logged below; despite its name it is
            // used only as a timestamp.
            val tag = System.currentTimeMillis()
            if (data is FeedListResult) {
                val feedList = data.feedList
                parseFeedCards(feedList)
            } else if (data is FollowListResultNew) {
                val feedList = data.followList
                parseFeedCards(feedList)
            }

            val usedTime = System.currentTimeMillis() - tag
            LogcatUtils.e("parseFeedListData used time $usedTime")
        }

        return result
    }

    /**
     * Changes the cards in place and returns nothing; the list itself is not reordered or
     * shortened.
     */
    private fun parseFeedCards(list: List<FeedCard>) {
        var feedCard: FeedCard
        for (index in list.indices) {
            feedCard = list[index]
            val entry = feedCard.entry

            //只保留文章类卡片时，过滤掉其它类型
            if (onlyKeepPost && feedCard.type != "like-post" && feedCard.type != "post" && feedCard.type != "film") {
                LogcatUtils.v("filter " + feedCard.type)
                continue
            }

            // Each branch builds a Gson Type from an anonymous TypeToken subclass, parses entry
            // into that card class, stores the result on the matching field and sets entry to
            // null. A type string not listed here leaves the card untouched, with entry still set.
            when (feedCard.type) {
                "banner" -> {
                    val bannerType = object : TypeToken<BannerCard>() {}.type
                    feedCard.bannerCard = JsonUtil.fromJson<BannerCard>(entry, bannerType)
                    feedCard.entry = null
                }
                "site" -> {
                    val siteCardType = object : TypeToken<SiteCard>() {}.type
                    val siteCard = JsonUtil.fromJson<SiteCard>(entry, siteCardType)
                    // The site card's images are passed to AppData to build the item list stored
                    // in mItemList.
                    siteCard.mItemList = AppData.inst()
                        .getPostCardListForMeasureImages(siteCard.images)
                    feedCard.siteCard = siteCard
                    feedCard.entry = null
                }
                "recommend-following" -> {
                    // Same parsing as site: both type strings fill siteCard, so only feedCard.type
                    // tells the two apart.
                    val siteCardType = object : TypeToken<SiteCard>() {}.type
                    val siteCard = JsonUtil.fromJson<SiteCard>(entry, siteCardType)
                    siteCard.mItemList = AppData.inst()
                        .getPostCardListForMeasureImages(siteCard.images)
                    feedCard.siteCard = siteCard
                    feedCard.entry = null
                }
                "tag" -> {
                    val tagCardType = object : TypeToken<TagCard>() {}.type
                    val tagCard = JsonUtil.fromJson<TagCard>(entry, tagCardType)
                    tagCard.mItemList =
                        AppData.inst().getPostCardListForMeasureImages(tagCard.post_list)
                    feedCard.tagCard = tagCard
                    feedCard.entry = null
                }
                "tag-recom" -> {
                    val tagCardType = object : TypeToken<TagCard>() {}.type
                    val tagCard = JsonUtil.fromJson<TagCard>(entry, tagCardType)
                    tagCard.mItemList =
                        AppData.inst().getPostCardListForMeasureImages(tagCard.post_list)
                    feedCard.tagCard = tagCard
                    feedCard.entry = null
                }
                "event" -> {
                    // tag, tag-recom and event share the TagCard parsing; event fills tagCard,
                    // while only event-recom below fills eventCard.
                    val tagCardType = object : TypeToken<TagCard>() {}.type
                    val tagCard = JsonUtil.fromJson<TagCard>(entry, tagCardType)
                    tagCard.mItemList =
                        AppData.inst().getPostCardListForMeasureImages(tagCard.post_list)
                    feedCard.tagCard = tagCard
                    feedCard.entry = null
                }
                "event-recom" -> {
                    val eventType = object : TypeToken<EventCard>() {}.type
                    feedCard.eventCard = JsonUtil.fromJson<EventCard>(entry, eventType)
                    feedCard.entry = null
                }
                "post", "like-post", "film" -> {
                    val postCardType = object : TypeToken<PostCard>() {}.type
                    val postCard = JsonUtil.fromJson<PostCard>(entry, postCardType)
                    // Post, like-post and film cards all become a PostCard whose item list is
                    // built from its images.
                    postCard.mItemList =
                        AppData.inst().getPostCardListForMeasureImages(postCard.images)
                    feedCard.postCard = postCard
                    feedCard.entry = null
                }
                "site-list" -> {
                    val groupCardType = object : TypeToken<SiteGroupCard>() {}.type
                    val siteGroupCard = JsonUtil.fromJson<SiteGroupCard>(entry, groupCardType)
                    feedCard.siteGroupCard = siteGroupCard
                    feedCard.entry = null
                }
                "video", "new_film" -> {
                    // new_film is parsed as a VideoCard too, alongside the view type 4 that
                    // FeedItemEntity gives it.
                    val videoCardType = object : TypeToken<VideoCard>() {}.type
                    feedCard.videoCard = JsonUtil.fromJson<VideoCard>(entry, videoCardType)
                    feedCard.entry = null
                }
                "message" -> {
                    val messageType = object : TypeToken<HomepageMessage>() {}.type
                    feedCard.homepageMessage = JsonUtil.fromJson<HomepageMessage>(entry, messageType)

                    feedCard.entry = null
                }
                "assignment" -> {
                    val assignmentType = object : TypeToken<AssignmendCard>() {}.type
                    feedCard.assignmendCard = JsonUtil.fromJson<AssignmendCard>(entry, assignmentType)
                    feedCard.entry = null
                }
                "feed-topic", "topic" -> {
                    //专题
                    val topicListModel: TopicListModel =
                        JsonUtil.fromJson(entry, TopicListModel::class.java)
                    // One model class serves both types: topic goes to topicListModel and
                    // feed-topic to topicRecommendListModel.
                    if (feedCard.type == "topic") {
                        feedCard.topicListModel = topicListModel
                    } else {
                        feedCard.topicRecommendListModel = topicListModel
                    }
                    feedCard.entry = null
                }
                "wallpaper" -> {
                    val feedWallpaperListResult = JsonUtil.fromJson(
                        entry,
                        FeedWallpaperListResult::class.java
                    )
                    // Besides being stored on the card, the wallpaper list is handed to
                    // WallpaperFeedCache.cacheFeedList as a side effect of parsing.
                    WallpaperFeedCache.cacheFeedList(feedWallpaperListResult.feedList)
                    feedCard.wallpaperListModel = feedWallpaperListResult
                    feedCard.entry = null
                }
            }

        }
    }
}

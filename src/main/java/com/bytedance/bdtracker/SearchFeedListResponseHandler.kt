/*
 * Turns each card in a successful search response's feed list from raw JSON into a typed card
 * object after the base JSON handler has built the result. Each card's type string picks the card
 * class and the field the parsed object goes into. Each converted card has its raw entry set to
 * null, so a non-null entry marks a card that was not converted. For post, tag, site and
 * recommend-following cards, image items are also built through AppData.
 */
package com.bytedance.bdtracker

import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.common.app.AppData
import com.ss.android.evvidex.common.model.bean.AssignmendCard
import com.ss.android.evvidex.common.model.bean.BannerCard
import com.ss.android.evvidex.common.model.bean.EventCard
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.SiteCard
import com.ss.android.evvidex.common.model.bean.SiteGroupCard
import com.ss.android.evvidex.common.model.bean.TagCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.util.JsonUtil
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.find.model.SearchAllResultModel
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.IResult
import platform.http.result.ProcessResult
import platform.http.result.SucceedResult

/**
 * When onlyKeepPost is true, only "like-post", "post" and "film" cards are converted; cards of
 * other types stay in the list with their raw entry.
 */
abstract class SearchFeedListResponseHandler<T>(private val onlyKeepPost: Boolean) : JsonResponseHandler<T>() {
    override fun handleProcessResult(processResult: ProcessResult): IResult {
        // The base handler parses first; feed cards are converted only when that gives a
        // SucceedResult whose data is a SearchAllResultModel, and any other result is returned
        // unchanged.
        val result = super.handleProcessResult(processResult)
        if (result is SucceedResult) {
            val data = result.data
            if (data is SearchAllResultModel) {
                // Times the conversion of the whole feed list; the elapsed milliseconds go to the
                // log at error level.
                val startTime = System.currentTimeMillis()
                parseFeedCards(data.feedModel.feedList)
                LogcatUtils.e(SearchFeedListResponseHandler::class.java.simpleName + " parserFeedListData used time " + (System.currentTimeMillis() - startTime))
            }
        }
        return result
    }

    /**
     * Converts each card's raw JSON entry into its typed card by type and clears the entry.
     */
    private fun parseFeedCards(list: ArrayList<FeedCard>) {
        for (feedCard in list) {
            val entry = feedCard.entry
            // A skipped card is not removed from the list. It keeps its type and raw entry and
            // gets no typed card, so with onlyKeepPost a "tag" card is logged and left as it came.
            if (onlyKeepPost && feedCard.type != "like-post" && feedCard.type != "post" && feedCard.type != "film") {
                LogcatUtils.v("filter " + feedCard.type)
                continue
            }
            // Types with no branch here fall to the empty else and keep their raw entry, as do
            // skipped cards.
            when (feedCard.type) {
                "banner" -> {
                    // Each branch passes the Type captured by a TypeToken subclass to JsonUtil, so
                    // the parser gets the exact card class.
                    val token: TypeToken<BannerCard> = BannerCardToken()
                    val bannerCard = JsonUtil.fromJson<BannerCard>(entry, token.type)
                    feedCard.bannerCard = bannerCard
                    feedCard.entry = null
                }
                "site-list" -> {
                    val token: TypeToken<SiteGroupCard> = SiteGroupCardToken()
                    val siteGroupCard = JsonUtil.fromJson<SiteGroupCard>(entry, token.type)
                    feedCard.siteGroupCard = siteGroupCard
                    feedCard.entry = null
                }
                "like-post", "film", "post" -> {
                    val token: TypeToken<PostCard> = PostCardToken()
                    val postCard = JsonUtil.fromJson<PostCard>(entry, token.type)
                    val inst = AppData.inst()
                    // The post card's images are turned into mItemList through AppData before the
                    // card is stored. Tag cards do the same with post_list, and site cards with
                    // images.
                    postCard.mItemList = inst.getPostCardListForMeasureImages(postCard.images)
                    feedCard.postCard = postCard
                    feedCard.entry = null
                }
                "event-recom" -> {
                    val token: TypeToken<EventCard> = EventCardToken()
                    val eventCard = JsonUtil.fromJson<EventCard>(entry, token.type)
                    feedCard.eventCard = eventCard
                    feedCard.entry = null
                }
                "tag", "event", "tag-recom" -> {
                    val token: TypeToken<TagCard> = TagCardToken()
                    val tagCard = JsonUtil.fromJson<TagCard>(entry, token.type)
                    val inst = AppData.inst()
                    tagCard.mItemList = inst.getPostCardListForMeasureImages(tagCard.post_list)
                    feedCard.tagCard = tagCard
                    feedCard.entry = null
                }
                "site" -> {
                    val token: TypeToken<SiteCard> = SiteCardToken()
                    val siteCard = JsonUtil.fromJson<SiteCard>(entry, token.type)
                    val inst = AppData.inst()
                    siteCard.mItemList = inst.getPostCardListForMeasureImages(siteCard.images)
                    feedCard.siteCard = siteCard
                    feedCard.entry = null
                }
                "video", "new_film" -> {
                    val token: TypeToken<VideoCard> = VideoCardToken()
                    val videoCard = JsonUtil.fromJson<VideoCard>(entry, token.type)
                    feedCard.videoCard = videoCard
                    feedCard.entry = null
                }
                "assignment" -> {
                    val token: TypeToken<AssignmendCard> = AssignmendCardToken()
                    val assignmendCard = JsonUtil.fromJson<AssignmendCard>(entry, token.type)
                    feedCard.assignmendCard = assignmendCard
                    feedCard.entry = null
                }
                "recommend-following" -> {
                    // Parses into a SiteCard and fills siteCard exactly as the "site" branch does,
                    // through its own token class.
                    val token: TypeToken<SiteCard> = RecommendFollowingSiteCardToken()
                    val siteCard = JsonUtil.fromJson<SiteCard>(entry, token.type)
                    val inst = AppData.inst()
                    siteCard.mItemList = inst.getPostCardListForMeasureImages(siteCard.images)
                    feedCard.siteCard = siteCard
                    feedCard.entry = null
                }
                else -> {
                }
            }
        }
    }

    /**
     * Gson's TypeToken reads its type argument from a subclass, so each card class needs a
     * declared subclass like these for its Type to be captured.
     */
    internal class PostCardToken : TypeToken<PostCard>()
    internal class TagCardToken : TypeToken<TagCard>()
    internal class SiteCardToken : TypeToken<SiteCard>()
    internal class RecommendFollowingSiteCardToken : TypeToken<SiteCard>()
    internal class BannerCardToken : TypeToken<BannerCard>()
    internal class SiteGroupCardToken : TypeToken<SiteGroupCard>()
    internal class EventCardToken : TypeToken<EventCard>()
    internal class VideoCardToken : TypeToken<VideoCard>()
    internal class AssignmendCardToken : TypeToken<AssignmendCard>()
}

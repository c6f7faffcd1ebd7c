/*
 * Post-processes parsed wallpaper feed responses. When a successful result holds a
 * FeedWallpaperListResult, each card's raw JSON entry is decoded into a typed PostCard or
 * VideoCard before the result is returned. The cards are changed in place, and the time spent
 * decoding is logged at error level.
 */
package com.bytedance.bdtracker

import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.common.app.AppData
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.util.JsonUtil
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.wallpaper.model.FeedWallpaperListResult
import com.ss.android.evvidex.wallpaper.model.WallpaperCardModel
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.IResult
import platform.http.result.ProcessResult
import platform.http.result.SucceedResult

abstract class WallpaperListHandler<T> : JsonResponseHandler<T>() {

    override fun handleProcessResult(processResult: ProcessResult): IResult {
        val result = super.handleProcessResult(processResult)
        // T is generic, so the runtime check decides what to decode; failed results and other data
        // types pass through unchanged.
        if (result is SucceedResult) {
            val dataModel = result.data
            if (dataModel is FeedWallpaperListResult) {
                val startTime = System.currentTimeMillis()
                parser.parseFeedCards(dataModel.feedList)
                LogcatUtils.e(javaClass.simpleName + " parserFeedListData used time " + (System.currentTimeMillis() - startTime))
            }
        }
        return result
    }

    companion object parser {
        @JvmStatic
        fun parseFeedCards(feedCards: List<WallpaperCardModel>) {
            for (card in feedCards) {
                val entry = card.entry
                // Only "post" and "video" cards are decoded. Other types keep their entry and have
                // neither card field nor flag set. Decoded cards drop entry, so readers must use
                // postCard or videoCard and the isPost or isVideo flag.
                when (card.type) {
                    "post" -> {
                        card.postCard = JsonUtil.fromJson<PostCard>(entry, PostCardType().type)
                        val postCard = card.postCard
                        // The post's images are turned into a measured item list immediately, so
                        // each card's list is ready when the result is returned.
                        postCard.mItemList = AppData.inst().getPostCardListForMeasureImages(postCard.images)
                        card.isPost = true
                        card.entry = null
                    }
                    "video" -> {
                        card.videoCard = JsonUtil.fromJson<VideoCard>(entry, VideoCardType().type)
                        card.isVideo = true
                        card.entry = null
                    }
                }
            }
        }

        /**
         * These TypeToken subclasses capture the card type so JsonUtil can pass a concrete Type to
         * the JSON parser.
         */
        class PostCardType : TypeToken<PostCard>()

        class VideoCardType : TypeToken<VideoCard>()
    }
}

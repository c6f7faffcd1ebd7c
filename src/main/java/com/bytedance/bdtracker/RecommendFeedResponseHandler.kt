/*
 * Runs after the base handler has turned a response into a result, and turns each raw feed card
 * entry into a typed banner or video card. It also records whether any banner was present. Only a
 * successful result whose data is a VideoRcmdListResultModel is touched. Other results pass
 * through unchanged and leave isBannerFound as it was. Callers can drop the parsed banners
 * afterwards with filterOutBanners.
 */
package com.bytedance.bdtracker

import com.google.gson.JsonElement
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.util.JsonUtil
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.video.model.VideoRcmdListResultModel
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.IResult
import platform.http.result.ProcessResult
import platform.http.result.SucceedResult

abstract class RecommendFeedResponseHandler<T> : JsonResponseHandler<T>() {
    /**
     * Written only on a successful list parse; callers can read it but not set it.
     */
    var isBannerFound = false
        private set

    override fun handleProcessResult(processResult: ProcessResult): IResult {
        val result = super.handleProcessResult(processResult)
        if (result is SucceedResult) {
            val data = result.data
            if (data is VideoRcmdListResultModel) {
                val start = System.currentTimeMillis()
                isBannerFound = parseCardEntries(data.feedList)
                LogcatUtils.e(javaClass.getSimpleName() + " parserFeedListData used time " + (System.currentTimeMillis() - start))
            }
        }
        return result
    }

    /**
     * Dispatches on the card's type string. "banner" and "video" entries are decoded with their
     * type tokens and then have their raw entry cleared; any other type keeps its entry untouched.
     * Returns true if at least one banner was seen.
     */
    private fun parseCardEntries(feedList: List<FeedCard>): Boolean {
        var isBannerFound = false
        for (i in feedList.indices) {
            val card = feedList[i]
            val entry = card.getEntry()
            when (card.type) {
                "banner" -> {
                    val type = BannerCardTypeToken().type
                    card.bannerCard = JsonUtil.fromJson(entry as JsonElement?, type)
                    card.setEntry(null)
                    isBannerFound = true
                }

                "video" -> {
                    val type = VideoCardTypeToken().type
                    card.videoCard = JsonUtil.fromJson(entry as JsonElement?, type)
                    card.setEntry(null)
                }
            }
        }
        return isBannerFound
    }

    fun filterOutBanners(list: ArrayList<FeedCard>): ArrayList<FeedCard> {
        // Keeps only cards with no parsed banner, in a new list; an empty input is returned as the
        // same instance.
        return if (list.isNotEmpty()) ArrayList(list.filter { it.bannerCard == null }) else list
    }

}

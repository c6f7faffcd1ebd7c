/*
 * Post-processes a successful works list response by turning each card's raw entry JSON into a
 * typed PostCard or VideoCard. handleProcessResult lets the JsonResponseHandler base build the
 * result first. Only for a SucceedResult holding a UserWorksListResultModel with a non-null
 * workList does it call parseCardEntries and log the elapsed milliseconds. Cards are changed in
 * place, so callers get back the same result object the base produced.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.app.AppData
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.util.JsonUtil
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.mine.model.UserWorksListResultModel
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.IResult
import platform.http.result.ProcessResult
import platform.http.result.SucceedResult

/**
 * 主页作品列表
 */
abstract class WorksListResponseHandler<T> : JsonResponseHandler<T>() {
    override fun handleProcessResult(processResult: ProcessResult): IResult {
        val result = super.handleProcessResult(processResult)
        if (result is SucceedResult) {
            val data = result.data
            if (data is UserWorksListResultModel) {
                val workList = data.workList
                if (workList != null) {
                    // Timing covers only the parsing; for example, a start of 1000 and an end of
                    // 1012 logs "used time 12".
                    val startTime = System.currentTimeMillis()

                    parseCardEntries(workList)

                    val duration = System.currentTimeMillis() - startTime
                    LogcatUtils.e("parseWorksListData used time $duration")
                }
            }
        }
        return result
    }

    /**
     * Dispatches on card.type: "film" and "post" become PostCards, "video" and "new_film" become
     * VideoCards, and a null or other type leaves entry untouched.
     */
    private fun parseCardEntries(list: List<FeedCard>) {
        list.forEach { card ->
            val entry = card.entry
            val type: String? = card.type
            if (type != null) {
                when (type) {
                    "film", "post" -> {
                        val cardType = PostCardTypeToken().type
                        val postCard: PostCard = JsonUtil.fromJson<PostCard>(entry, cardType)
                        // Derives the measured item list from the parsed images through AppData.
                        postCard.mItemList = AppData.inst().getPostCardListForMeasureImages(postCard.images)
                        card.postCard = postCard
                        // Clearing entry drops the raw JSON, so a parsed card keeps only its typed
                        // form.
                        card.entry = null
                    }
                    "video", "new_film" -> {
                        val cardType = VideoCardTypeToken().type
                        card.videoCard = JsonUtil.fromJson<VideoCard>(entry, cardType)
                        card.entry = null
                    }
                }
            }

        }
    }
}

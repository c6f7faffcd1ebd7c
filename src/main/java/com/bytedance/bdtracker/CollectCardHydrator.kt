/*
 * Turns the raw JSON entry of each collect-list model into a typed card in place: models typed
 * "post" get a PostCard with measured image items, and models typed "video" get a VideoCard. The
 * class extends JsonResponseHandler, so a subclass handler can call hydrateCards on a parsed list
 * before the models are used.
 */
package com.bytedance.bdtracker

import com.google.gson.JsonElement
import com.ss.android.evvidex.common.app.AppData
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.util.JsonUtil
import com.ss.android.evvidex.setting.model.CollectCardModel

import platform.http.responsehandler.JsonResponseHandler

/**
 * 收藏卡片列表响应
 *
 */
abstract class CollectCardHydrator<T> : JsonResponseHandler<T>() {

    /**
     * Changes the given models in place. Models whose type is null or is neither "post" nor
     * "video" are left as they are, raw entry included.
     */
    fun hydrateCards(list: List<CollectCardModel>) {
        var i = 0
        val size = list.size
        var model: CollectCardModel
        var type: String?
        var entry: JsonElement?
        while (i < size) {
            model = list[i]
            entry = model.entry
            type = model.type
            if (type != null) {
                when (type) {
                    "post" -> {
                        val typeToken = PostCardTypeToken()
                        // The cast here accepts null, as the video branch does.
                        val postCard = JsonUtil.fromJson(entry, typeToken.type) as PostCard?
                        if (postCard != null) {
                            // The image item list is built through AppData only when parsing
                            // produced a card.
                            val itemList = AppData.inst().getPostCardListForMeasureImages(postCard.images)
                            postCard.mItemList = itemList
                        }
                        model.postCard = postCard
                        model.isPost = true
                        // The flag is set and the raw entry dropped even when parsing gave null,
                        // so a failed post ends with isPost true and postCard null.
                        model.entry = null
                    }

                    "video" -> {
                        val typeToken = VideoCardTypeToken()
                        val videoCard = JsonUtil.fromJson(entry, typeToken.type) as VideoCard?
                        model.videoCard = videoCard
                        model.isVideo = true
                        model.entry = null
                    }
                }
            }
            i++
        }
    }
}

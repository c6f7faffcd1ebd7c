/*
 * Cover image of a post with its stored and display sizes, able to resolve its address and build
 * an ImageEntity for display. getShowUrl prefers the stored url and otherwise asks PostCard for a
 * large image address. getShowImageEntity takes its sizes from AppData's measurement of this
 * model.
 */
package com.ss.android.evvidex.common.model.bean

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppData
import com.ss.android.evvidex.common.entity.ImageEntity
import java.io.Serializable

// 封面图
open class TitleImageModel : Serializable {

    //图片id
    @SerializedName("img_id")
    var imageId: String? = ""
    //原始尺寸
    @SerializedName("width")
    var width: Int = 0
    @SerializedName("height")
    var height: Int = 0
    //图片实际要显示的尺寸
    @SerializedName("showWidth")
    var showWidth: Double = 0.0
    @SerializedName("showHeight")
    var showHeight: Double = 0.0
    //大图地址，为空时按imageId获取
    var url: String? = null

    /**
     * isNullOrEmpty treats "" like null, so both fall back to the lookup by userId and imageId.
     */
    fun getShowUrl(context: Context, userId: String): String? {
        if (url.isNullOrEmpty()) {
            return PostCard.getLargeImageUrl(context, userId, imageId)
        }
        else {
            return url
        }
    }

    fun getShowImageEntity(postAuthorId: String): ImageEntity {
        val measureTitleImage = AppData.inst().getMeasureTitleImage(this)
        val entity = ImageEntity()
        entity.showHeight = measureTitleImage.showHeight
        entity.showWidth = measureTitleImage.showWidth
        entity.width = measureTitleImage.width
        entity.height = measureTitleImage.height
        // A null or non-numeric imageId becomes 0, so "abc" gives 0L. A postAuthorId that does not
        // parse falls back to the id from AccountManager.getUserId().
        entity.img_id = imageId?.toLongOrNull() ?: 0L
        entity.user_id = postAuthorId.toLongOrNull() ?: AccountManager.getUserId().toLong()
        entity.imageUrlForTitleImage = url
        return entity
    }
}

/*
 * Carries the outcome of creating a picture blog along with its share, entity, feed and medal
 * data. The properties declared in the class body are left out of equals, hashCode and copy.
 */
package com.ss.android.evvidex.common.eventbus

import com.ss.android.evvidex.common.entity.PicBlogEntity
import com.ss.android.evvidex.common.entity.PicBlogSharePram
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.medal.model.UserCameraMedalModel

import java.io.Serializable

import kotlin.jvm.JvmField

/**
 * 图集发布成功通知
 */

data class CreatePicBlogEvent(
        @JvmField var isSuccess: Boolean = true,
        @JvmField var eventStr: String = "",
        @JvmField var mParm: PicBlogSharePram? = null,
        @JvmField var mBlogEntity: PicBlogEntity? = null,
        @JvmField var mFeedCard: FeedCard? = null,
        @JvmField var targetDir: String? = null,
        @JvmField var medalGuide: Boolean = false,
        @JvmField var medalInfo: UserCameraMedalModel? = null
) : Serializable {

    var ttVid:String? = null

    /**
     * True only when the entity, its music model and musicId are all present and the id is above
     * zero. Any null in that chain gives 0, so the result is false.
     */
    val isFilm: Boolean
        get() = mBlogEntity?.getMusicModel()?.musicId?:0>0

    var isVideo = false

    var isBeatVideo = false

    var savedToLocal = false
}

/*
 * Holds one video card as mapped by Gson from JSON keys, and it is Serializable so it can be
 * passed as a whole object. Most fields are plain values with defaults that apply when a key is
 * missing. A few values are derived: getComments parses the text comment count, isFollowing and
 * isFollower read from the nested author, and isNewFilm compares type with the constants in the
 * companion. CoverDetailInfo carries the cover image's id, URL and pixel size.
 */
package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import com.ss.android.evvidex.common.util.LogcatUtils
import java.io.Serializable

/**
 * 视频描述信息
 */
@KeepClassAndMembers
class VideoCard : Serializable {

    @JvmField
    @SerializedName("vid")
    var vid: String = ""

    @JvmField
    @SerializedName("type")
    var type: String = ""

    @JvmField
    @SerializedName("video_id")
    var ttVideoId: String = ""

    @JvmField
    @SerializedName("title")
    var title: String = ""

    @JvmField
    @SerializedName("content")
    var content: String = ""

    @JvmField
    @SerializedName("cover")
    var cover: String = ""

    @JvmField
    @SerializedName("raw_cover")
    var rawCover: String = ""

    @JvmField
    @SerializedName("gif_cover")
    var gifCover: String = ""

    /**
     * Width and height arrive as strings, so callers must parse them before doing any layout math.
     */
    @JvmField
    @SerializedName("video_width")
    var videoWidth: String = ""

    @JvmField
    @SerializedName("video_height")
    var videoHeight: String = ""

    @JvmField
    @SerializedName("author")
    var author: UserModel? = null

    @JvmField
    @SerializedName("views")
    var views: Int = 0

    @JvmField
    @SerializedName("is_self")
    var isSelf: Boolean = false

    @JvmField
    @SerializedName("liked")
    var liked: Boolean = false

    @JvmField
    @SerializedName("collected")
    var isCollected: Boolean = false

    @JvmField
    @SerializedName("is_recommend")
    var isRecommend: Boolean = false

    @JvmField
    @SerializedName("collect_num")
    var collectNum: Int = 0

    @JvmField
    @SerializedName("favorites")
    var favorites: Int = 0

    @JvmField
    @SerializedName("recommend")
    var recommend: Boolean = false

    @JvmField
    @SerializedName("created")
    var created: String = ""

    @JvmField
    @SerializedName("share_url")
    var shareUrl: String = ""

    @JvmField
    @SerializedName("share_cover")
    var shareCover: String = ""

    @SerializedName("cover_detail")
    var coverDetail: CoverDetailInfo? = null

    /**
     * The count is kept as text, and its "0" default makes getComments return 0 when the key is
     * absent.
     */
    @JvmField
    @SerializedName("comments")
    var comments: String = "0"

    @JvmField
    @SerializedName("music")
    var musicModel: MusicModel? = null

    @JvmField
    @SerializedName("category")
    var category: ArrayList<String> = ArrayList()

    @SerializedName("is_top")
    var isWorkTop: Boolean = false

    var localPath: String? = ""

    /** Comment count parsed from [comments]; 0 when it is not a number. */
    fun getComments(): Int = try {
        // Text such as "1.2k" or "12a" makes toInt throw, and the catch turns that into 0 after
        // logging. Catching Throwable also covers a null that Gson stored through reflection.
        comments.toInt()
    } catch (e: Throwable) {
        LogcatUtils.logException(e)
        0
    }

    /**
     * Both flags are false when author is null.
     */
    val isFollowing: Boolean
        get() = author?.isFollowing ?: false

    val isFollower: Boolean
        get() = author?.isFollower ?: false


    /**
     * Only the exact value "new_film" counts, so "video", an empty string or any other type gives
     * false.
     */
    val isNewFilm: Boolean
        get() = type == VIDEO_CARD_TYPE_FILM


    @KeepClassAndMembers
    class CoverDetailInfo : Serializable{

        @SerializedName("img_id")
        var imgId: String? = ""

        var url: String? = ""

        /**
         * Width and height are private with explicit accessors, while Gson still fills them by the
         * field names "width" and "height".
         */
        private var width: Int = 0

        private var height: Int = 0

        fun getWidth(): Int = width

        fun setWidth(width: Int) {
            this.width = width
        }

        fun getHeight(): Int = height

        fun setHeight(height: Int) {
            this.height = height
        }


    }


    companion object {

        /**
         * These are the values compared against type.
         */
        const val VIDEO_CARD_TYPE_DEFAULT = "video"
        const val VIDEO_CARD_TYPE_FILM = "new_film"
    }
}

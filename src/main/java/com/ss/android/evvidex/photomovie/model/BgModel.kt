/*
 * Holds one background entry for a photo movie. Gson fills it from JSON, and it is also passed
 * around as a Java Serializable. Fields with @SerializedName read fixed JSON keys, and the others
 * are matched by their own field names. useImage is transient, so neither path carries it.
 * MusicAlbumBgAdapter reads an instance through getShowFilePath and is the only type it flags true
 * in its URL pair. BgModelPosition describes a rectangle as percentage margins and sizes.
 */
package com.ss.android.evvidex.photomovie.model

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.entity.IMusicBg
import com.ss.android.evvidex.common.entity.MusicBgParam
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

class BgModel : IMusicBg, Serializable {

    @SerializedName("icon_url")
    @JvmField var iconUrl: String? = ""

    /**
     * Read from the JSON key "sec", and stays 0 when that key is missing.
     */
    @SerializedName("sec")
    private var second = 0F

    fun getIconUrl(): String? {
        return iconUrl
    }

    fun setIconUrl(iconUrl: String?) {
        this.iconUrl = iconUrl
    }

    fun getSecond(): Float {
        return second
    }

    fun setSecond(second: Float) {
        this.second = second
    }


    /**
     * Both sizes stay at 100 when their keys are absent, because Gson builds the object through
     * the no-arg constructor and keeps the initial values.
     */
    @SerializedName("icon_width")
    private var iconWidth = 100
    @SerializedName("icon_height")
    private var iconHeight = 100

    fun getIconWidth(): Int {
        return iconWidth
    }

    fun setIconWidth(iconWidth: Int) {
        this.iconWidth = iconWidth
    }

    fun getIconHeight(): Int {
        return iconHeight
    }

    fun setIconHeight(iconHeight: Int) {
        this.iconHeight = iconHeight
    }


    @SerializedName("img_idx")
    private var imageIndex = 0

    fun getImageIndex(): Int {
        return imageIndex
    }

    fun setImageIndex(imageIndex: Int) {
        this.imageIndex = imageIndex
    }


    @SerializedName("position")
    @JvmField var position: BgModelPosition? = null

    fun getPosition(): BgModelPosition? {
        return position
    }

    fun setPosition(position: BgModelPosition?) {
        this.position = position
    }

    private var action = 0

    fun getAction(): Int {
        return action
    }

    fun setAction(action: Int) {
        this.action = action
    }

    /**
     * Defaults to BG_METHOD_KEEP_RATIO, and BG_METHOD_RATIO_CROP is the other named value, but the
     * setter accepts any string.
     */
    private var method = BG_METHOD_KEEP_RATIO
    fun getMethod(): String {
        return method
    }

    fun setMethod(method: String) {
        this.method = method
    }


    @JvmField var rate = 0F
    fun getRate(): Float {
        return rate
    }

    fun setRate(rate: Float) {
        this.rate = rate
    }

    @Transient
    @JvmField var useImage: String = ""
    fun getUseImage(): String {
        return useImage
    }

    fun setUseImage(useImage: String) {
        this.useImage = useImage
    }

    private var iconLocalPath: String? = ""
    fun getIconLocalPath(): String? {
        return iconLocalPath
    }

    fun setIconLocalPath(iconLocalPath: String?) {
        this.iconLocalPath = iconLocalPath
    }

    /**
     * A free-form string: the BG_MOBILITY_* constants name the expected values, but nothing here
     * checks against them.
     */
    @JvmField
    var mobility = ""

    /**
     * 为非空且没有 file:// 前缀的图片路径补上前缀
     */
    fun getShowFilePath(): String? {
        return if (!TextUtils.isEmpty(useImage) && !useImage.startsWith("file://")) {
            "file://" + useImage
        } else {
            useImage
        }
    }

    private var bgParam: MusicBgParam? = null
    override fun getBgParam(): MusicBgParam? {
        return bgParam
    }

    override fun setBgParam(param: MusicBgParam?) {
        this.bgParam = param
    }


    companion object {
        const val BG_MOBILITY_SHARK = "shark"
        const val BG_MOBILITY_SPRING_ZOOM = "spring_zoom"
        const val BG_MOBILITY_SPRING_LEFT = "spring_left"
        const val BG_MOBILITY_SPRING_RIGHT = "spring_right"
        const val BG_MOBILITY_SPRING_UP = "spring_up"
        const val BG_MOBILITY_SPRING_DOWN = "spring_down"
        const val BG_MOBILITY_ZOOM_ALWAYS = "zoom_always"
        const val BG_MOBILITY_SPRING_ROTATE = "spring_rotate"
        const val BG_METHOD_KEEP_RATIO = "keepratio"
        const val BG_METHOD_RATIO_CROP = "keepratio_crop"
    }

    @KeepClassAndMembers
    class BgModelPosition : Serializable {

        @SerializedName("top_margin_percent")
        @JvmField var topMarginPercent = 0f

        @SerializedName("left_margin_percent")
        @JvmField var leftMarginPercent = 0f

        /**
         * A fresh position covers the whole area, with margins at 0 and width and height at 100.
         */
        @SerializedName("width_percent")
        @JvmField var widthPercent = 100f

        @SerializedName("height_percent")
        @JvmField var heightPercent = 100f

        fun getTopMarginPercent(): Float {
            return topMarginPercent
        }

        fun setTopMarginPercent(topMarginPercent: Float) {
            this.topMarginPercent = topMarginPercent
        }

        fun getLeftMarginPercent(): Float {
            return leftMarginPercent
        }

        fun setLeftMarginPercent(leftMarginPercent: Float) {
            this.leftMarginPercent = leftMarginPercent
        }

        fun getWidthPercent(): Float {
            return widthPercent
        }

        fun setWidthPercent(widthPercent: Float) {
            this.widthPercent = widthPercent
        }

        fun getHeightPercent(): Float {
            return heightPercent
        }

        fun setHeightPercent(heightPercent: Float) {
            this.heightPercent = heightPercent
        }

        /**
         * False only when all four values are 0, so a default position, with width 100, counts as
         * active.
         */
        fun active(): Boolean {
            return topMarginPercent != 0f || leftMarginPercent != 0f || widthPercent != 0f || heightPercent != 0f
        }

    }

}

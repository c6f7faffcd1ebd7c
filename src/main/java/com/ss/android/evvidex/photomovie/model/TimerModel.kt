package com.ss.android.evvidex.photomovie.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One stamp of a timed music's timeline: from this second on, its background and watermarks show.
 */
class TimerModel : Serializable {

    @SerializedName("sec")
    var second = 0F

    @SerializedName("bg")
    @JvmField
    var bgModel: BgModel? = null

    @SerializedName("water_mark_array")
    var waterMarkArray: ArrayList<WaterMarkModel>? = null

    val milliseconds: Int
        get() = (second * 1000).toInt()

    fun getBgModel(): BgModel? {
        return bgModel
    }

    fun setBgModel(bgModel: BgModel?) {
        this.bgModel = bgModel
    }
}

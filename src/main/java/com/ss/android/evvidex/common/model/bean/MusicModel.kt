package com.ss.android.evvidex.common.model.bean

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.SparseIntArray
import androidx.core.content.ContextCompat
import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.entity.IMusicBg
import com.ss.android.evvidex.common.entity.IMusicWaterMark
import com.ss.android.evvidex.photomovie.model.BgModel
import com.ss.android.evvidex.photomovie.model.TimerModel
import java.io.Serializable
import java.util.Locale
import java.util.Random

/**
 * A piece of music for a photo film: what is shown of it, where it is played from, and for a
 * timed ("time") or title-card ("tuchongchao") music its timeline of backgrounds and covers.
 * Locally it remembers the cover colour picked for it and whether it is selected.
 */
class MusicModel : Serializable {

    @SerializedName("music_id")
    @JvmField
    var musicId: Int = 0
    @SerializedName("music_name")
    @JvmField
    var musicName: String = ""
    @SerializedName("author_name")
    @JvmField
    var authorName: String = ""
    @SerializedName("cover_url")
    @JvmField
    var coverUrl: String = ""
    @SerializedName("music_url")
    @JvmField
    var musicUrl: String = ""
    @JvmField
    var desc: String = ""
    /** The hashtag that goes with a share of a film made with this music. */
    @SerializedName("hash_tag")
    var hashTag: String? = null
    @SerializedName("suggest_count")
    var suggestCount: String = ""
    @SerializedName("recommend_url")
    var recommendUrl: String = ""
    @SerializedName("is_hot")
    var isHot: Boolean = false
    @SerializedName("type")
    private var musicType: String = TYPE_DEFAULT
    /** The length in seconds. */
    private var duration: Float = 0f
    @SerializedName("timer_array")
    var timerArray: ArrayList<TimerModel> = ArrayList()
    @SerializedName("template_images")
    var templateImages: ArrayList<MusicTemplateImageItem> = ArrayList()
    @SerializedName("cover_list")
    var coverList: ArrayList<IMusicWaterMark>? = null
    @SerializedName("background_color")
    var backgroundColor: String = ""
    @SerializedName("max_progress")
    var maxProgress: Int? = null
    var prefetch: Boolean = false
    @SerializedName("prefetch_count")
    var prefetchCount: Int = 0
    @SerializedName("special_preview")
    @JvmField
    var specialPreview: Boolean = false
    @SerializedName("special_preview_v2")
    @JvmField
    var specialPreviewV2: Int = 0
    @SerializedName("new_film_effect")
    var isNewFilmEffectMusic: Boolean = false
    @SerializedName("tmpl_id")
    @JvmField
    var tmplId: String? = null
    @SerializedName("image_max_limit")
    private var imageMaxLimit: Int = DEFAULT_IMAGE_MAX_LIMIT

    var lastTccBgIndex: Int = 0
    var lastTccCoverIndex: Int = 0
    var lastTccWaterMarkIndex: Int = 0
    var colorResIndex: Int = 0
    var colorResSet: Boolean = false
    /** How many photos are picked for a film with this music. */
    private var currentSelectCount: Int = 0
    /** The hot-list row this music was last bound to; neither saved nor sent. */
    @Transient
    var hotMusicViewHolder: BaseViewHolder<MusicModel>? = null
    /** The music-list row this music was last bound to; neither saved nor sent. */
    @Transient
    private var currentPlayViewHolder: com.chad.library.adapter.base.BaseViewHolder? = null

    @get:JvmName("selectedValue")
    @set:JvmName("selectedValue")
    var selected: Boolean = false

    /** A timed music: its timeline decides when the pictures change. */
    val isTimeMusic: Boolean
        get() = musicType == TYPE_TIME || musicType == TYPE_TCC

    /** A timed music without title cards. */
    val isDefaultTimeMusic: Boolean
        get() = musicType == TYPE_TIME

    @get:JvmName("tccMusic")
    val isTccMusic: Boolean
        get() = musicType == TYPE_TCC

    fun isTccMusic(): Boolean = musicType == TYPE_TCC

    fun getType(): String = musicType

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    fun isSelected(): Boolean = selected

    fun getRealDuration(): Float = duration

    /** The length as minutes and seconds, "m:ss". */
    fun getDurationStr(): String {
        val seconds = Math.round(duration)
        return String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60)
    }

    fun useTmplId(): String? = tmplId

    /** The template's pictures are all at hand locally. */
    fun hasConfiguredTemplate(): Boolean =
            templateImages.isNotEmpty() && templateImages.all { !it.localPath.isNullOrEmpty() }

    fun getImageMaxLimit(): Int = imageMaxLimit

    fun getCurrentSelectCount(): Int = currentSelectCount

    fun setCurrentSelectCount(count: Int) {
        currentSelectCount = count
    }

    fun getCurrentPlayViewHolder(): com.chad.library.adapter.base.BaseViewHolder? = currentPlayViewHolder

    fun setCurrentPlayViewHolder(holder: com.chad.library.adapter.base.BaseViewHolder?) {
        currentPlayViewHolder = holder
    }

    /**
     * The backgrounds of the timeline; with paths, each background shows the path its image index
     * names (counting round the list).
     */
    fun getTccBgList(paths: List<String>?): List<IMusicBg> {
        val bgList = ArrayList<IMusicBg>()
        for (timer in timerArray) {
            val bg: BgModel = timer.getBgModel() ?: continue
            if (!paths.isNullOrEmpty()) {
                bg.setUseImage(paths[bg.getImageIndex() % paths.size])
            }
            bgList.add(bg)
        }
        return bgList
    }

    /** The watermarks of the film: its covers, or none while there are no backgrounds. */
    fun getWaterMarkList(backgroundList: List<String>?): ArrayList<IMusicWaterMark> {
        val list = ArrayList<IMusicWaterMark>()
        if (!backgroundList.isNullOrEmpty()) {
            coverList?.let { list.addAll(it) }
        }
        return list
    }

    companion object {
        const val TYPE_DEFAULT = "default"
        const val TYPE_TIME = "time"
        const val TYPE_TCC = "tuchongchao"
        const val DEFAULT_IMAGE_MAX_LIMIT = 9

        private val PLATES = intArrayOf(R.drawable.music_plate_0, R.drawable.music_plate_1, R.drawable.music_plate_2)
        private val ROUND_CORNERS = intArrayOf(R.drawable.music_round_corner_0, R.drawable.music_round_corner_1, R.drawable.music_round_corner_2)

        private fun toArray(ids: IntArray): SparseIntArray = SparseIntArray(ids.size).apply {
            ids.forEachIndexed { index, id -> put(index, id) }
        }

        @get:JvmName("plateDrawables")
        @JvmStatic
        val plateDrawableList: SparseIntArray
            get() = toArray(PLATES)

        @get:JvmName("roundCornerDrawables")
        @JvmStatic
        val roundCornerDrawableList: SparseIntArray
            get() = toArray(ROUND_CORNERS)

        @JvmStatic
        fun getPlateDrawableList(): SparseIntArray = toArray(PLATES)

        @JvmStatic
        fun getRoundCornerDrawableList(): SparseIntArray = toArray(ROUND_CORNERS)

        @JvmStatic
        fun getRoundCornerShapeList(): SparseIntArray = toArray(ROUND_CORNERS)

        @JvmStatic
        fun getColorResSize(): Int = PLATES.size

        @JvmStatic
        fun getRandomDrawable(context: Context, drawables: SparseIntArray): Drawable? {
            if (drawables.size() == 0) {
                return null
            }
            return ContextCompat.getDrawable(context, drawables.valueAt(Random().nextInt(drawables.size())))
        }

        /** The "no music" entry of the music lists. */
        @JvmStatic
        fun makeNoMusicModel(): MusicModel = MusicModel().apply {
            musicId = NO_MUSIC_ID
            musicName = "无音乐"
        }

        const val NO_MUSIC_ID = -1
    }
}

/*
 * Holds one beat template, filled from a PhotoMovieTemplate by fromEffect and made Serializable.
 * The template and music model are marked transient, so after deserialization they are null and
 * only the plain fields remain. Equality and hashing rely on template and effect ids, the preview
 * URL and the music, and ignore name, covers and the selected flag, so flipping selection does not
 * change how models compare.
 */
package com.ss.android.evvidex.publish.beat

import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate

import java.io.Serializable

@KeepClassAndMembers
class BeatTemplateModel : Serializable {
    var coverUrl: String? = ""
    var previewUrl: String? = ""
    var name: String? = ""
    var photoMax = 0
    var photoMin = 0
    var musicId = -1
    var previewCover: String? = ""
    var selected = false
    @Transient
    var musicModel: MusicModel? = null

    @Transient
    var mTemplate: PhotoMovieTemplate? = null

    /**
     * coverUrl is taken only from a non-empty first URL, and otherwise keeps its value. A null
     * extra info leaves the preview fields and photo limits unchanged. Returns this so calls can
     * be chained.
     */
    fun fromEffect(p: PhotoMovieTemplate): BeatTemplateModel {
        mTemplate = p
        p.getEffect().iconUrl?.let {
            it.urlList?.let {
                if (it.isNotEmpty()) {
                    if (it[0].length>0)
                        coverUrl = it[0]
                }
            }
        }
        // Unlike coverUrl, the name is overwritten on every call, even when the effect's name is
        // null.
        name = p.getEffect().name
        p.getExtraInfo()?.let {
            previewUrl = it.preview_url
            photoMax = it.photo_max
            photoMin = it.photo_min
            previewCover = it.preview_cover
        }
        return this
    }

    override fun equals(other: Any?): Boolean {
        if (other == null || other !is BeatTemplateModel) {
            return false
        }
        // Two models without a template compare their ids as null == null, which is true, so they
        // are then told apart only by previewUrl and music.
        if (other.mTemplate?.getTemplateId() == mTemplate?.getTemplateId()
                && other.mTemplate?.getEffectId() == mTemplate?.getEffectId()
                && other.previewUrl == previewUrl
                && other.musicModel == musicModel
                && other.musicId == musicId) {
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // The nullable-safe hashCode turns a missing template or id into 0, and hashCode uses only
        // fields that equals also compares, which keeps the two consistent.
        var code = mTemplate?.getTemplateId().hashCode()
        code = code * 31 + previewUrl.hashCode()
        code = code * 31 + mTemplate?.getEffectId().hashCode()
        code = code * 31 + musicId
        return code
    }
}

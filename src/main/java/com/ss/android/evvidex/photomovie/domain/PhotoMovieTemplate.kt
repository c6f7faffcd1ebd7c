/*
 * Wraps an effect with a template id, and on first access reads the effect's extra JSON string
 * into a TemplateExtraInfo, caching the result. A parse failure is printed and cached as null, so
 * getExtraInfo then returns null and getPreviewUrl returns an empty string. Only the id and the
 * effect go into the parcel; the parsed info is rebuilt lazily after unparcelling.
 */
package com.ss.android.evvidex.photomovie.domain

import android.os.Parcel
import android.os.Parcelable
import com.bytedance.bdtracker.logDebug
import com.google.gson.Gson
import com.ss.android.ugc.effectmanager.effect.model.Effect

/**
 * 视频相册模板
 */
data class PhotoMovieTemplate(
    private val id: String,
    private val orig: Effect
) : Parcelable {
    /**
     * Kotlin lazy is synchronized by default, so concurrent first calls parse only once. As a body
     * property it is left out of the data class equals, hashCode and toString.
     */
    private val extraInfoLazy = lazy {
        try {
            logDebug("PhotoMovieTemplate.parse.extra:${orig.extra}")
            Gson().fromJson<TemplateExtraInfo>(orig.extra, TemplateExtraInfo::class.java)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    fun getEffect(): Effect = orig

    fun getTemplateId(): String = id

    fun getExtraInfo(): TemplateExtraInfo? {
        return extraInfoLazy.value
    }

    fun getPreviewUrl(): String {
        return getExtraInfo()?.preview_url ?: ""
    }

    fun getEffectId(): String {
        return orig.effectId ?: ""
    }

    /**
     * Reads in the order writeToParcel writes; a null id or effect fails with a
     * NullPointerException from the not-null assertions.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readParcelable<Effect>(Effect::class.java.classLoader)!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeParcelable(orig, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoMovieTemplate> = object : Parcelable.Creator<PhotoMovieTemplate> {
            override fun createFromParcel(parcel: Parcel): PhotoMovieTemplate {
                return PhotoMovieTemplate(parcel)
            }

            override fun newArray(size: Int): Array<PhotoMovieTemplate?> {
                return arrayOfNulls(size)
            }
        }
    }
}

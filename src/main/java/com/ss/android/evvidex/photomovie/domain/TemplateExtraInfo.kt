/*
 * Holds the template settings that PhotoMovieTemplate decodes from JSON with Gson, and parcels
 * them field by field. The string fields are nullable, so an explicit JSON null can be held, and
 * writeString and readString carry such nulls through the parcel unchanged.
 */
package com.ss.android.evvidex.photomovie.domain

import android.os.Parcel
import android.os.Parcelable

data class TemplateExtraInfo(
    val preview_url: String? = "",
    val preview_cover: String? = "",
    val photo_max: Int = 0,
    val photo_min: Int = 0,
    val pic_fill_mode: String? = "",
    val input_height: Int = 0,
    val input_width: Int = 0,
    val android1080id: String? = ""
) : Parcelable {
    /**
     * Must mirror the order in writeToParcel exactly, two strings, two ints, a string, two ints, a
     * string; changing one side alone misreads every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(preview_url)
        parcel.writeString(preview_cover)
        parcel.writeInt(photo_max)
        parcel.writeInt(photo_min)
        parcel.writeString(pic_fill_mode)
        parcel.writeInt(input_height)
        parcel.writeInt(input_width)
        parcel.writeString(android1080id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<TemplateExtraInfo> {
        override fun createFromParcel(parcel: Parcel): TemplateExtraInfo {
            return TemplateExtraInfo(parcel)
        }

        override fun newArray(size: Int): Array<TemplateExtraInfo?> {
            return arrayOfNulls(size)
        }
    }
}

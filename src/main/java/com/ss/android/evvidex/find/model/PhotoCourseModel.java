/*
 * Carries a response whose data array lists course navigation entries, each with a name, a site id
 * string and a total. Each entry can also travel between Android components as a Parcelable: the
 * CREATOR rebuilds it through the Parcel constructor, which reads the fields in the same order
 * writeToParcel writes them.
 */
package com.ss.android.evvidex.find.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * 摄影课堂
 */
@KeepClassAndMembers
public class PhotoCourseModel implements Serializable
{

    @NotNull
    @SerializedName("data")
    public Data[] data;

    @KeepClassAndMembers
    public static class Data implements Parcelable,Serializable
    {

        /**
         * createFromParcel and newArray delegate to parse and newArrayInstance, which call the
         * Parcel constructor and allocate a typed array.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            public PhotoCourseModel.Data createFromParcel(Parcel in) {
                return parse(in);
            }

            public PhotoCourseModel.Data[] newArray(int size) {
                return newArrayInstance(size);
            }

            public PhotoCourseModel.Data parse(Parcel parcel) {
                return new PhotoCourseModel.Data(parcel);
            }

            @NotNull
            public PhotoCourseModel.Data[] newArrayInstance(int size) {
                return new PhotoCourseModel.Data[size];
            }
        };

        /**
         * 当前所在的导航名字
         */
        @NotNull
        @SerializedName("name")
        public String name = "";

        /**
         * 当前所在的导航ids
         */
        @NotNull
        @SerializedName("site_ids")
        public String siteIds = "";

        @SerializedName("total")
        public int total;

        /**
         * Reads name, total and siteIds in the order writeToParcel writes them; reordering one
         * side without the other misreads every later field.
         */
        public Data(Parcel parcel)
        {

            name = parcel.readString();
            total = parcel.readInt();
            siteIds = parcel.readString();
        }


        public void writeToParcel(Parcel parcel, int flag)
        {
            parcel.writeString(name);
            parcel.writeInt(total);
            parcel.writeString(siteIds);
        }

        public int describeContents()
        {
            return 0;
        }
    }

}

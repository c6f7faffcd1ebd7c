/*
 * Holds the tabs array of a channel response, each tab carrying a name, a site id string and an
 * article total. Tabs are Parcelable and Serializable, and the CREATOR's createFromParcel goes
 * through parse to the Parcel constructor, so that constructor and writeToParcel together define
 * the Parcel layout. That layout is name, siteIds, total, which differs from the order
 * PhotoCourseModel.Data uses.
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
public class VisionChannelModel implements Serializable {

    @NotNull
    @SerializedName("tabs")
    public Data[] tabs;

    @KeepClassAndMembers
    public static class Data implements Parcelable, Serializable {

        /**
         * newArray only allocates an array of the requested size with every slot null;
         * createFromParcel builds each element.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            public VisionChannelModel.Data createFromParcel(Parcel in) {
                return parse(in);
            }

            public VisionChannelModel.Data[] newArray(int size) {
                return newArrayInstance(size);
            }

            public VisionChannelModel.Data parse(Parcel parcel) {
                return new VisionChannelModel.Data(parcel);
            }

            @NotNull
            public VisionChannelModel.Data[] newArrayInstance(int size) {
                return new VisionChannelModel.Data[size];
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


        /**
         * 当前所有的文章总数量
         */
        @NotNull
        @SerializedName("total")
        public int total = 0;

        /**
         * Fields are read in the order writeToParcel writes them: name, then siteIds, then total.
         * Both sides must change together.
         */
        public Data(Parcel parcel) {
            name = parcel.readString();
            siteIds = parcel.readString();
            total = parcel.readInt();
        }


        /**
         * Writes the three fields without consulting flag; describeContents returns 0 because no
         * file descriptors are written.
         */
        public void writeToParcel(Parcel parcel, int flag) {
            parcel.writeString(name);
            parcel.writeString(siteIds);
            parcel.writeInt(total);
        }

        public int describeContents() {
            return 0;
        }
    }

}

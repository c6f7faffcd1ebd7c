/*
 * Holds the top navigation tabs parsed from the tabs key, each tab with a name, a site id string
 * and a total. Unlike the other tab models here, its Data is only Parcelable, and its Parcel
 * layout is name, then total, then siteIds.
 */
package com.ss.android.evvidex.main.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class RnTabListModel implements Serializable {
    /**
     * 顶部导航模型
     */
    @NotNull
    @SerializedName("tabs")
    public Data[] tabs;

    public static class Data implements Parcelable {

        /**
         * The CREATOR is what Parcel uses to rebuild a Data; it routes through parse to the Parcel
         * constructor.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            public RnTabListModel.Data createFromParcel(Parcel in) {
                return parse(in);
            }

            public RnTabListModel.Data[] newArray(int size) {
                return newArrayInstance(size);
            }

            public RnTabListModel.Data parse(Parcel parcel) {
                return new RnTabListModel.Data(parcel);
            }

            @NotNull
            public RnTabListModel.Data[] newArrayInstance(int size) {
                return new RnTabListModel.Data[size];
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
         * Reads name, total and siteIds in the order writeToParcel writes them; changing one side
         * alone shifts every later read.
         */
        public Data(Parcel parcel) {

            name = parcel.readString();
            total = parcel.readInt();
            siteIds = parcel.readString();
        }

        public void writeToParcel(Parcel parcel, int flag) {
            parcel.writeString(name);
            parcel.writeInt(total);
            parcel.writeString(siteIds);
        }

        public int describeContents() {
            return 0;
        }
    }
}

/*
 * Maps a site response with Gson into the site model, its cover post and its statistics counters.
 * Fields without @SerializedName, such as Cover.images and the SizeModel and Statics members, are
 * matched by their Java names. cover and statics have no defaults, so they are null when absent.
 */
package com.ss.android.evvidex.mine.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.model.SiteModel;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@KeepClassAndMembers
public class SiteResultModel implements Serializable {

    @SerializedName("site")
    @Nullable
    public SiteModel site = null;

    @SerializedName("cover")
    public Cover cover;

    /**
     * The Java name is statics, but the JSON key is "statistics".
     */
    @SerializedName("statistics")
    public Statics statics;


    @KeepClassAndMembers
    public static class Relationship implements Serializable {
        @SerializedName("is_following")
        public int isFollowing;
        @SerializedName("to_id")
        @NotNull
        public String toId = "";
    }

    @KeepClassAndMembers
    public static class Cover implements Serializable {
        @SerializedName("post_id")
        public long postId;
        public String[] images;
        @SerializedName("sizes")
        @Nullable
        public SizeModel[] sizeModels;
    }

    @KeepClassAndMembers
    public static class SizeModel implements Serializable {
        public int width;
        public int height;
    }

    @KeepClassAndMembers
    public static class Statics implements Serializable {
        public int works;
        public int favorites;
        public int events;
        public int tags;
    }

}

/*
 * Maps a profile response with Gson: equipment, tags and groups lists, a rewards block, and nested
 * user and site blocks, each nested class mirroring one JSON object. Lists and strings start as
 * empty values, so an absent key leaves them empty rather than null. The object blocks rewards,
 * user and site stay null until they are present.
 */
package com.ss.android.evvidex.mine.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.model.GroupModel;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;
import com.ss.android.evvidex.reward.model.RewardsModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@KeepClassAndMembers
public class ProfileResultModel implements Serializable {

    /**
     * The key is camel-case "equipList", unlike the snake_case keys used elsewhere in this class.
     */
    @SerializedName("equipList")
    @NotNull
    public ArrayList<Equip> equipList = new ArrayList<>();

    @SerializedName("tags")
    @NotNull
    public ArrayList<Tags> tags = new ArrayList<>();

    @SerializedName("rewards")
    @Nullable
    public RewardsModel rewards = null;

    @SerializedName("groups")
    @NotNull
    public ArrayList<GroupModel> groups = new ArrayList<>();

    @SerializedName("user")
    @Nullable
    public User user = null;

    @SerializedName("site")
    @Nullable
    public Site site = null;


    @KeepClassAndMembers
    public static class Equip implements Serializable {

        @SerializedName("name")
        @NotNull
        public String name = "";

        @SerializedName("slug")
        @NotNull
        public String slug = "";

        @SerializedName("url")
        @NotNull
        public String url = "";

        /**
         * count arrives as a string, not a number, so callers must parse it themselves.
         */
        @SerializedName("count")
        @NotNull
        public String count = "";

        @SerializedName("type")
        @NotNull
        public String type = "";
    }

    @KeepClassAndMembers
    public static class Tags implements Serializable {

        /**
         * tag_id is numeric here, while type and event_type are strings.
         */
        @SerializedName("tag_id")
        public int tagId;

        @SerializedName("type")
        @NotNull
        public String type = "";

        @SerializedName("tag_name")
        @NotNull
        public String tagName = "";

        @SerializedName("event_type")
        @NotNull
        public String eventType = "";
    }


    @KeepClassAndMembers
    public static class User implements Serializable {

        @SerializedName("user_location")
        @NotNull
        public String userLocation = "";

        @SerializedName("description")
        @NotNull
        public String description = "";

        @SerializedName("user_homepage")
        @NotNull
        public String userHomepage = "";

        @SerializedName("user_registered")
        @NotNull
        public String userRegistered = "";

        @SerializedName("mobile_number")
        @NotNull
        public String mobileNumber = "";

        /**
         * A nested object that stays null when its key is absent.
         */
        @SerializedName("withdrawal_weixin")
        @Nullable
        public Weixin withdrawalWeixin = null;
    }

    @KeepClassAndMembers
    public static class Weixin implements Serializable {

        @SerializedName("name")
        @NotNull
        public String name = "";

        @SerializedName("icon")
        @NotNull
        public String icon = "";
    }

    @KeepClassAndMembers
    public static class Site implements Serializable {

        @SerializedName("verifications")
        public int verifications;

        @SerializedName("verified")
        public boolean verified;

        @SerializedName("verified_type")
        public int verifiedType;

        @SerializedName("verified_reason")
        @NotNull
        public String verifiedReason = "";

        /**
         * favorites, followers and posts are plain ints and read 0 when absent.
         */
        @SerializedName("favorites")
        public int favorites;

        @SerializedName("followers")
        public int followers;

        @SerializedName("posts")
        public int posts;

        /**
         * Elements are typed as Object, so Gson fills them with its generic maps, lists, strings
         * and numbers rather than with a model class.
         */
        @SerializedName("verification_list")
        @NotNull
        public ArrayList<Object> verificationList = new ArrayList<>();

    }
}

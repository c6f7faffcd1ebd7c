/*
 * Gson-mapped, Serializable profile of a site, covering identity, counters, follow relations,
 * verification, appearance, wallpaper and reward settings, cover images, owner tags and a worn
 * medal. Most strings and lists start non-null, so absent keys leave defaults in place;
 * userGender, userLocation and the @Nullable objects stay null instead. The JSON key images fills
 * imageList, and ac_camera fills userMedal. getIconUrl is the only behaviour: it upgrades an http
 * icon address to https and writes the result back into icon, so later direct reads of the field
 * also see https.
 */
package com.ss.android.evvidex.common.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.entity.TagEntity;
import com.ss.android.evvidex.common.model.bean.RewardModel;
import com.ss.android.evvidex.common.model.bean.UserWearMedalModel;
import com.ss.android.evvidex.common.model.bean.Verification;
import com.ss.android.evvidex.common.model.bean.WallpaperSettingMode;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@KeepClassAndMembers
public class SiteModel implements Serializable {
    /**
     * Held as a String here, whereas GroupModel and UserModel map site_id to an int.
     */
    @SerializedName("site_id")
    @NotNull
    public String siteId = "";
    @SerializedName("type")
    @NotNull
    public String type = "";
    @SerializedName("name")
    @NotNull
    public String name = "";
    @SerializedName("domain")
    @NotNull
    public String domain = "";
    @SerializedName("url")
    @NotNull
    public String url = "";
    @SerializedName("icon")
    @NotNull
    public String icon = "";

    // 头像地址统一改为 https
    public String getIconUrl() {
        // The test is case-sensitive, so an icon starting with HTTP: is returned unchanged.
        if (icon.startsWith("http:")) {
            icon = icon.replace("http://", "https://");
        }
        return icon;
    }

    @SerializedName("favorites")
    public int favorites;
    @SerializedName("followers")
    public int followers;
    @SerializedName("members")
    public int members;
    @SerializedName("following")
    public int following;

    @SerializedName("default_follow")
    public boolean defaultFollow;
    @SerializedName("group_posts")
    public int groupPosts;
    @SerializedName("point_level")
    public int pointLevel;
    @SerializedName("qualified")
    public boolean qualified;
    /**
     * These two have no default, so they are null when their keys are absent.
     */
    @SerializedName("user_gender")
    public String userGender;
    @SerializedName("user_location")
    public String userLocation;

    @SerializedName("description")
    @NotNull
    public String description = "";

    @SerializedName("intro")
    @NotNull
    public String introduction = "";

    @SerializedName("appearance")
    @Nullable
    public Appearance appearance = null;

    public static class Appearance implements Serializable {
        @SerializedName("color")
        @NotNull
        public String color = "";
        @SerializedName("image")
        @NotNull
        public String image = "";
    }

    @SerializedName("is_following")
    public boolean isFollowing;
    @SerializedName("is_follower")
    public boolean isFollower;

    @SerializedName("verified")
    public boolean verified;

    @SerializedName("verifications")
    public int verifications;

    @SerializedName("verified_type")
    public int verifiedType;

    @SerializedName("verified_reason")
    @NotNull
    public String verifiedReason = "";

    @SerializedName("verification_list")
    @NotNull
    public ArrayList<Verification> verificationList = new ArrayList<>();

    @SerializedName("wallpaper")
    @Nullable
    public Wallpaper wallpaper = null;

    /**
     * Holds two flags that default to false when the wallpaper object omits them.
     */
    public static class Wallpaper implements Serializable {
        @SerializedName("wallpaper_following")
        public boolean wallpaperFollowing;
        @SerializedName("wallpaper_reward")
        public boolean wallpaperReward;
    }

    /**
     * Unlike most keys here, this one is camelCase and must match wallpaperSetting exactly.
     */
    @SerializedName("wallpaperSetting")
    @Nullable
    public WallpaperSettingMode wallpaperSetting = null;

    /**
     * Null when the response carries no rewards object.
     */
    @SerializedName("rewards")
    @Nullable
    public RewardModel rewards = null;

    @SerializedName("tags")
    @NotNull
    public ArrayList<Object> tags = new ArrayList<>();

    /**
     * 封面地址
     */
    @SerializedName("coverUrl")
    @NotNull
    public String coverUrl = "";

    /**
     * 封面图片
     */
    @SerializedName("images")
    @NotNull
    public ArrayList<String> imageList = new ArrayList<>();

    /**
     * 站长标签
     */
    @SerializedName("owner_tag")
    public List<TagEntity> ownerTag = new ArrayList<>();

    /**
     * 站长勋章
     */
    @SerializedName("ac_camera")
    @NotNull
    public UserWearMedalModel userMedal = new UserWearMedalModel();
}

/*
 * Gson-mapped user profile with follower counts, verification data, a worn-medal model and a
 * wallpaper limit model, the last two created non-null by default. getIcon upgrades an http icon
 * URL to https and stores the result back. siteToUserModel copies the profile into a UserModel for
 * code that works with that type.
 */
package com.ss.android.evvidex.common.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.model.UserModel;
import com.ss.android.evvidex.common.model.bean.UserWearMedalModel;
import com.ss.android.evvidex.common.model.bean.Verification;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;
import com.ss.android.evvidex.wallpaper.model.WallpaperLimitModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 用户类
 */
@KeepClassAndMembers
public class SiteEntity implements Serializable {
    public String site_id;

    public int followers = 0;
    public int following = 0;
    public int favorites = 0;
    public String name;
    public String url;
    public String description;
    public boolean is_following;
    public String domain;
    public String type;
    public String coverUrl;
    public boolean verified = false;
    public int verified_type = 0;
    public String verified_reason;
    public int verifications = 0;
    public List<Verification> verification_list= new ArrayList<>();

    public boolean qualified = true;
    public int membership = 0;
    public static final int MEMBERSHIP_TOPIC_MASTER = 1;

    public boolean is_follower;

    @SerializedName("wallpaperLimit")
    public WallpaperLimitModel wallpaperLimit = new WallpaperLimitModel();

    @SerializedName("ac_camera")
    @NotNull
    public UserWearMedalModel userMedal = new UserWearMedalModel();

    private String icon;

    public String getIcon() {
        if (icon != null && icon.startsWith("http:")) {
            icon = icon.replace("http://", "https://");
        }
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns a boxed Boolean that is true only for type "group"; a null type gives false.
     */
    public Boolean isGroup() {
        return TextUtils.equals(type, "group");
    }

    public boolean showVerificationTitle() {
        // Needs all four conditions. The size check comes before get(0), so an empty list yields
        // false rather than an IndexOutOfBoundsException.
        return verified && verifications > 0 && verification_list.size() > 0 && !TextUtils.isEmpty(verification_list.get(0).verification_reason);
    }

    public UserModel siteToUserModel() {
        UserModel userModel = new UserModel();
        // Integer.valueOf throws NumberFormatException when site_id is null or not numeric, so
        // "123" works but "" fails.
        userModel.siteId = Integer.valueOf(site_id);
        userModel.type = type;
        userModel.name = name;
        userModel.domain = domain;
        userModel.description = description;
        userModel.followers = followers;
        userModel.isFollowing = is_following;
        userModel.url = url;
        // Copies the raw field rather than calling getIcon, so the https upgrade carries over only
        // if getIcon already ran.
        userModel.icon = icon;
        userModel.verified = verified;
        userModel.verifiedType = verified_type;
        userModel.verifiedReason = verified_reason;
        userModel.verifications = verifications;
        // The verification list is copied into a new list, while userMedal is passed by reference
        // and shared.
        userModel.verificationList = new ArrayList<>(verification_list);
        userModel.userMedal = userMedal;
        return userModel;
    }
}

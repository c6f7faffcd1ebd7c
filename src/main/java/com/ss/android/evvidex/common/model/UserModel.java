/*
 * Gson-mapped, Serializable account that may be a user or a group, carrying identity, verification
 * details, a worn medal and follow flags in both directions. Two helpers read the parsed data:
 * isGroup tests the type string, and showVerificationTitle decides whether a verification title
 * can be shown. Absent keys leave strings empty, lists empty and the follow flags false, while
 * recommendReason stays null.
 */
package com.ss.android.evvidex.common.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.model.bean.UserWearMedalModel;
import com.ss.android.evvidex.common.model.bean.Verification;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@KeepClassAndMembers
public class UserModel implements Serializable {
    @SerializedName("type")
    @NotNull
    public String type = "";
    @SerializedName("site_id")
    public int siteId = 0;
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


    @SerializedName("followers")
    public int followers;

    @SerializedName("description")
    @NotNull
    public String description = "";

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

    @SerializedName("verified")
    public boolean verified;

    @SerializedName("verifications")
    public int verifications;

    @SerializedName("verified_type")
    public int verifiedType;

    @SerializedName("verified_reason")
    @NotNull
    public String verifiedReason = "";

    public Boolean isGroup(){
        // TextUtils.equals accepts nulls, so a null type yields false rather than throwing; the
        // result is boxed as a Boolean.
        return TextUtils.equals(type,"group");
    }

    @SerializedName("verification_list")
    @NotNull
    public ArrayList<Verification> verificationList = new ArrayList<>();
    @SerializedName("ac_camera")
    @NotNull
    public UserWearMedalModel userMedal = new UserWearMedalModel();

    @SerializedName("is_following")
    public Boolean isFollowing = false;

    @SerializedName("is_follower")
    public Boolean isFollower = false;

    public boolean showVerificationTitle() {
        // The checks run left to right and stop at the first false, so get(0) is reached only on a
        // non-empty list. For example, with verified true, verifications 2 and a first entry whose
        // reason is empty, the result is false.
        return verified && verifications > 0 && verificationList.size() > 0 && !TextUtils.isEmpty(verificationList.get(0).verification_reason);
    }

    @SerializedName("recommend_reason")
    public String recommendReason;
}

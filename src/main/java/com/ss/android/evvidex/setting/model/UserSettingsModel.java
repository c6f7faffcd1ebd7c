/*
 * Holds a user's profile and settings as Gson maps them from JSON, with each field bound to its
 * snake_case key through @SerializedName. It implements Serializable, so it can be put into a
 * Bundle or Intent.
 */
package com.ss.android.evvidex.setting.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@KeepClassAndMembers
public class UserSettingsModel implements Serializable {

    /**
     * String fields start as empty strings, so a key missing from the JSON leaves "" rather than
     * null when Gson builds the object through the no-arg constructor.
     */
    @SerializedName("user_location")
    @NotNull
    public String userLocation = "";
    @SerializedName("name_update")
    public boolean nameUpdate;
    @SerializedName("verifications")
    public int verifications;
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
    @SerializedName("verified")
    public boolean verified;
    @SerializedName("verified_type")
    public int verifiedType;
    @SerializedName("name_updated")
    @NotNull
    public String nameUpdated = "";
    @SerializedName("verified_reason")
    @NotNull
    public String verifiedReason = "";
    @SerializedName("icon")
    @NotNull
    public String icon = "";
    @SerializedName("name")
    @NotNull
    public String name = "";
    @SerializedName("weixin_name")
    @NotNull
    public String weiXinName = "";
    @SerializedName("qq_name")
    @NotNull
    public String qqName = "";
    /**
     * The JSON key is weibo_name even though the field is called sinaName; the field can be
     * renamed only while the annotation keeps the key.
     */
    @SerializedName("weibo_name")
    @NotNull
    public String sinaName = "";
}

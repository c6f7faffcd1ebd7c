/*
 * Gson-mapped, Serializable data for a group: each annotated field takes the JSON key named in its
 * @SerializedName. The @NotNull strings and the list start non-null, so keys absent from the
 * response leave usable defaults in place. The nested Appearance is also Serializable, which keeps
 * the whole object graph writable with Java serialization.
 */
package com.ss.android.evvidex.common.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@KeepClassAndMembers
public class GroupModel implements Serializable {
    @SerializedName("type")
    @NotNull
    public String type = "";
    @SerializedName("site_id")
    public int siteId;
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

    /**
     * A separate type from the Appearance classes nested in SiteModel and UserModel, so values of
     * one cannot be assigned to the others.
     */
    @KeepClassAndMembers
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

    /**
     * Elements are untyped; Java serialization of the model succeeds only if each element is
     * itself serializable at runtime.
     */
    @SerializedName("verification_list")
    @NotNull
    public ArrayList<Object> verificationList = new ArrayList<>();

    public boolean isCurrentSelected = false;

    //选中状态记录
    public boolean isSelected = false;
    //禁用状态
    public boolean isEnabled = true;
}

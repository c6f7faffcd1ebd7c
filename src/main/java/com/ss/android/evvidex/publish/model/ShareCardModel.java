/*
 * Data for a share card, read by Gson: the posting site, a user's follower, reward and
 * weili_income counts, the post itself, its images, tagged equipment and a QR code string. Nested
 * types hold the site profile with its verification entries, the user counts and each equipment
 * tag. String and list fields start empty, so keys missing from the JSON leave usable defaults
 * instead of null.
 */
package com.ss.android.evvidex.publish.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.model.bean.Post;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@KeepClassAndMembers
public class ShareCardModel {

    @SerializedName("site")
    public @Nullable Site site = null;

    /**
     * There is no serialized name here or on post, so Gson reads them from the keys user and post;
     * both stay null if absent.
     */
    public
    @Nullable
    User user = null;

    public
    @Nullable
    Post post;

    /**
     * The element type is Object, so Gson yields generic maps, strings or numbers rather than a
     * typed image class.
     */
    @SerializedName("image_list")
    public @NotNull
    ArrayList<Object> imageList = new ArrayList<Object>(); // 图片列表

    @SerializedName("equip_list")
    public @NotNull
    ArrayList<EquipItem> equipList = new ArrayList<EquipItem>(); // 设备标签列表

    @SerializedName("qrcode")
    public @NotNull String qrcode = ""; //二维码

    public ShareCardModel() {

    }

    @KeepClassAndMembers
    public static class Site {

        @SerializedName("site_id")
        public @NotNull
        String siteId = ""; //站点ID

        @SerializedName("type")
        public @NotNull String type = "";

        @SerializedName("name")
        public @NotNull String name = ""; //站点名字

        @SerializedName("domain")
        public @NotNull String domain = ""; //域名

        @SerializedName("description")
        public @NotNull String description = ""; //站点描述

        @SerializedName("url")
        public @NotNull String url = ""; //站点URL

        @SerializedName("icon")
        public @NotNull String icon = ""; //站点头像

        @SerializedName("followers")
        public int followers; //粉丝数

        @SerializedName("posts")
        public int posts;

        @SerializedName("favorites")
        public int favorites;

        @SerializedName("verifications")
        public int verifications;

        @SerializedName("verified")
        public boolean verified; //是否认证

        @SerializedName("verified_type")
        public int verifiedType; //认证类型

        @SerializedName("verification_list")
        public @NotNull
        ArrayList<VerificationItem> verificationList = new ArrayList<VerificationItem>(); //认证信息列表

        @SerializedName("verified_reason")
        public @NotNull String verifiedReason = ""; //认证描述

        /**
         * The key is camelCase coverUrl, unlike the snake_case keys around it.
         */
        @SerializedName("coverUrl")
        public @NotNull String coverUrl = "";

        @SerializedName("posts_favorites")
        public int postsFavorites = 0;

        public Site() {

        }
    }

    @KeepClassAndMembers
    public static class User {

        /**
         * There is no serialized name, so this is read from the followers key; a missing count
         * stays 0.
         */
        public int followers; //粉丝数

        @SerializedName("reward_money")
        public int rewardMoney; //赏金数

        @SerializedName("weili_income")
        public int weiliIncome;

        public User() {

        }
    }

    public static class VerificationItem {

        @SerializedName("verification_type")
        public int verificationType; //认证Type

        @SerializedName("verification_reason")
        public @NotNull String verificationReason = ""; //认证理由

        public VerificationItem() {
        }
    }

    public static class EquipItem {

        @SerializedName("name")
        public @NotNull String equipName = ""; //设备名字

        @SerializedName("slug")
        public @NotNull String equipSlug = ""; //设备slug

        /**
         * The count is kept as text, so callers must parse it before doing arithmetic.
         */
        @SerializedName("count")
        public @NotNull String equipCount = ""; //设备数量

        @SerializedName("type")
        public @NotNull String equipType = ""; //设备分类

        public EquipItem() {

        }
    }

}

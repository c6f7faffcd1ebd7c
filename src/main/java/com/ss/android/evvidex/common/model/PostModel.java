/*
 * Gson-mapped, Serializable post: strings default to empty and lists to empty ArrayLists when keys
 * are absent, and site is the only nested object that starts null. images holds typed ImageModel
 * entries, while tags and users are untyped lists. The post links to its author through authorId
 * and to an optional SiteModel.
 */
package com.ss.android.evvidex.common.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@KeepClassAndMembers
public class PostModel implements Serializable{
    @SerializedName("post_id")
    @NotNull
    public String postId = "";
    @SerializedName("author_id")
    @NotNull
    public String authorId = "";
    @SerializedName("type")
    @NotNull
    public String type = "";
    @SerializedName("url")
    @NotNull
    public String url = "";

    /**
     * Kept as the raw string from the response; no date parsing happens here.
     */
    @SerializedName("published_at")
    @NotNull
    public String publishedAt = "";
    @SerializedName("excerpt")
    @NotNull
    public String excerpt = "";

    @SerializedName("title")
    @NotNull
    public String title = "";

    @SerializedName("content")
    @NotNull
    public String content = "";

    @SerializedName("favorites")
    public int favorites;
    @SerializedName("comments")
    public int comments;

    /**
     * A separate count taken from the response, not derived from the size of images.
     */
    @SerializedName("image_count")
    public int imageCount;

    @SerializedName("images")
    @NotNull
    public ArrayList<ImageModel> images = new ArrayList<>();

    @SerializedName("is_favorite")
    public boolean isFavorite;
    @SerializedName("rewardable")
    public boolean rewardable;
    @SerializedName("tags")
    @NotNull
    public ArrayList<Object> tags = new ArrayList<>();

    @SerializedName("users")
    @NotNull
    public ArrayList<Object> users = new ArrayList<>();

    /**
     * Null when the response carries no site, so check it before use.
     */
    @SerializedName("site")
    @Nullable
    public SiteModel site = null;

    @SerializedName("delete")
    public boolean delete;
    @SerializedName("update")
    public boolean update;
}

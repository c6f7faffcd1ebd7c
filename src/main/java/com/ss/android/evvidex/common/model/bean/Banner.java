/*
 * Holds one banner item mapped from JSON by Gson: link, image source, identifiers, size, two
 * display texts and an optional site user. Fields without @SerializedName match JSON keys by their
 * own names, so the snake_case fields pair with keys directly; BannerCard extends it.
 */
package com.ss.android.evvidex.common.model.bean;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.model.UserModel;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

@KeepClassAndMembers
public class Banner implements Serializable {
    private String url;
    private String banner_id;
    private String src;
    private String oid;

    public int width;
    public int height;

    /**
     * Starts as an empty string, so the text stays non-null when the JSON has no bar_text key.
     */
    @SerializedName("bar_text")
    public String barText = "";
    @SerializedName("type_text")
    public String typeText = "";
    @SerializedName("site")
    @Nullable
    public UserModel site;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }
}

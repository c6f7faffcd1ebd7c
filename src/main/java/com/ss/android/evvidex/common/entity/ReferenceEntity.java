/*
 * Serializable description of a reference to some content, made of type, id, path, url, title and
 * related string fields. index and miniType default to the string "0", secondType defaults to "",
 * and the rest stay null until filled.
 */
package com.ss.android.evvidex.common.entity;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;

@KeepClassAndMembers
public class ReferenceEntity implements Serializable {
    public String type;
    public String index = "0";
    public String miniType = "0";
    public String path;

    public String secondType = "";
    public String site_id;
    public String name;
    public String tag_name;
    public String content;

    // 直接 跳转的url
    public String url;

    public String id;

    public String contentType;
    public String image_url;

    public String title;

    public String user_name;

    public String hot_day;

    public String platform;
    public String feedsSwitch;

    /**
     * Gson fills this field from the JSON key "tab", not from the field name.
     */
    @SerializedName("tab")
    public String tagTab;
    public String link_url;
    //  置顶帖子id
    public String topPostId;

}

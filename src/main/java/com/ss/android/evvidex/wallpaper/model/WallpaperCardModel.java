package com.ss.android.evvidex.wallpaper.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.model.bean.VideoCard;

import java.io.ObjectStreamField;
import java.io.Serializable;

/**
 * One card of the wallpaper feed: a post ("post") or a live wallpaper video ("video"). The raw
 * entry is turned into postCard or videoCard once the page is parsed (WallpaperListHandler).
 */
public class WallpaperCardModel implements Serializable {
    private static final ObjectStreamField[] serialPersistentFields = {
            new ObjectStreamField("type", String.class),
            new ObjectStreamField("hot", boolean.class)
    };
    public String type;
    public JsonElement entry;
    @SerializedName("is_hot")
    public boolean hot;
    public transient PostCard postCard;
    public transient VideoCard videoCard;
    public transient boolean isPost;
    public transient boolean isVideo;

    public boolean isHot() {
        return hot;
    }
}

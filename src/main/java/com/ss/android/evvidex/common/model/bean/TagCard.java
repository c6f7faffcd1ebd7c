package com.ss.android.evvidex.common.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A recommended tag or event in the feed, with some of its posts (laid out in rows in
 * mItemList).
 */
public class TagCard implements Serializable {
    public String tag_id;
    public String tag_name;
    public RecomType recom_type;
    /** Why the tag is recommended, shown under its counts. */
    public String reason;
    public int posts;
    public int participants;
    @SerializedName("is_event")
    public boolean isEventTag;
    public List<TagCardImage> post_list = new ArrayList<>();
    public transient List<List<TagCardImage>> mItemList;
}

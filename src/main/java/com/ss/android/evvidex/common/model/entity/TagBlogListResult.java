package com.ss.android.evvidex.common.model.entity;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.entity.BaseEntity;
import com.ss.android.evvidex.common.model.bean.PostCard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of a tag's or event's posts; url, when given, is the tag's own page.
 */
public class TagBlogListResult extends BaseEntity implements Serializable {
    public List<PostCard> post_list = new ArrayList<>();
    @SerializedName("before_timestamp")
    public int beforeTimestamp;
    public boolean more = true;
    public String url;
}

package com.ss.android.evvidex.common.model.bean;

import java.io.Serializable;

/**
 * One reason the user can give for not liking a post: what it is about (type: "bad_post",
 * "site_id", "share_id", "tag_id"), the id it names, and the text shown.
 */
public class DislikeInfo implements Serializable {
    public String type;
    public String value;
    public String text;
}

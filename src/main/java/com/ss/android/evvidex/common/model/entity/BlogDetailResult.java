/*
 * Adds the requested post, read from the post key, to what BaseEntity carries for a response.
 */
package com.ss.android.evvidex.common.model.entity;

import com.ss.android.evvidex.common.entity.BaseEntity;
import com.ss.android.evvidex.common.model.bean.PostCard;

import java.io.Serializable;

/**
 * The detail of one post.
 */
public class BlogDetailResult extends BaseEntity implements Serializable {
    public PostCard post;
}

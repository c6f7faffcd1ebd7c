package com.ss.android.evvidex.common.entity;

import com.ss.android.evvidex.common.model.bean.PostCard;

/**
 * The result of editing a post: the post as the server now holds it.
 */
public class EditBlogResultEntity extends BaseEntity {
    public PostCard post;
}

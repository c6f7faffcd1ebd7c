package com.ss.android.evvidex.common.entity;

/**
 * The result of deleting a post.
 */
public class DeleBlogResultEntity extends BaseEntity {
}

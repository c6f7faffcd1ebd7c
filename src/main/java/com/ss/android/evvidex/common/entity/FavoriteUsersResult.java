package com.ss.android.evvidex.common.entity;

import java.util.List;

/**
 * A page of the users who liked a post.
 */
public class FavoriteUsersResult extends BaseEntity {
    public long before_timestamp;
    public List<SiteEntity> users;
}

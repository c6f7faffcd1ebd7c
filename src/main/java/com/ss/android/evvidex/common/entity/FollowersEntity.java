package com.ss.android.evvidex.common.entity;

import java.util.List;

/**
 * A page of a user's followers or followings.
 */
public class FollowersEntity extends BaseEntity {
    public String before_timestamp;
    public List<SiteEntity> sites;
}

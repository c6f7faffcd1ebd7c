/*
 * Serializable holder for a site-tag relation, where the counts such as followers, eqv_followers
 * and posts are kept as strings.
 */
package com.ss.android.evvidex.common.entity;

import java.io.Serializable;

public class SiteTagEntity implements Serializable {

    public String site_id;
    public String tag_id;
    public String tag;
    public String followers;
    public String eqv_followers;
    public String posts;
    public String type;
}

/*
 * Response that pairs a SiteEntity with the viewer's relationship to it. Relationship is a
 * non-static inner class, so each instance belongs to an enclosing SitesEntity, and is_following
 * is an int.
 */
package com.ss.android.evvidex.common.entity;

import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;

@KeepClassAndMembers
public class SitesEntity extends BaseEntity implements Serializable {

    public SiteEntity site;
    public Relationship relationship;

    @KeepClassAndMembers
    public class Relationship{
        public int is_following;
        public String to_id;
    }
}

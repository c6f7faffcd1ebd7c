/*
 * Response wrapping a list of SiteEntity matches under data.
 */
package com.ss.android.evvidex.common.entity;

import java.io.Serializable;
import java.util.List;

public class UsersSearchEntity extends BaseEntity implements Serializable {
    public List<SiteEntity> data;
}

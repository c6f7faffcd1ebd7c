/*
 * A user record with follow flags, a few image URLs and an icon URL.
 */
package com.ss.android.evvidex.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A hot user with a few of their images.
 */
public class HotUserEntity implements Serializable {
    public String site_id;
    public String name;
    public String icon = "";
    public String description;
    public boolean is_following;
    public boolean is_follower;
    public List<String> images;

    public String getIcon() {
        return icon == null ? "" : icon.replace("http://", "https://");
    }
}

/*
 * Response giving a site id and logo URLs in three sizes, held in non-static inner classes.
 */
package com.ss.android.evvidex.common.entity;

public class UserResultEntity extends BaseEntity {
    public UserAvatarEntity site;

    public class UserAvatarEntity {
        public String site_id;
        public LogoEntity logo;
    }

    public class LogoEntity {
        public String tiny;
        public String middle;
        public String big;
    }
}

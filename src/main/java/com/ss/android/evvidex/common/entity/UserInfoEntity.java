/*
 * Serializable user profile fields, where name_updated is a string and name_update is a separate
 * boolean.
 */
package com.ss.android.evvidex.common.entity;

import java.io.Serializable;

public class UserInfoEntity implements Serializable {
    public String name;
    public String description;
    public String icon;
    public String user_location;
    public String user_registered;
    public String user_homepage;
    public String name_updated;
    public boolean name_update;
}

/*
 * Unannotated Serializable holder; every field, including site_id and followers, is a String that
 * stays null until assigned.
 */
package com.ss.android.evvidex.common.model;

import java.io.Serializable;

public class SiteBean implements Serializable {
    public String type;
    public String site_id;
    public String name;
    public String domain;
    public String url;
    public String icon;
    public String followers;
}

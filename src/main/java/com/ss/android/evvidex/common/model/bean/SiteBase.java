/*
 * Holds id, name and avatar as public fields, with a few getters and setters. newSelfSiteBase
 * copies these three values from AccountManager for the signed-in user.
 */
package com.ss.android.evvidex.common.model.bean;

import com.ss.android.evvidex.common.app.AccountManager;

import java.io.Serializable;

/**
 * The least that is shown of a user: id, name and avatar.
 */
public class SiteBase implements Serializable {
    public String site_id;
    public String name;
    public String icon;

    /** The signed-in user. */
    public static SiteBase newSelfSiteBase() {
        // Each call builds a new object from the account as it is at that moment, so later account
        // changes do not show in it.
        SiteBase base = new SiteBase();
        base.site_id = AccountManager.INSTANCE.getUserId();
        base.name = AccountManager.INSTANCE.getUserName();
        base.icon = AccountManager.INSTANCE.getIcon();
        return base;
    }

    public String getSite_id() {
        return site_id;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}

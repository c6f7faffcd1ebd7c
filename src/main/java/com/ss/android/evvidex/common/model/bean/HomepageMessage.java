package com.ss.android.evvidex.common.model.bean;

import java.io.Serializable;

/**
 * The unread-messages bar at the top of the home feed: how many, whose avatar, and the page it
 * opens.
 */
public class HomepageMessage implements Serializable {
    public int unreadNumber;
    public String coverUrl;
    public String url;
}

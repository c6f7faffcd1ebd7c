/*
 * String keys for why a feed item changed: collect, share, comment, like, follow or a circle top
 * change.
 */
package com.ss.android.evvidex.common.model.bean;

public interface FeedUpdateReason {

    String COLLECT = "collect";
    String SHARE = "share";
    String COMMENT = "comment";
    String LIKE = "like";
    String FOLLOW = "follow";
    String CHANGE_CIRCLE_WORK_TOP = "change_circle_work_top";

}

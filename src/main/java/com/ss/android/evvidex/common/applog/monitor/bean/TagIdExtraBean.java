package com.ss.android.evvidex.common.applog.monitor.bean;

/**
 * Impression extra naming the tag_id shown.
 */
public class TagIdExtraBean extends ExtraBean {
    public String tag_id;

    @Override
    public String getExtraType() {
        return "tag_id";
    }
}

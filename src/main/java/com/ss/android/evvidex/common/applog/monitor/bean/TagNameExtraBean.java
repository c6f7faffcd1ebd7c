package com.ss.android.evvidex.common.applog.monitor.bean;

/**
 * Impression extra naming the tag_name shown.
 */
public class TagNameExtraBean extends ExtraBean {
    public String tag_name;

    @Override
    public String getExtraType() {
        return "tag_name";
    }
}

package com.ss.android.evvidex.common.applog.monitor.bean;

/**
 * Impression extra naming the post_id shown.
 */
public class PostIdExtraBean extends ExtraBean {
    public String post_id;

    @Override
    public String getExtraType() {
        return "post_id";
    }
}

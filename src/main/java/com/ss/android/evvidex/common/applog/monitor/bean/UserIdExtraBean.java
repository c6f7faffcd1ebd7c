package com.ss.android.evvidex.common.applog.monitor.bean;

/**
 * Impression extra naming the user_id shown.
 */
public class UserIdExtraBean extends ExtraBean {
    public String user_id;

    @Override
    public String getExtraType() {
        return "user_id";
    }
}

package com.ss.android.evvidex.common.applog.monitor.bean;

/**
 * Impression extra naming the query shown.
 */
public class QueryExtraBean extends ExtraBean {
    public String query;

    @Override
    public String getExtraType() {
        return "query";
    }
}

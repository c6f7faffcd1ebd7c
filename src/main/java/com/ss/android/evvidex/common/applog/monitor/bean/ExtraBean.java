package com.ss.android.evvidex.common.applog.monitor.bean;

/**
 * What an impression log carries beyond the post: its public fields go into the log as they are
 * named; getExtraType() tells which kind it is.
 */
public abstract class ExtraBean {
    public abstract String getExtraType();
}

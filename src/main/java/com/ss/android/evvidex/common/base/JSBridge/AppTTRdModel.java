package com.ss.android.evvidex.common.base.JSBridge;

/**
 * A web page's request to show a rewarded ad: which kind of ad ("lookad" or "checkin").
 */
public class AppTTRdModel {
    public String rdType = "";
}

package com.ss.android.evvidex.common.base.JSBridge;

/**
 * A web page's request to show a rewarded ad; it carries no data of its own.
 */
public class AppTTRdModel {
}

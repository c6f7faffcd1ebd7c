/*
 * Page event: name under "event", params as a JSON string that JSBridge.statistic parses.
 */
package com.ss.android.evvidex.common.base.JSBridge;

import com.google.gson.annotations.SerializedName;

public class StatisticModel {
    @SerializedName("event")
    public String event_name = "";

    @SerializedName("params")
    public String params = null;
}

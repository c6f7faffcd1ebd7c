/*
 * Share fields without @SerializedName, so JSON keys must match field names exactly.
 */
package com.ss.android.evvidex.common.base.JSBridge;

public class ShareModel {
    public String link = "";
    public String url = "";

    public String title = "";
    public String content = "";
    public String image_url = "";
    public String platform = "";
}

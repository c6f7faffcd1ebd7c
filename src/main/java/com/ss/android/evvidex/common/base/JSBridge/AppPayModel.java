package com.ss.android.evvidex.common.base.JSBridge;

import com.google.gson.annotations.SerializedName;

/**
 * A web page's request to pay for or download a picture: which picture, what to do ("pay" or
 * "download") and its price.
 */
public class AppPayModel {
    @SerializedName("image_id")
    public String imageId = "";

    @SerializedName("type")
    public String type = "";

    @SerializedName("price")
    public int price;
}

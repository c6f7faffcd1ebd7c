/*
 * Gson model of an image list: URL strings under "urls" and an int under "current".
 */
package com.ss.android.evvidex.common.base.JSBridge;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ImageListModel {
    @SerializedName("current")
    public int current;

    @SerializedName("urls")
    public ArrayList<String> imageUrls;
}

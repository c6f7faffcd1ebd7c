/*
 * Gson model pairing a post_id string with an image URL list from "urls".
 */
package com.ss.android.evvidex.common.base.JSBridge;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PostModel {
    @SerializedName("post_id")
    public String post_id = "";

    @SerializedName("urls")
    public ArrayList<String> imageList;
}

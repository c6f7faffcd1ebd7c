/*
 * Maps a WeChat payment order from JSON through Gson into the fields that WxPayHelper.submitWxPay
 * passes to SocialHelper.
 */
package com.bytedance.bdtracker;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class WxPayRequest {
    /**
     * Kept as an int here and turned into a string only when the payment is launched.
     */
    @SerializedName("timestamp")
    public int timestamp;
    /**
     * Each string field defaults to empty, so a key absent from the JSON leaves "" rather than
     * null.
     */
    @SerializedName("appid")
    @NotNull
    public String appId = "";
    @SerializedName("partnerid")
    @NotNull
    public String partnerId = "";
    @SerializedName(value = "prepayid")
    @NotNull
    public String prepayId = "";
    @SerializedName(value = "package")
    @NotNull
    public String packageName = "";
    @SerializedName(value = "noncestr")
    @NotNull
    public String nonceStr = "";
    @SerializedName("sign")
    @NotNull
    public String sign = "";
    @SerializedName("extdata")
    @NotNull
    public String extData = "";

}

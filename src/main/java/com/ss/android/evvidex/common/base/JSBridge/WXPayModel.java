/*
 * Gson model of a payment request, with each field read from its lowercase JSON key. @NotNull is a
 * marker for tools only: Gson still stores null in a field when the JSON holds null there.
 */
package com.ss.android.evvidex.common.base.JSBridge;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class WXPayModel {
    @SerializedName("appid")
    @NotNull
    public String appId = "";

    @SerializedName("partnerid")
    @NotNull
    public String partnerId = "";  //partner id

    @SerializedName("prepayid")
    @NotNull
    public String prepayId = "";   //prepay id

    @SerializedName("package")
    @NotNull
    public String packageValue = "";

    @SerializedName("noncestr")
    @NotNull
    public String nonceStr = "";

    @SerializedName("timestamp")
    public int timeStamp;

    @SerializedName("sign")
    @NotNull
    public String sign = "";

    @SerializedName("extdata")
    @NotNull
    public String extData = "";
}

/*
 * Holds the WeChat pay request fields that the server signed for a reward order, mapped by Gson
 * from their lower-case keys. The string fields default to empty strings.
 */
package com.ss.android.evvidex.reward.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import org.jetbrains.annotations.NotNull;

/**
 * A reward order: the WeChat pay parameters the server signed for it.
 */
@KeepClassAndMembers
public class RewardOderResultModel {
    @SerializedName("appid")
    @NotNull
    public String appId = "";
    @SerializedName("partnerid")
    @NotNull
    public String partnerId = "";
    @SerializedName("prepayid")
    @NotNull
    public String prepayId = "";
    /**
     * The JSON key is a Java keyword, so the field takes a different name.
     */
    @SerializedName("package")
    @NotNull
    public String packageValue = "";
    @SerializedName("noncestr")
    @NotNull
    public String nonceStr = "";
    /**
     * Unlike the strings, this has no initializer and stays 0 when the key is absent.
     */
    @SerializedName("timestamp")
    public int timeStamp;
    @SerializedName("sign")
    @NotNull
    public String sign = "";
}

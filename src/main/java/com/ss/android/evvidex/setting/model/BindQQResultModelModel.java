package com.ss.android.evvidex.setting.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;

/**
 * The outcome of binding QQ: result is "ERROR" when the QQ account belongs to another user, and
 * message then says so; qqUid and nickname name that QQ account.
 */
@KeepClassAndMembers
public class BindQQResultModelModel implements Serializable {
    @SerializedName("result")
    public String result = "";
    @SerializedName("message")
    public String message = "";
    @SerializedName("qq_uid")
    public String qqUid = "";
    @SerializedName("nickname")
    public String nickname = "";
}

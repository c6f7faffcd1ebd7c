/*
 * Serializable record of extra profile fields that Gson reads from JSON; every string defaults to
 * empty rather than null.
 */
package com.ss.android.evvidex.common.app;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountExtraInfo implements Serializable{

    @SerializedName("tt_auth")
    public int ttAuth = 0;

    @SerializedName("desc")
    public String desc = "";

    @SerializedName("address")
    public String address = "";

    @SerializedName("cover")
    public String cover = "";

    @SerializedName("notify_setting")
    public String notifySetting = "";

    @SerializedName("reward_state")
    public boolean rewardState;

    /**
     * Keys missing from the JSON keep these initializer defaults, so both switch flags start true
     * while rewardState starts false.
     */
    @Expose
    @SerializedName("reward_switch_visible")
    public boolean rewardSwitchVisible = true;

    @Expose
    @SerializedName("video_auto_play_open")
    public boolean videoAutoPlayOpen = true;
}

/*
 * Plain Serializable record of account binding, sync flags and verification details that Gson
 * fills from JSON keys.
 */
package com.ss.android.evvidex.common.app;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountDbOpenInfo implements Serializable{

    @SerializedName("is_bind")
    public boolean isBind = false;

    @SerializedName("is_sync_opened")
    public boolean switchButtonShow = false;

    @SerializedName("verified_type")
    public int verifiedType = 0;

    @SerializedName("verified_reason")
    public String verifiedReason = "";

    public boolean localSyncOpened = false;

}

/*
 * Gson maps license_url into licenseUrl, which stays null when the response does not carry it.
 */
package com.ss.android.evvidex.setting.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import org.jetbrains.annotations.Nullable;

/**
 * Where the current licence agreement is published.
 */
@KeepClassAndMembers
public class LicenseResultModel {
    @SerializedName("license_url")
    @Nullable
    public String licenseUrl = null;
}

/*
 * Gson maps the user object into user. It stays null when the response has no user key, so readers
 * check it first.
 */
package com.ss.android.evvidex.setting.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import org.jetbrains.annotations.Nullable;

/**
 * The logged-in user's settings.
 */
@KeepClassAndMembers
public class UserSettingsResultModel {
    @SerializedName("user")
    @Nullable
    public UserSettingsModel user = null;
}

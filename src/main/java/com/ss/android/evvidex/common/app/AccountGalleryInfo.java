/*
 * Serializable record that Gson fills with a gallery user, an authorization flag, and authorized
 * and unauthorized counts.
 */
package com.ss.android.evvidex.common.app;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;
import com.ss.android.evvidex.publish.model.AccountGalleryUserInfo;

import java.io.Serializable;

@KeepClassAndMembers
public class AccountGalleryInfo implements Serializable {

    @SerializedName("user")
    public AccountGalleryUserInfo userInfo;

    @SerializedName("is_st_user")
    public boolean authorized = false;

    @SerializedName("st_auth_counts")
    public int authCount = 0;

    @SerializedName("st_unauth_counts")
    public int unAuthCount = 0;

    /**
     * Unannotated, so Gson maps it by field name; it defaults to empty, not null.
     */
    public String toast = "";
}

/*
 * Badge counts read from JSON or copied from NewsTotalResultModel, kept in one app-wide
 * MutableLiveData so observers see each replacement; the calculate methods sum fields for
 * individual badges. The first getLiveInstance call seeds the holder with setValue, so it must
 * happen on the main thread.
 */
package com.ss.android.evvidex.common.app;

import androidx.annotation.MainThread;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.dynamic.model.NewsTotalResultModel;

import org.jetbrains.annotations.NotNull;

public class AccountRedDotInfo {

    @SerializedName("unread_message")
    public int unreadChatMessages = 0;

    @SerializedName("comments_total")
    public int commentsTotal = 0;

    public int feedbackTotal = 0;

    /**
     * The default is taken from app settings at construction, so a fresh instance already counts
     * the privacy badge when settings ask for it.
     */
    @SerializedName("privacy_agreement")
    public boolean privacyAgreement = AppSettingManager.instance().getAppTipInfo().showPrivacyAgreement;

    @SerializedName("followers_total")
    public int followersTotal = 0;

    @SerializedName("notify_total")
    public int notifyTotal = 0;

    @SerializedName("favorite_total")
    public int favoriteTotal = 0;

    @SerializedName("new_events")
    public int newEvents = 0;

    @SerializedName("ac_camera_obtainable_num")
    public int obtainableMedalNum = 0;

    private static MutableLiveData<AccountRedDotInfo> sInstance;

    public static MutableLiveData<AccountRedDotInfo> getLiveInstance() {
        if (sInstance == null) {
            sInstance = new MutableLiveData<>();
            if (sInstance.getValue() == null) {
                sInstance.setValue(new AccountRedDotInfo());
            }
        }
        return sInstance;
    }

    /**
     * Never null: the holder is seeded on creation and updateInstance ignores null.
     */
    @NotNull
    public static AccountRedDotInfo getInstance() {
        return getLiveInstance().getValue();
    }

    @MainThread
    public static void updateInstance(AccountRedDotInfo info) {
        if(info != null) {
            getLiveInstance().setValue(info);
        }
    }

    /**
     * Example: followers 2, notifications 3, comments 1 and the rest 0 give 6.
     */
    public int calculateDynamicTotal() {
        return followersTotal + notifyTotal + favoriteTotal + newEvents + commentsTotal;
    }

    public int calculateDynamicAndChatTotal() {
        return calculateDynamicTotal() + unreadChatMessages;
    }

    public int calculateMainMineTotal() {
        return feedbackTotal + obtainableMedalNum + (privacyAgreement ? 1 : 0);
    }

    /**
     * Overwrites the server-reported counts, clears newEvents, keeps feedbackTotal and
     * privacyAgreement, and zeroes medals when the medal feature is off. Returns this for
     * chaining; a null model changes nothing.
     */
    public AccountRedDotInfo updateFromApiResultModel(NewsTotalResultModel model) {
        if (model != null) {
            this.commentsTotal = model.commentsTotal;
            this.notifyTotal = model.newNotifications;
            this.followersTotal = model.newFollowers;
            this.favoriteTotal = model.newFavorites;
            this.newEvents = 0;
            this.unreadChatMessages = model.unreadMessages;
            this.obtainableMedalNum = AppSettingManager.instance().getUserMedalEnable() ? model.obtainableMedalNum : 0;
        }
        return this;
    }
}

/*
 * Holds one reward or income record read by Gson, and exposes its numeric type only through three
 * predicates. type is private and compared against three constants, so any code other than 0, 1 or
 * 2 makes all three predicates false. A missing type stays 0 and reads as a reward.
 */
package com.ss.android.evvidex.mine.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.model.PostModel;
import com.ss.android.evvidex.common.model.UserModel;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@KeepClassAndMembers
public class MyRewardModel implements Serializable {

    /**
     * Strings default to empty when their key is absent from the JSON.
     */
    @SerializedName("rewarded_at")
    @NotNull
    public String rewardedAt = "";

    @SerializedName("fee")
    public int fee;

    @SerializedName("type")
    private int type;

    @SerializedName("image")
    @NotNull
    public String image = "";

    @SerializedName("user")
    @Nullable
    public UserModel user = null;

    @SerializedName("post")
    @Nullable
    public PostModel post = null;

    private final static int PROFIT_TYPE_REWARD = 0;
    private final static int PROFIT_TYPE_SELL_PIC = 1;
    private final static int PROFIT_TYPE_RED_PACKET = 2;

    public boolean isRewardType() {
        return type == PROFIT_TYPE_REWARD;
    }

    public boolean isSellPicType() {
        return type == PROFIT_TYPE_SELL_PIC;
    }

    public boolean isRedPacketType() {
        return type == PROFIT_TYPE_RED_PACKET;
    }
}

package com.ss.android.evvidex.reward.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;

/**
 * Reward totals of a profile. Amounts are integer hundredths of a yuan.
 */
@KeepClassAndMembers
public class RewardsModel implements Serializable {

    @SerializedName("reward")
    public boolean reward;

    @SerializedName("reward_money")
    public int rewardMoney;

    @SerializedName("balance")
    public int balance;

    @SerializedName("today_reward_money")
    public int todayRewardMoney;

    public boolean getReward() {
        return reward;
    }
}

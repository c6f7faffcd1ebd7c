package com.ss.android.evvidex.common.model.bean;

import com.ss.android.evvidex.reward.model.RewardsModel;

import java.io.Serializable;

/**
 * A user's rewards as the site carries them: the same "rewards" object as RewardsModel.
 */
public class RewardModel extends RewardsModel implements Serializable {
}

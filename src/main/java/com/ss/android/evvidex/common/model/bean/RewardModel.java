package com.ss.android.evvidex.common.model.bean;

import java.io.Serializable;

/**
 * A user's rewards as the profile carries them.
 */
public class RewardModel implements Serializable {
}

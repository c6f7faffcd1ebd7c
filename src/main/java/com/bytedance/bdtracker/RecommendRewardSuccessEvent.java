package com.bytedance.bdtracker;

/**
 * Posted when a post opened from the Recommend feed was rewarded; name is the post id.
 */
public class RecommendRewardSuccessEvent {
    public final String name;

    public RecommendRewardSuccessEvent(String name) {
        this.name = name;
    }
}

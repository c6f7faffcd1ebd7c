package com.bytedance.bdtracker;

/**
 * Posted when a post opened from the Follow feed was rewarded; name is the post id.
 */
public class FollowRewardSuccessEvent {
    public final String name;

    public FollowRewardSuccessEvent(String name) {
        this.name = name;
    }
}

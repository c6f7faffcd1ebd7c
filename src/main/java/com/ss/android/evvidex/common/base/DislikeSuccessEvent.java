package com.ss.android.evvidex.common.base;

/**
 * Posted when the user marked a post as disliked; id is the post's id.
 */
public class DislikeSuccessEvent {
    public final String id;

    public DislikeSuccessEvent(String id) {
        this.id = id;
    }
}

package com.bytedance.bdtracker

/**
 * EventBus event: the viewer followed (followState true) or unfollowed the user userId on the
 * page pageName.
 */
class UserFollowStateEvent(@JvmField val followState: Boolean, @JvmField val userId: String, @JvmField val pageName: String)

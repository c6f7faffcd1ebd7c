package com.bytedance.bdtracker

/**
 * EventBus event: the site siteId was followed (isFollowing true) or unfollowed on the page
 * pageName.
 */
class SiteFollowEvent(val isFollowing: Boolean, val siteId: String, val pageName: String)

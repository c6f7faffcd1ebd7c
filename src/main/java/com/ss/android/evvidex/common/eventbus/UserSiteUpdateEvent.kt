package com.ss.android.evvidex.common.eventbus

/**
 * Posted when the user's own profile data changed (follows, counts), so pages showing it reload.
 */
class UserSiteUpdateEvent

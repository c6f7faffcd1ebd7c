package com.bytedance.bdtracker

/**
 * EventBus event: the site siteId was put on (blocked true) or taken off the viewer's blacklist.
 */
class SiteBlockedEvent(@JvmField val blocked: Boolean, @JvmField val siteId: String)

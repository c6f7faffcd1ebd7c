package com.ss.android.evvidex.common.eventbus

/**
 * Posted when the user pinned (isTop) or unpinned one of their own works; id is the post's or
 * video's id.
 */
class UserOwnWorkTopEvent(@JvmField val isTop: Boolean, @JvmField val id: String)

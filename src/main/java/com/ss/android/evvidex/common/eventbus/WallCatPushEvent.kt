package com.ss.android.evvidex.common.eventbus

/**
 * Posted when a push opened a wallpaper category, so the wallpaper feed shows it.
 */
class WallCatPushEvent

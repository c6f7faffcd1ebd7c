package com.bytedance.bdtracker

import com.ss.android.evvidex.wallpaper.model.WallpaperCardModel

/**
 * Keeps in memory the wallpaper cards of the last wallpaper feed card that was parsed
 * (FeedListResponseHandler fills it while it parses a feed).
 */
object WallpaperFeedCache {

    private val feedList = ArrayList<WallpaperCardModel>()

    fun cacheFeedList(list: List<WallpaperCardModel>) {
        feedList.clear()
        feedList.addAll(list)
    }
}

package com.bytedance.bdtracker

import com.ss.android.evvidex.wallpaper.model.WallpaperCardModel

/**
 * Keeps in memory the wallpaper cards of the last wallpaper feed card that was parsed
 * (FeedListResponseHandler fills it while it parses a feed), each turned into its post or video
 * card as a wallpaper page's are (WallpaperListHandler).
 */
object WallpaperFeedCache {

    private val feedList = ArrayList<WallpaperCardModel>()

    fun cacheFeedList(list: List<WallpaperCardModel>) {
        WallpaperListHandler.parser.parseFeedCards(list)
        feedList.clear()
        feedList.addAll(list)
    }
}

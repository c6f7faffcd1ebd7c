/*
 * Pages through wallpaper cards: a video card takes one page and a post card takes one page for
 * each of its images. getCount and resolvePosition both lay the cards out flat as pages in this
 * way. getView uses resolvePosition to find the card and the image index, then builds a video or
 * image display view and hands it the stored click actions. setCards copies the list it is given,
 * so later changes to the caller's list don't reach the pages until setCards is called again.
 */
package com.ss.android.evvidex.wallpaper.model

import android.content.Context
import android.view.View
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.adapter.BasePagerAdapter
import com.ss.android.evvidex.wallpaper.view.VideoWallpaperDisplayView
import com.ss.android.evvidex.wallpaper.view.WallpaperDisplayView
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action3

class WallpaperDisplayAdapter(
        private val pageLifecycle: PageLifecycle,
        private val context: Context
) : BasePagerAdapter() {

    private var imageClickAction: Action0? = null
    private var imageChangeAction: Action3<Int, String, Boolean>? = null
    fun setImageClickAction(listener: Action0?) {
        imageClickAction = listener
    }

    fun setImageChangeAction(listener: Action3<Int, String, Boolean>?) {
        imageChangeAction = listener
    }

    private var cards = ArrayList<WallpaperCardModel>()

    fun setCards(list: ArrayList<WallpaperCardModel>) {
        cards = ArrayList(list)
        notifyDataSetChanged()
    }

    /**
     * A post card with null images adds 0 pages. With cards [video, post with 3 images] the count
     * is 4.
     */
    override fun getCount(): Int {
        var count = 0
        for (wallpaper in cards) {
            if (wallpaper.type == "video") {
                count += 1
            } else {
                wallpaper.postCard?.images?.size?.run {
                    count += this
                }
            }
        }
        return count
    }

    override fun getView(convertView: View?, position: Int): View {

        val target = resolvePosition(position)
        // A position that resolvePosition can't place gets an empty WallpaperDisplayView.
        return if (target != null) {
            val wallpaperModel = cards[target.first]
            if (wallpaperModel.isVideo) {
                val videoView = VideoWallpaperDisplayView(context)
                // resolvePosition only matches a video card whose videoCard is set, so the !!
                // holds on this path.
                videoView.setViewData(pageLifecycle, position, wallpaperModel.videoCard, wallpaperModel.videoCard!!.rawCover)
                videoView.playClickAction = PlayClickAction(videoView)
                videoView.playAreaClickAction = imageClickAction
                videoView
            } else {
                val wallpaperView = WallpaperDisplayView(context)
                val post = wallpaperModel.postCard
                post?.images?.run {
                    if (this.size > 0) {
                        val site = post.site
                        // target.second is the image index inside this post card, so a post card's
                        // pages show its images in order.
                        wallpaperView.setViewData(pageLifecycle, position, site, this[target.second])
                    }
                }
                wallpaperView.imageClickAction = imageClickAction
                wallpaperView.imageChangeAction = imageChangeAction
                wallpaperView
            }
        } else {
            WallpaperDisplayView(context)
        }
    }

    override fun getItemPosition(obj: Any): Int {
        val tag = (obj as? View)?.getTag(R.id.tag_viewpager_item_index)
        // A view without an Int tag gives POSITION_NONE, which tells the pager that the page is
        // gone and must be made again.
        return tag as? Int ?: POSITION_NONE
    }

    /**
     * Starts playback on the same view it was made for, which getView sets as that view's play
     * click.
     */
    private class PlayClickAction(val view: VideoWallpaperDisplayView) : Action0 {
        override fun action() {
            view.startPlayback()
        }
    }

    /**
     * Maps a page position to the card index and the index inside that card.
     */
    fun resolvePosition(position: Int): Pair<Int, Int>? {
        // With cards [video, post with 3 images], position 2 passes the video card (2 is not below
        // 1, so pos becomes 1) and returns (1, 1). A video card whose videoCard is null never
        // matches, but it still takes up one position.
        var pos = position
        for ((index, wallpaper) in cards.withIndex()) {
            if (wallpaper.isVideo) {
                if (pos < (if (wallpaper.videoCard != null) 1 else 0)) {
                    return Pair(index, pos)
                }
                pos -= 1
            } else {
                val size = wallpaper.postCard?.images?.size ?: 0
                if (pos < size) {
                    return Pair(index, pos)
                }
                pos -= size
            }
        }
        return null
    }

    fun getPageView(position: Int): View? {
        // Returns the page view cached by the base adapter, or null if none is held for that
        // position.
        return mPageViews.get(position, null)
    }

}

/*
 * Maps a list of home tab models onto fragments for the pager. setTabList copies new content into
 * the adapter's own list, getCount reports its size, and getItem builds one fragment per position
 * by switching on the tab's type string. Every fragment receives the shared pageRefer. Web and rn
 * tabs whose entry lacks the data they need fall back to the recommend feed, and so do unknown
 * types. finishUpdate logs and swallows a NullPointerException from the base class instead of
 * letting it propagate.
 */
package com.ss.android.evvidex.main.model

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.applog.LogUtil
import com.ss.android.evvidex.common.fragment.EvviDexFragmentStatePageAdapter
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.feed.beat.BeatFilmRecommendFragment
import com.ss.android.evvidex.feed.controller.FollowFragment
import com.ss.android.evvidex.feed.controller.RecommendFragment
import com.ss.android.evvidex.feed.controller.TagListFragment
import com.ss.android.evvidex.main.controller.HomeTabRnFragment
import com.ss.android.evvidex.main.controller.HomeTabWebFragment
import com.ss.android.evvidex.photomovie.controller.MusicAlbumTabPagerFragment
import com.ss.android.evvidex.video.controller.VideoHomeFragment
import com.ss.android.evvidex.wallpaper.controller.FeedWallpaperFragment

class HomePagerAdapter(fm: FragmentManager, private var pageRefer: PageRefer) : EvviDexFragmentStatePageAdapter(fm) {
    /**
     * The list object is never replaced, so a reference from getTabList sees every later
     * setTabList.
     */
    private var tabList = ArrayList<HomeTabModel>()

    fun getTabList(): ArrayList<HomeTabModel> {
        return tabList
    }

    /**
     * The list is cleared before copying. If the adapter's own list is passed in, it is emptied
     * first and stays empty. Nothing here notifies the pager, so callers must do that after
     * changing tabs.
     */
    fun setTabList(mTabList: ArrayList<HomeTabModel>) {
        tabList.clear()
        tabList.addAll(mTabList)
    }

    override fun getCount(): Int {
        return tabList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position)
    }

    /**
     * position must lie in 0 until getCount(), because tabList[position] throws outside that
     * range.
     */
    override fun getItem(position: Int): Fragment? {
        val bundle = Bundle()
        val tab = tabList[position]
        when (tab.type) {
            "recommend" -> {
                return RecommendFragment.newInstance(pageRefer, tab.firstPostId)
            }
            "tag" -> {
                bundle.putString("eventId", tab.entry.id.toString())
                bundle.putString("eventName", tab.name)
                // The numeric id is sent as text. An entry without an id keeps the default 0 and
                // sends "0".
                return TagListFragment.newInstance(pageRefer, tab.entry.id.toString(), tab.firstPostId)
            }
            "follow" -> {
                return FollowFragment.newInstance(pageRefer)
            }
            "web" -> {
                // A web tab with an empty url opens the recommend feed with an empty firstPostId
                // instead.
                if (tab.entry.url.isNotEmpty()) {
                    bundle.putString("eventId", tab.entry.url)
                    bundle.putString("eventName", tab.name)
                    return HomeTabWebFragment.newInstance(pageRefer, tab.entry.url)
                } else {
                    return RecommendFragment.newInstance(pageRefer, "")
                }
            }
            "rn" -> {
                // Both checks must pass. url is tested here but not passed on. data is sent as its
                // JSON text: an object {"a":1} arrives as the string {"a":1}.
                if (tab.entry.url.isNotEmpty() && tab.entry.data != null) {
                    bundle.putString("module", tab.entry.module)
                    bundle.putString("channel", tab.entry.channel)
                    return HomeTabRnFragment.newInstance(pageRefer, tab.entry.module, tab.entry.channel, tab.entry.data.toString())
                } else {
                    return RecommendFragment.newInstance(pageRefer, "")
                }
            }
            "wallpaper" -> {
                return FeedWallpaperFragment.newInstance(pageRefer)
            }
            "video_recommend" -> {
                return VideoHomeFragment.newInstance(pageRefer)
            }
            "newfilm" -> {
                return BeatFilmRecommendFragment.newInstance(pageRefer)
            }
            "music_post" -> {
                return MusicAlbumTabPagerFragment.newInstance(pageRefer)
            }
            else -> { // unknown tab types fall back to the recommend feed
                return RecommendFragment.newInstance(pageRefer, "")
            }
        }
    }

    /**
     * Only NullPointerException is caught here. Every other exception still propagates.
     */
    override fun finishUpdate(container: ViewGroup) {
        try {
            super.finishUpdate(container)
        } catch (e: NullPointerException) {
            LogcatUtils.logException(e)
            LogUtil.e("Catch the NullPointerException in HomePagerAdapter.finishUpdate")
        }
    }
}

/*
 * Hosts a MusicAlbumEventListFragment inside the base pager page. newInstance copies the caller's
 * bundle into new arguments and attaches the post card list. createListFragment later gives the
 * child the nested "music_bundle" arguments and that same list, so the child can show cards that
 * are already loaded before it requests more.
 */
package com.ss.android.evvidex.photomovie.controller

import android.os.Bundle
import com.ss.android.evvidex.common.model.bean.PostCard
import java.util.ArrayList

class MusicAlbumEventPagerFragment : BaseMusicAlbumPageFragment() {

    override fun createListFragment(): BaseMusicAlbumListFragment {
        val fragment = MusicAlbumEventListFragment()
        arguments?.let { fragment.arguments = it.getBundle("music_bundle") }
        fragment.postCards = postCards
        return fragment
    }

    override fun onResume() {
        super.onResume()
        resumeLogs()
    }

    override fun onPause() {
        super.onPause()
        pauseLogs(pageRefer)
    }

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle, postCardList: ArrayList<PostCard>): BaseMusicAlbumPageFragment {
            val argument = Bundle()
            argument.putAll(bundle)
            val fragment = newInstance(argument, MusicAlbumEventPagerFragment::class.java)
            fragment.postCards = postCardList
            return fragment
        }
    }
}

/*
 * Hosts a MusicAlbumSameListDetailFragment in the base pager page. newInstance writes the
 * MusicModel into the given bundle, changing it in place, and passes it to the base factory.
 * createListFragment gives the child the "music_bundle" entry of its own arguments as the child's
 * arguments.
 */
package com.ss.android.evvidex.photomovie.controller

import android.os.Bundle
import com.ss.android.evvidex.common.model.bean.MusicModel

class MusicAlbumSameListDetailPagerFragment: BaseMusicAlbumPageFragment() {

    override fun createListFragment(): BaseMusicAlbumListFragment {
        val fragment = MusicAlbumSameListDetailFragment()
        arguments?.let { fragment.arguments = it.getBundle("music_bundle") }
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
        fun newInstance(bundle: Bundle, musicModel: MusicModel) : BaseMusicAlbumPageFragment {
            val argument =  MusicAlbumSameListDetailFragment.putMusicModel(bundle, musicModel)
            return newInstance(argument, MusicAlbumSameListDetailPagerFragment::class.java)
        }
    }
}

/*
 * Supplies the list page for the album detail pager. create packs the card with the list
 * fragment's buildArgs, and createListFragment gives a new HomeMusicAlbumDetailFragment the nested
 * music_bundle from this fragment's arguments. Log timing resumes and pauses with the page.
 */
package com.ss.android.evvidex.photomovie.controller

import android.os.Bundle

import com.ss.android.evvidex.common.model.bean.PostCard

class HomeMusicAlbumDetailPagerFragment : BaseMusicAlbumPageFragment() {

    companion object {

        @JvmStatic
        fun create(pageRefer: String, postCard: PostCard): BaseMusicAlbumPageFragment {
            val bundle = HomeMusicAlbumDetailFragment.buildArgs(pageRefer, postCard)
            return BaseMusicAlbumPageFragment.newInstance(bundle, HomeMusicAlbumDetailPagerFragment::class.java)
        }
    }

    override fun createListFragment(): BaseMusicAlbumListFragment {
        val listFragment = HomeMusicAlbumDetailFragment()
        val argument = arguments
        if (argument != null) {
            // Without arguments the list fragment gets no card.
            listFragment.arguments = argument.getBundle("music_bundle")
        }
        return listFragment
    }

    override fun onResume() {
        super.onResume()
        resumeLogs()
    }

    override fun onPause() {
        super.onPause()
        pauseLogs(pageRefer)
    }
}

/*
 * Pager fragment for a user's film posts. The factory copies the given arguments into a new bundle
 * and attaches the post list. createListFragment passes that list and the nested "music_bundle"
 * arguments to the list page. Resume and pause start and stop the page's log calls.
 */
package com.ss.android.evvidex.photomovie.controller

import android.os.Bundle
import com.ss.android.evvidex.common.model.bean.PostCard

class UserWorkFilmPagerFragment : BaseMusicAlbumPageFragment() {
    companion object FragmentFactory {
        @JvmStatic
        fun newInstance(bundle: Bundle, postCardList: ArrayList<PostCard>): BaseMusicAlbumPageFragment {
            val bundle = Bundle().apply { this.putAll(bundle) }
            val fragment = BaseMusicAlbumPageFragment.newInstance(bundle, UserWorkFilmPagerFragment::class.java)
            fragment.postCards = postCardList
            return fragment
        }
    }

    override fun createListFragment(): BaseMusicAlbumListFragment {
        val fragment = UserWorkFilmListFragment()
        arguments?.let { fragment.arguments = it.getBundle("music_bundle") }
        fragment.setPostCards(postCards)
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

}

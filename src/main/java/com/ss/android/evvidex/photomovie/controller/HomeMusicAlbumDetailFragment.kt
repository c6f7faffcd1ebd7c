/*
 * Shows one post card as a header above the list of albums loaded for that post, as the list page
 * of the detail pager. The card comes from the arguments written by buildArgs. It is read in
 * onViewCreated before firstLoad, and its post_id selects what loadData requests. onDataLoaded
 * inserts the card at position 0 once, on the first page. A PostDeleteEvent drops the matching
 * item from the adapter, and playback follows onResume and onPause.
 */
package com.ss.android.evvidex.photomovie.controller

import android.os.Bundle
import android.view.View

import com.bytedance.bdtracker.PhotoMovieApi
import com.bytedance.bdtracker.PostDeleteEvent
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.base.BackHandledInterface
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.photomovie.model.MusicAlbumListAdapter
import com.ss.android.evvidex.photomovie.model.MusicAlbumResultModel

import platform.http.responsehandler.JsonResponseHandler

/**
 * 首页影集详情
 */
@PageName("page_home_music_detail")
class HomeMusicAlbumDetailFragment : BaseMusicAlbumListFragment(), BackHandledInterface {

    companion object {
        var postCardKey = "post_card"
            private set

        /**
         * Writes only the referer and the serialized card; onViewCreated reads the card back under
         * postCardKey.
         */
        @JvmStatic
        fun buildArgs(pageRefer: String, postCard: PostCard): Bundle {
            return Bundle().apply {
                putString("referer", pageRefer)
                putSerializable(postCardKey, postCard)
            }
        }
    }

    override fun createAdapter(): MusicAlbumListAdapter {
        return MusicAlbumListAdapter(this, pageName, "type_normal")
    }

    private var postCard: PostCard? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        // Read before firstLoad so that loadData can use the card's post id.
        postCard = args?.getSerializable(postCardKey) as PostCard?
        firstLoad()
    }

    /**
     * Removes only the first item with the deleted post's id; the adapter is notified even when
     * nothing matched.
     */
    fun onEventMainThread(event: PostDeleteEvent) {
        val list = mAdapter.items
        val targetPost = list.firstOrNull { it.post_id == event.postId }
        if (targetPost != null) {
            list.remove(targetPost)
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun loadData(pager: Pager, handler: JsonResponseHandler<MusicAlbumResultModel>) {
        // Without a card the request goes out with an empty post id.
        PhotoMovieApi.loadPostMusicAlbums(Urls.TC_GET_MUSIC_ALBUM_LIST, pager, postCard?.post_id ?: "", handler)
    }

    /**
     * Guards the header insert so that later page-0 loads do not add the card again.
     */
    private var headerAdded = false

    override fun onDataLoaded(pager: Pager, response: MusicAlbumResultModel) {
        // Example: the first page-0 load inserts the card at index 0 and sets headerAdded, so a
        // later refresh that again loads page 0 skips this block.
        if (postCard != null && pager.page == 0 && !headerAdded) {
            headerAdded = true
            mAdapter.items.add(0, postCard!!)
            mAdapter.notifyDataSetChanged()
            postponePlay()
        }
    }

    override fun onResume() {
        super.onResume()
        continuePlayback(false)
    }

    override fun onPause() {
        // Playback is paused before super.onPause, while the fragment is still resumed.
        pausePlayback()
        super.onPause()
    }

    /**
     * No child fragment takes back presses, so nothing is stored here and getSelectedFragment
     * returns null.
     */
    override fun setSelectedFragment(selectedFragment: BackHandledFragment?) {

    }

    override fun getSelectedFragment(): BackHandledFragment? {
        return null
    }

    override fun isDetailPage(): Boolean {
        return true
    }
}

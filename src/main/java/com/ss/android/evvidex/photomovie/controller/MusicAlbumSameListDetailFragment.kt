/*
 * Lists albums that use one piece of music and loads further pages from PhotoMovieApi by music id.
 * onCreate takes the MusicModel from the arguments, closes the activity if it is absent or has id
 * 0, and looks for data stashed in SpipeData under that id. When such data is found, its pager,
 * cards and position are reused, and firstLoad shows those cards and scrolls to the position
 * instead of loading. Otherwise firstLoad falls back to the base load, which pages through
 * loadData. onBackPressed stashes the current pager and adapter items under the music id so a
 * later visit can resume from them.
 */
package com.ss.android.evvidex.photomovie.controller

import android.os.Bundle
import com.bytedance.bdtracker.PhotoMovieApi
import com.ss.android.evvidex.common.app.SpipeData
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.photomovie.model.MusicAlbumListAdapter
import com.ss.android.evvidex.photomovie.model.MusicAlbumListPram
import com.ss.android.evvidex.photomovie.model.MusicAlbumResultModel
import platform.http.responsehandler.JsonResponseHandler

@PageName("page_film_bgm_film")
class MusicAlbumSameListDetailFragment: BaseMusicAlbumListFragment() {

    private var musicModel: MusicModel? = null
    private var musicId: String? = null
    private var postCards: ArrayList<PostCard>? = null
    private var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle =  arguments
        // The arguments must be set; the !! throws when there are none.
        val model = bundle!!.getSerializable(extraKey) as MusicModel?
        if (model == null || model.musicId == 0) {
            activity?.finish()
            return
        }
        musicModel = model
        musicId = model.musicId.toString()

        val data = SpipeData.instance().getMusicAlbumData(musicId)
        // Only a MusicAlbumListPram is reused; a null or other value leaves the fragment to load
        // from the start.
        if (data is MusicAlbumListPram) {
            pager = data.pager
            postCards = data.list
            position = data.postion
        }
    }

    override fun firstLoad() {
        val list = postCards
        if (list == null || list.isEmpty()) {
            super.firstLoad()
            return
        } else {
            mAdapter.setItems(list)
            // A stored position beyond the restored list is ignored and no scroll happens.
            if (position < mAdapter.items.size) {
                recyclerView.scrollToPosition(position)
            }
            postponePlay()
        }
    }

    override fun createAdapter(): MusicAlbumListAdapter {
        return MusicAlbumListAdapter(this, getPageName(), "type_normal")
    }

    override fun onBackPressed(): Boolean {
        // keep the loaded list so it can be restored for this music
        val data = MusicAlbumListPram(pager = pager, list = mAdapter.items as ArrayList<PostCard>)
        SpipeData.instance().setMusicAlbumData(musicId, data)
        // Returning false lets the back press carry on to the activity.
        return false
    }

    override fun loadData(pager: Pager, handler: JsonResponseHandler<MusicAlbumResultModel>) {
        // Requests are sent only after onCreate has accepted a model.
        if (musicModel != null) {
            PhotoMovieApi.loadMusicAlbumList(pager, musicId, handler)
        }
    }

    override fun onDataLoaded(pager: Pager, result: MusicAlbumResultModel) {
    }

    override fun isLoadMoreEnabled(): Boolean = true

    override fun onResume() {
        super.onResume()
        onPageResume()
    }

    override fun onPause() {
        super.onPause()
        pauseCalled()
    }

    companion object {
        val extraKey = "music_model"

        @JvmStatic
        fun putMusicModel(bundle: Bundle, musicModel: MusicModel) : Bundle {
            // Writes into the given bundle and returns that same bundle, under the key that
            // onCreate reads.
            bundle.putSerializable(extraKey, musicModel)
            return bundle
        }
    }
}

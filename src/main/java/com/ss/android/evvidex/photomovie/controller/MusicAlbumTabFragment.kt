/*
 * Shows the home list of film posts, paging them from the TC_GET_MUSIC_ALBUM_LIST endpoint and
 * running as the list inside MusicAlbumTabPagerFragment. It sets up the search button and a guide
 * overlay that is shown until the user taps it. It also reacts to events delivered on the main
 * thread. Film upload progress and blog creation update uploadStateView, and a successful creation
 * puts the new card at the top. A post deletion removes the matching card, and a download state of
 * 1 attaches a download view. Resume and pause go on to onPageResume and pauseCalled.
 */
package com.ss.android.evvidex.photomovie.controller

import android.os.Bundle
import android.view.View
import com.bytedance.bdtracker.PhotoMovieApi
import com.bytedance.bdtracker.PostDeleteEvent
import com.ss.android.evvidex.R
import com.ss.android.evvidex.comment.eventbus.FilmVideoDownloadStateEvent
import com.ss.android.evvidex.comment.eventbus.PhotoUpLoadProgressEvent
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.TestingEnvManager
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.eventbus.CreatePicBlogEvent
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import com.ss.android.evvidex.find.controller.SearchActivity
import com.ss.android.evvidex.photomovie.model.MusicAlbumListAdapter
import com.ss.android.evvidex.photomovie.model.MusicAlbumResultModel
import com.ss.android.evvidex.photomovie.view.FilmVideoDownloadStateView
import de.greenrobot.event.EventBus
import platform.android.extension.noDoubleClick
import platform.http.responsehandler.JsonResponseHandler
import platform.util.action.Action0

@PageName("page_film")
class MusicAlbumTabFragment : BaseMusicAlbumListFragment() {

    override fun createAdapter(): MusicAlbumListAdapter {
        // The "type_home" tag separates this adapter from the "type_user" one built by
        // UserWorkFilmListFragment.
        return MusicAlbumListAdapter(this, pageName, "type_home")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        searchIcon().setImageResource(R.drawable.ic_search_in_photo_movie)
        searchIcon().noDoubleClick {
            // Search only opens while the fragment has an activity. overridePendingTransition runs
            // right after startActivity so that it applies to this launch.
            activity?.apply {
                this@MusicAlbumTabFragment.startActivity(SearchActivity.newIntent(this, this@MusicAlbumTabFragment))
                overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)
            }
        }
    }

    override fun loadData(pager: Pager, handler: JsonResponseHandler<MusicAlbumResultModel>) {
        // The pager and handler go to the API unchanged. onDataLoaded below is empty, so this
        // fragment adds no work of its own to the response.
        PhotoMovieApi.loadPostMusicAlbums(Urls.TC_GET_MUSIC_ALBUM_LIST, pager, handler = handler)
    }

    override fun onResume() {
        super.onResume()
        val guideView = guideLayout
        val prefHelper = SharedPrefHelper.getInstance()
        // The guide appears 2 seconds after resume unless the preference flag is already true, or
        // always when isBubbleAlways() is true. Each resume schedules its own delayed show.
        if (TestingEnvManager.isBubbleAlways() || !prefHelper.getBoolean(
                "app_show_music_album_list_guide",
                false
            )
        ) {
            guideView.postDelayed({
                guideLayout.visibility = View.VISIBLE
            }, 2000L)
        }
        // The click listener is set again on every resume. Tapping hides the guide and sets the
        // flag, so later resumes skip the delayed show. apply() writes the preference in the
        // background.
        guideView.setOnClickListener {
            guideLayout.visibility = View.GONE
            with(prefHelper.editor) {
                putBoolean("app_show_music_album_list_guide", true)
                apply()
            }
        }
        onPageResume()
    }

    override fun onPause() {
        super.onPause()
        pauseCalled()
    }

    override fun onDataLoaded(pager: Pager, response: MusicAlbumResultModel) {
    }

    fun onEventMainThread(event: PhotoUpLoadProgressEvent) {
        // Only film uploads reach the upload state view. A null uploadStateView quietly skips the
        // update.
        if (!event.isFilm()) {
            return
        }
        uploadStateView?.setProgressState(this, event)
    }

    fun onEventMainThread(event: CreatePicBlogEvent) {
        if (!event.isFilm) {
            return
        }
        uploadStateView?.setPublishBlogState(event)
        // Only a successful event that carries a postCard changes the list. The card goes in at
        // index 0, the list refreshes fully and scrolls to the top, the empty state is rechecked,
        // and postponePlay runs. A success without a card only updates the state view.
        if (event.isSuccess) {
            if (event.mFeedCard?.postCard != null) {
                mAdapter.items.add(0, event.mFeedCard!!.postCard)
                mAdapter.notifyDataSetChanged()
                recyclerView.scrollToPosition(0)
                updateEmptyState()
                postponePlay()
            }
        }
    }

    fun onEventMainThread(event: PostDeleteEvent) {
        // Removes only the first card whose post_id matches. If nothing matches, the list is left
        // as it is.
        mAdapter.items.find { it.post_id == event.postId }?.let {
            mAdapter.items.remove(it)
            mAdapter.notifyDataSetChanged()
        }
    }

    fun onEventMainThread(event: FilmVideoDownloadStateEvent) {
        activity?.apply {
            // Only state 1 builds a view. The cancel action posts a state 0 event for the same
            // card, and this handler then does nothing with it.
            if (event.state == 1) {
                FilmVideoDownloadStateView(this).apply {
                    setDownloadData(this@MusicAlbumTabFragment, pageName, event.postCard)
                    attachTo(mContentView)
                    cancelClickAction = Action0 {
                        EventBus.getDefault().post(
                            FilmVideoDownloadStateEvent(
                                0,
                                event.postCard
                            )
                        )
                    }
                }
            }
        }
    }

    override fun isInPagerMode(): Boolean {
        // Always true here, unlike UserWorkFilmListFragment, which reads the value from its
        // arguments.
        return true
    }

    companion object {
        @JvmStatic
        fun createArguments(pageRefer: PageRefer): Bundle {
            return pageRefer.newBundle()
        }
    }

}

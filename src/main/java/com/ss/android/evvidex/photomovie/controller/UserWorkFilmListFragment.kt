/*
 * Shows a user's film posts from a list handed in when the fragment is created, with no network
 * loading and no pull-to-refresh. The starting position and the pager-mode flag come from the
 * arguments or from saved state. onSaveInstanceState writes them back under the same keys. An edit
 * event updates the matching card in place and finishes the host activity. Because loadData and
 * onDataLoaded are empty, the fallback to super.firstLoad requests nothing from this class.
 */
package com.ss.android.evvidex.photomovie.controller

import android.os.Bundle
import android.view.View
import com.bytedance.bdtracker.PostEditEvent
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.photomovie.model.MusicAlbumListAdapter
import com.ss.android.evvidex.photomovie.model.MusicAlbumResultModel
import com.ss.android.evvidex.photomovie.view.MusicAlbumViewHolder
import platform.http.responsehandler.JsonResponseHandler

@PageName("user_page_film")
class UserWorkFilmListFragment : BaseMusicAlbumListFragment() {

    /**
     * Read from "is_in_pager_adapter" in onCreate and returned by isInPagerMode. Defaults to
     * false.
     */
    private var inPagerAdapter: Boolean = false

    override fun isInPagerMode(): Boolean {
        return inPagerAdapter
    }

    override fun createAdapter(): MusicAlbumListAdapter {
        return MusicAlbumListAdapter(this, pageName, "type_user")
    }

    /**
     * Held in memory only and not written in onSaveInstanceState. After recreation it is null, so
     * firstLoad falls back to super.firstLoad.
     */
    private var postCards: ArrayList<PostCard>? = null

    fun setPostCards(postCards: ArrayList<PostCard>?) {
        this.postCards = postCards
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes priority over the original arguments, and both use the keys from
        // createArguments. With neither present, the activity finishes and the fields keep their
        // defaults.
        val arguments = savedInstanceState ?: arguments
        if (arguments == null) {
            activity?.apply {
                finish()
            }
            return
        }
        inPagerAdapter =
            arguments.getBoolean(
                "is_in_pager_adapter",
                false
            )
        // getInt gives 0 when "position" is absent, so the list then starts at the top.
        pageIndex = arguments.getInt("position")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putAll(createArguments(mReferer, inPagerAdapter, pageIndex))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh is turned off, and firstLoad is called directly instead of waiting for a
        // refresh.
        freshLayout.isEnabled = false
        firstLoad()
    }

    override fun firstLoad() {
        if (!postCards.isNullOrEmpty()) {
            // The adapter takes the caller's list object itself. Example: with 5 cards and
            // pageIndex 3 the list scrolls to index 3. With pageIndex 7 it does not scroll and
            // stays at the top.
            mAdapter.items = postCards as ArrayList<PostCard>
            mAdapter.notifyDataSetChanged()
            if (pageIndex < mAdapter.items.size) {
                recyclerView.scrollToPosition(pageIndex)
            }
            postponePlay()
        } else {
            super.firstLoad()
        }
    }

    override fun onListVisibleChanged(visible: Boolean) {
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun showShareDialog(holder: MusicAlbumViewHolder) {
        mDialogFactory.showFilmShareDialog(shareDialogListener, holder.item)
    }

    fun onEventMainThread(event: PostEditEvent) {
        // Only the first card with the same post_id is updated, field by field, so the card object
        // in the list stays the same. Setting items to itself passes through the adapter's items
        // setter. Then the activity finishes. If no card matches, nothing happens.
        event.postCard?.let { editCard ->
            val index = mAdapter.items.indexOfFirst { editCard.post_id == it.post_id }
            if (index != -1) {
                val postCard = mAdapter.items[index]
                postCard.apply {
                    title = editCard.title
                    content = editCard.content
                    tags = editCard.tags
                    excerpt = editCard.excerpt
                    image_count = editCard.image_count
                    images = editCard.images
                    mItemList = editCard.mItemList
                    musicModel = editCard.musicModel
                }
                mAdapter.items = mAdapter.items
                activity?.apply {
                    finish()
                }
                return
            }
        }
    }

    override fun onResume() {
        super.onResume()
        onPageResume()
    }

    override fun onPause() {
        super.onPause()
        pauseCalled()
    }

    override fun onDataLoaded(pager: Pager, response: MusicAlbumResultModel) {
    }

    override fun loadData(pager: Pager, handler: JsonResponseHandler<MusicAlbumResultModel>) {
    }

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle, postCardList: ArrayList<PostCard>): UserWorkFilmListFragment {
            // The given bundle is copied into a new arguments Bundle. The cards are handed over
            // directly, not through the bundle.
            val fragment = UserWorkFilmListFragment()
            val args = Bundle()
            args.putAll(bundle)
            fragment.setPostCards(postCardList)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun createArguments(referer: String, isInPagerAdapter: Boolean, currentPosition: Int): Bundle {
            // These keys must match the ones onCreate reads back.
            val arguments = Bundle()
            arguments.putString("referer", referer)
            arguments.putBoolean("is_in_pager_adapter", isInPagerAdapter)
            arguments.putInt("position", currentPosition)
            return arguments
        }
    }

}

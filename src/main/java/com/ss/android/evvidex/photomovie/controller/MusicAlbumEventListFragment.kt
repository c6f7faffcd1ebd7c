/*
 * Shows a paged list of post cards that carry music for one event, fed by a loader class passed in
 * through the arguments. onCreate reads the event id, name, page, position, cursor and loader
 * class from saved state or arguments, and buildArguments writes those same keys, so
 * onSaveInstanceState and onCreate round-trip them. firstLoad shows a list handed in through
 * postCards and scrolls to the stored position; if that list is null or empty it falls back to the
 * base load. loadData asks the loader for the next page with the cursor, and only one request runs
 * at a time because the adapter's isLoadMoreRequested flag guards it. Each reply is filtered,
 * appended to both postCards and the adapter, and the page number moves on.
 */
package com.ss.android.evvidex.photomovie.controller

import android.os.Bundle
import android.view.View
import com.bytedance.bdtracker.PostCardLoader
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.photomovie.model.MusicAlbumListAdapter
import com.ss.android.evvidex.photomovie.model.MusicAlbumResultModel
import platform.android.util.ToastUtils
import platform.http.responsehandler.JsonResponseHandler
import platform.util.action.Action0
import platform.util.action.Action1

@PageName("action_music_feed")
class MusicAlbumEventListFragment : BaseMusicAlbumListFragment() {

    private var eventId: String? = null
    private var eventName: String? = null
    /**
     * Cursor passed to the loader on every request; while it is null, loadData requests nothing.
     */
    private var cursor: Bundle? = null
    /**
     * Next page to request, incremented only after a successful reply, so 1 becomes 2 once the
     * first page arrives and a failed request retries the same page.
     */
    var page = 1
    /**
     * Loader class kept as a Class so onSaveInstanceState can write it back under the "pager" key.
     */
    private var pagerClass: Class<*>? = null
    private var loader: PostCardLoader? = null
    /**
     * List shared with the hosting pager fragment; when it is non-empty it seeds the adapter in
     * firstLoad, and each loaded page is appended to it.
     */
    var postCards : ArrayList<PostCard>? = null

    override fun loadData(loadMore: Boolean) {
        // A request is already in flight; both the success and the failure callback clear this
        // flag.
        if(mAdapter.isLoadMoreRequested) return
        val cursorBundle = cursor ?: return
        val postLoader = loader ?: return
        mAdapter.isLoadMoreRequested = true
        postLoader.loadPostCards(cursorBundle, page, this, object : Action1<List<PostCard>> {

            override fun action(list: List<PostCard>) {
                mAdapter.isLoadMoreRequested = false
                page++
                // only non-text cards that carry music are shown
                val filterList = list.filter { it.getType() != "text" && it.musicModel != null }
                // A page that is empty after filtering leaves the list unchanged, but page has
                // still been advanced.
                if(!filterList.isEmpty()) {
                    postCards?.addAll(filterList)
                    mAdapter.items.addAll(filterList)
                    mAdapter.notifyDataSetChanged()
                }
            }
        }, object : Action0 {

            override fun action() {
                mAdapter.isLoadMoreRequested = false
                ToastUtils.show("加载失败...")
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over arguments; both use the keys written by buildArguments.
        val bundle = savedInstanceState ?: arguments
        if (bundle == null) {
            activity?.finish()
            return
        }
        eventId = bundle.getString("event_id")
        eventName = bundle.getString("event_name")
        // getInt yields 0 for a missing key, so a bundle without "page" starts from page 0.
        page = bundle.getInt("page")
        pageIndex = bundle.getInt("position")
        cursor = bundle.getBundle("cursor")
        // The class is built with its no-arg constructor; if the result is not a PostCardLoader,
        // loader stays null and loadData never sends a request.
        pagerClass = bundle.getSerializable("pager") as Class<*>?
        loader = pagerClass?.newInstance() as? PostCardLoader
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putAll(buildArguments(mReferer, eventId, eventName, cursor, pagerClass, page, pageIndex))
    }

    override fun createAdapter(): MusicAlbumListAdapter {
        return MusicAlbumListAdapter(this, getPageName(), "type_normal")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh is turned off, so new items arrive only through load-more.
        freshLayout.setEnabled(false)
        firstLoad()
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Left empty; this fragment's requests go through the loader in loadData(loadMore) instead.
     */
    override fun loadData(pager: Pager, handler: JsonResponseHandler<MusicAlbumResultModel>) {

    }

    override fun onDataLoaded(pager: Pager, result: MusicAlbumResultModel) {

    }

    override fun isLoadMoreEnabled(): Boolean = true

    override fun firstLoad() {
        val list = postCards
        if (list == null || list.isEmpty()) {
            super.firstLoad()
            return
        } else {
            mAdapter.setItems(list)
            mAdapter.notifyDataSetChanged()
            // Scroll only to an index that exists: a pageIndex of 5 with 3 items skips the scroll.
            if (pageIndex < mAdapter.items.size) {
                recyclerView.scrollToPosition(pageIndex)
            }
            postponePlay()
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

    companion object {
        @JvmStatic
        fun buildArguments(referer: String, eventId: String?, eventName: String?, cursor: Bundle?, pager: Class<*>?, page: Int,
                           position: Int): Bundle {
            return Bundle().apply {
                // A null or empty id or name is left out, so reading it back yields null.
                if (eventId != null && eventId.isNotEmpty()) {
                    putString("event_id", eventId)
                }
                if (eventName != null && eventName.isNotEmpty()) {
                    putString("event_name", eventName)
                }
                putString("referer", referer)
                putInt("page", page)
                putBundle("cursor",cursor)
                // The loader class is stored only when present, so onCreate then finds no loader
                // and no request is made.
                if (pager != null) {
                    putSerializable("pager", pager)
                }
                putInt("position", position)
            }
        }
    }
}

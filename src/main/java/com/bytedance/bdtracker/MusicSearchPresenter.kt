/*
 * Drives paged music search results in a RecyclerView: search sends a query through SearchApi with
 * a Pager and a page size of 10, and the response handler either replaces or appends adapter data
 * depending on refresh. The adapter's load-more hook and the load-state view's reload both run
 * search again with the last query, so lastSearchContent and isLoading are the state shared
 * between typing, paging and responses. Item and child clicks go to the MusicItemActionListener
 * and then mark at most one row as selected.
 */
package com.bytedance.bdtracker

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.kedian.wei.R
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.base.recycler.TcLoadMoreView
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.view.loading.LoadStateManager
import com.ss.android.evvidex.publish.model.MusicModelAdapter
import com.ss.android.evvidex.publish.model.SearchMusicResultModel

import okhttp3.Call

import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.IResult

class MusicSearchPresenter(val mPageLifecycle: PageLifecycle, val mSearchFl: FrameLayout, private val mResultRecyclerView: RecyclerView, val mSelectMusicResultClickListener : MusicItemActionListener)  {

    private var searchCall: Call? = null

    private val mAdapter = MusicModelAdapter(mPageLifecycle, R.layout.item_select_music)
    private var pager = Pager()
    private var lastSearchContent: String? = null
    private var isLoading: Boolean = false
    private val loadStateManager: LoadStateManager


    init {
        mAdapter.setLoadMoreView(TcLoadMoreView())
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                if (mAdapter.data.size > 0) {
                    // Pages further only when rows exist; with no stored query the elvis returns
                    // from the listener after loadMoreComplete, so the footer is released.
                    search(false, lastSearchContent ?: return mAdapter.loadMoreComplete(), { false })
                }
            }
        }, mResultRecyclerView)

        val loadStateView =
            LayoutInflater.from(mResultRecyclerView.context).inflate(R.layout.load_state_view, mResultRecyclerView, false)
        loadStateManager = object : LoadStateManager(loadStateView) {
            override fun reLoad() {
                // Reloading from the load-state view restarts from the first page with the last
                // query; without one it only ends the load-more state.
                search(true, lastSearchContent ?: return mAdapter.loadMoreComplete(), { false })
            }
        }
        mAdapter.setEmptyView(loadStateView)
        // The play button asks the listener to play this track and marks it selected only if the
        // listener returns the same model; the select button hands it on without touching
        // selection.
        mAdapter.setOnItemChildClickListener{ baseAdapter, view, position ->
            val musicModel = mAdapter.getItem(position)
            musicModel?.apply {
                if(view?.id == R.id.tv_play_music) {
                    val selectedMusicModel = mSelectMusicResultClickListener.playMusic(this)
                    updateSelection(selectedMusicModel, musicModel)
                }
                else if(view?.id == R.id.tv_select_music) {
                    mSelectMusicResultClickListener.selectMusic(this)
                }
            }

        }
        mAdapter.setOnItemClickListener{ baseAdapter, view, position ->
            val musicModel = baseAdapter.getItem(position)  as? MusicModel
            musicModel?.apply {
                val selectedMusicModel = mSelectMusicResultClickListener.playMusic(this)
                updateSelection(selectedMusicModel, musicModel)
            }
        }

    }

    /**
     * Clears every row's flag, then sets it on the clicked model only when it equals the model the
     * listener reports, and redraws the whole list.
     */
    private fun updateSelection(selectedMusicModel: MusicModel, musicModel: MusicModel) {
        mAdapter.data.forEach {
            it.selected = false
        }
        if(selectedMusicModel == musicModel) {
            musicModel.selected = true
        }
        mAdapter.notifyDataSetChanged()
    }


    interface  MusicItemActionListener {
        fun playMusic(music: MusicModel):MusicModel
        fun selectMusic(music: MusicModel)
    }

    fun search(refresh: Boolean, searchContent: String, searchResultCallBack: () -> Boolean) {
        if (searchContent.isEmpty()) {
            return
        }
        // A repeat of the last query is dropped while a request is in flight, so load-more cannot
        // send the same page twice.
        if (lastSearchContent == searchContent) {
            if (isLoading) {
                return
            }
        } else {
            // A different query clears old results at once, even when refresh is false.
            mAdapter.setNewData(null)
        }

        if (refresh) {
            searchCall?.cancel()
            // Re-attaches the adapter, which cancelSearch removes.
            mResultRecyclerView.adapter = mAdapter
            pager = Pager()
        }

        lastSearchContent = searchContent
        isLoading = true

        // The full loading view appears only for a first page over an empty list, so refreshing
        // over existing rows keeps them visible.
        if (refresh && mAdapter.data.size == 0) {
            loadStateManager.showLoading()
        }
        SearchApi.searchMusics(searchContent, pager, 10, object : JsonResponseHandler<SearchMusicResultModel>() {
            override fun success(data: SearchMusicResultModel) {
                onSearchResult(data)
            }

            override fun lifecycle(): PageLifecycle? {
                return mPageLifecycle
            }

            private fun onSearchResult(data: SearchMusicResultModel) {
                // Drops responses that arrive after the search panel was hidden or the query
                // changed; searchContent is the query captured when this request was sent.
                if (mSearchFl.visibility != View.VISIBLE || searchContent != lastSearchContent) {
                    return
                }

                if (data.musicList.size > 0) {
                    if (refresh) {
                        mAdapter.setNewData(data.musicList)
                    } else {
                        mAdapter.addData(data.musicList)
                    }
                    // The pager advances only after a page that brought items.
                    pager.next(0)
                    if (!data.more) {
                        mAdapter.loadMoreEnd()
                    } else {
                        mAdapter.loadMoreComplete()
                    }
                } else if (mAdapter.data.size > 0) {
                    mAdapter.loadMoreEnd()
                } else {
                    mAdapter.loadMoreComplete()
                }
            }

            override fun end(result: IResult) {
                super.end(result)
                // isLoading and the loading view are reset before the stale check, so a response
                // for an old query still lets the next search through.
                isLoading = false
                loadStateManager.loadingFinished()
                if (mSearchFl.visibility != View.VISIBLE || searchContent != lastSearchContent) {
                    return
                }
                // A non-zero result type counts as failure and marks the load-more footer as
                // failed.
                if (result.type() != 0) {
                    mAdapter.loadMoreFail()
                }
                // The callback's Boolean result is not used here.
                searchResultCallBack.invoke()
                BaseFragment.handleListResult(mAdapter, result, loadStateManager)
            }
        })
    }

    /**
     * Detaches the adapter and empties its data; lastSearchContent and isLoading are left
     * unchanged.
     */
    fun cancelSearch() {
        searchCall?.cancel()
        searchCall = null
        mResultRecyclerView.adapter = null
        mAdapter.setNewData(null)
    }
}

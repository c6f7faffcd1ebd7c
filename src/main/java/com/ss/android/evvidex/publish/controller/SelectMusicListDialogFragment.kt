/*
 * Shows a full-screen dialog that lists hot music page by page, with a search mode layered over
 * it, and reports the user's choices to a MusicSelectListener. The list is filled by loadHotMusic,
 * which runs on first view creation, on pull-to-refresh, on reload and on the adapter's load-more
 * callback; it tracks the page in pager and uses isLoading to block overlapping requests. Taps on
 * list rows go through applySelectedMusic, which updates selectedMusic and notifies the listener.
 * Search text is handed to MusicSearchPresenter, whose play and use callbacks reach the same
 * listener, and dismissing the dialog reports the last selectedMusic.
 */
package com.ss.android.evvidex.publish.controller

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.bdtracker.MusicSearchPresenter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.recycler.TcLoadMoreView
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.common.music.MediaPlayerController
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.publish.model.HotMusicResultModel
import com.ss.android.evvidex.publish.model.MusicModelAdapter
import com.ss.android.evvidex.publish.view.MusicModelViewHolder
import java.util.Random
import platform.android.extension.noDoubleClick
import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import rx.functions.Action1

/**
 * 选择音乐列表弹窗
 */
@PageName("dialog_select_music_list")
class SelectMusicListDialogFragment : BaseDialogFragment() {
    /**
     * 音乐选中的回调
     */
    interface MusicSelectListener : BaseDialogFragment.BaseDialogListener {
        /**
         * Called whenever a track becomes current: from applySelectedMusic, from search result
         * play taps, with the no-music model when search mode opens, and with selectedMusic (or
         * the no-music model) when search is cancelled.
         */
        fun onMusicSelected(musicModel: MusicModel)

        /**
         * Called from the use button in either the hot list or the search results, and the dialog
         * then dismisses itself.
         */
        fun onMusicUsed(musicModel: MusicModel)

        /**
         * Called when play is tapped on a list item whose isTccMusic() is true, after it has been
         * selected; the dialog then closes.
         */
        fun onTccMusicPlayed(musicModel: MusicModel)

        /**
         * Called from onDismiss with selectedMusic, which holds whatever model was current at that
         * moment.
         */
        fun onDismissWithMusic(dialog: DialogInterface?, musicModel: MusicModel?)

    }

    /**
     * Stays null unless the received listener implements MusicSelectListener, so every callback
     * here is a safe-call no-op for other listener types.
     */
    private var listener: SelectMusicListDialogFragment.MusicSelectListener? = null

    /**
     * Set from the arguments in onCreate and replaced on each selection; when created through
     * newInstance it starts as the passed model or the no-music model.
     */
    private var selectedMusic: MusicModel? = null

    //region init ui
    private lateinit var refreshLayout: SwipeRefreshLayout

    private lateinit var recyclerView: RecyclerView

    private lateinit var loadView: View

    private lateinit var adapter: MusicModelAdapter

    private lateinit var cancelImage: ImageView

    private lateinit var searchContent: EditText

    private lateinit var searchActionText: TextView

    private lateinit var searchResultContainer: FrameLayout

    private lateinit var searchResultRecyclerView: RecyclerView

    private lateinit var selectMusicResultContainer: MusicSearchPresenter

    //endregion

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.dialog_select_music, container, false)

    /**
     * Re-applies a preselected track with a nonzero musicId so the new listener hears about it at
     * once. applySelectedMusic calls adapter.notifyDataSetChanged, so this path needs
     * onViewCreated to have assigned adapter first.
     */
    override fun onReceiveDialogListener(listener: BaseDialogFragment.BaseDialogListener?) {
        super.onReceiveDialogListener(listener)
        if (listener is SelectMusicListDialogFragment.MusicSelectListener) {
            this.listener = listener
        }
        selectedMusic?.let {
            if (it.musicId != 0) {
                applySelectedMusic(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the full-screen dialog theme before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
        arguments?.let {
            // The key must match the one newInstance writes; a value that is not a MusicModel is
            // ignored.
            it.getSerializable("current_play_music_model")?.run {
                if (this is MusicModel) {
                    selectedMusic = this
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        view?.let {
            // Runs the base class's show animation on the root view each time the fragment starts.
            tryShowAnim(it, true, null)
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun reload() {
        super.reload()
        // A reload always restarts from the first page.
        loadHotMusic(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout = view.findViewById(R.id.srl)
        refreshLayout.run {
            // Sets the spinner's start and end offsets in pixels, as SwipeRefreshLayout takes
            // them.
            setProgressViewOffset(false, 0, 300)
            setColorSchemeResources(R.color.theme_1)
            setOnRefreshListener {
                loadHotMusic(true)
            }
        }
        recyclerView = view.findViewById(R.id.rv)
        adapter = MusicModelAdapter(this, R.layout.item_select_music).apply {
            setLoadMoreView(TcLoadMoreView())
            setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
                // Paging is skipped while the list is empty, so only the refresh path loads the
                // first page.
                if (adapter.data.size != 0) {
                    loadHotMusic(false)
                }
            }, this@SelectMusicListDialogFragment.recyclerView)
        }

        // Inflated with the RecyclerView as parent only for layout params, without attaching it.
        // The same view then serves as the base load-state view and as the adapter's empty view.
        loadView = LayoutInflater.from(view.context).inflate(R.layout.load_state_view, recyclerView as ViewGroup, false)
        setLoadView(loadView)

        adapter.setEmptyView(loadView)
        setupRecyclerView(recyclerView, adapter)
        loadHotMusic(true)
        // The loading state shows until the request's end() switches it to content, no-connect or
        // no-content.
        mLoadStateManager?.showLoading()
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position)
            item?.run {
                when {
                    // Play selects the item. A TCC track is also reported and closes the dialog,
                    // while other tracks keep the dialog open.
                    view?.id == R.id.tv_play_music -> {
                        if (item is MusicModel) {
                            applySelectedMusic(item)
                            LogFacade.clickMusicSelect("music_list", "select", item.musicId)
                            if (item.isTccMusic()) {
                                listener?.onTccMusicPlayed(item);
                                dismissAllowingStateLoss()
                            }
                        }
                    }
                    // Use hands the item to the listener and closes the dialog without changing
                    // selectedMusic.
                    view?.id == R.id.tv_select_music -> {
                        if (item is MusicModel) {
                            listener?.onMusicUsed(item)
                            LogFacade.clickMusicSelect("music_list", "use", item.musicId)
                            dismissAllowingStateLoss()
                        }
                    }
                }
            }
        }

        // Tapping the row itself only selects it, like play without the TCC branch.
        adapter.setOnItemClickListener { adapter, view, position ->
            (adapter.getItem(position) as? MusicModel)?.run {
                applySelectedMusic(this)
            }
        }

        cancelImage = view.findViewById<ImageView>(R.id.iv_cancel).apply {
            noDoubleClick(Action1 {
                this@SelectMusicListDialogFragment.dismissAllowingStateLoss()
            })
        }


        searchContent = view.findViewById(R.id.et_search_music_content)
        searchActionText = view.findViewById(R.id.tv_search_music_action)
        searchResultContainer = view.findViewById(R.id.fl_search_music_container)
        searchResultRecyclerView = view.findViewById(R.id.search_music_rv)

        searchContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The action label reads search while there is text and cancel while the box is
                // empty.
                if (s != null && s.isNotEmpty()) {
                    searchActionText.text = searchText
                } else {
                    searchActionText.text = cancelSearchText
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The first touch while the action label is hidden opens search mode. It shows the result
        // container, sets the cancel label, reports the no-music model and returns true, which
        // consumes that touch. Later touches return false and reach the EditText normally.
        searchContent.setOnTouchListener { v, event ->
            if (searchActionText.visibility != View.VISIBLE) {
                searchResultContainer.visibility = View.VISIBLE
                searchActionText.visibility = View.VISIBLE
                searchActionText.text = cancelSearchText
                listener?.onMusicSelected(MusicModel.makeNoMusicModel())
                true
            } else {
                false
            }
        }
        // The keyboard's search action runs the same search as tapping the search label.
        searchContent.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                startSearch()
                true
            } else {
                false
            }
        }

        // Search results reuse the listener. Play reports onMusicSelected without touching
        // selectedMusic, and use reports onMusicUsed and closes.
        selectMusicResultContainer = MusicSearchPresenter(this, searchResultContainer, searchResultRecyclerView, object : MusicSearchPresenter.MusicItemActionListener {
            override fun playMusic(musicModel: MusicModel): MusicModel {
                LogFacade.clickMusicSelect("music_result", "select", musicModel.musicId)
                listener?.onMusicSelected(musicModel)
                return musicModel
            }

            override fun selectMusic(musicModel: MusicModel) {
                listener?.onMusicUsed(musicModel)
                LogFacade.clickMusicSelect("music_result", "use", musicModel.musicId)
                dismissAllowingStateLoss();
            }
        })

        searchActionText.noDoubleClick(Action1 {
            // Dispatches on the label's current string, which must equal one of the two resource
            // strings below.
            when (searchActionText.text.toString()) {
                searchText -> {
                    startSearch()
                }

                cancelSearchText -> {
                    // Cancel leaves search mode: it hides the label and results, clears the query
                    // and hides the keyboard. The listener gets the list's selectedMusic back, or
                    // the no-music model if there is none.
                    searchActionText.visibility = View.GONE
                    searchResultContainer.visibility = View.GONE
                    searchContent.setText("")
                    this@SelectMusicListDialogFragment.hidKeyBoard(searchContent)
                    selectMusicResultContainer.cancelSearch()
                    listener?.run {
                        onMusicSelected(this@SelectMusicListDialogFragment.selectedMusic ?: MusicModel.makeNoMusicModel())
                    }
                    LogFacade.clickMusicSearch("close")
                }
            }
        })

    }

    /**
     * Property initializers that run when the fragment is constructed, so both labels exist before
     * onViewCreated reads them.
     */
    private val cancelSearchText = EvviDexApplication.instance().resources.getString(R.string.cancel_search_music)
    private val searchText = EvviDexApplication.instance().resources.getString(R.string.search_music)

    private fun startSearch() {
        LogFacade.clickMusicSearch("search")
        // The label switches to cancel so a second tap closes the search instead of repeating it.
        searchActionText.text = cancelSearchText

        // Passes the current query and a callback that hides the keyboard and returns true.
        selectMusicResultContainer.search(true, searchContent.text.toString(), {
            this@SelectMusicListDialogFragment.hidKeyBoard(searchContent)
            true
        })
    }

    private fun applySelectedMusic(musicModel: MusicModel) {
        // Does nothing only when the model equals selectedMusic and the player is playing. Tapping
        // the playing track again is ignored, while tapping it when paused selects and reports it
        // again.
        if (this@SelectMusicListDialogFragment.selectedMusic != musicModel || !MediaPlayerController.instance.isPlaying) {
            // Uses an identity check, so an equal but distinct old instance is still unmarked
            // before the new one is marked.
            if (this@SelectMusicListDialogFragment.selectedMusic !== musicModel) {
                this@SelectMusicListDialogFragment.selectedMusic?.run {
                    setSelected(false)
                }
            }
            this@SelectMusicListDialogFragment.selectedMusic = musicModel
            musicModel.setSelected(true)
            // Redraws the whole list so both the old and the new row show their selected state.
            adapter.notifyDataSetChanged()
            listener?.onMusicSelected(musicModel)
        }
    }

    override fun onResume() {
        // Restarts the selected row's play animation on the view holder the model reports as
        // current.
        startPlayAnimation(true)
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        stopPlayAnimation(true)
    }


    override fun onDestroyView() {
        // Stops without animation because the views are being torn down.
        stopPlayAnimation(false)
        super.onDestroyView()
    }

    private fun stopPlayAnimation(animate: Boolean) {
        selectedMusic?.let {
            val holder = it.getCurrentPlayViewHolder()
            if (holder is MusicModelViewHolder) {
                holder.stopAnimate(animate)
            }
        }
    }

    private fun startPlayAnimation(animate: Boolean) {
        selectedMusic?.let {
            val holder = it.getCurrentPlayViewHolder()
            if (holder is MusicModelViewHolder) {
                holder.startAnimate(animate)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        listener?.onDismissWithMusic(dialog, selectedMusic)
    }

    private fun setupRecyclerView(recyclerView: RecyclerView, adapter: MusicModelAdapter) {
        // Disables nested scrolling so the list scrolls by itself and not through a parent.
        recyclerView.isNestedScrollingEnabled = false
        val layoutManager = LinearLayoutManager(recyclerView.context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    private var pager = Pager()
    private var isLoading = false
    /**
     * Loads one page of hot music. A refresh asks with a fresh Pager, and load-more asks with the
     * running pager.
     */
    private fun loadHotMusic(isRefresh: Boolean) {
        // 正在load more或者加载下一页时，不加载更多
        if (isLoading) {
            // A refresh or load-more that arrives during an in-flight request is dropped. That
            // request's end() still stops the refresh spinner.
            return
        }
        val requestPager = if (isRefresh) Pager.newPager else pager
        val params: MutableMap<String, String> = HashMap()
        // Writes the paging parameters into the query, with a page size of 10.
        requestPager.addToMap(params)
        params["count"] = "10"
        HttpAgent.get(Urls.TC_HOT_MUSIC, params, object : JsonResponseHandler<HotMusicResultModel>() {
            override fun success(data: HotMusicResultModel) {
                handleResult(data)
            }

            // Passes this fragment as the request's PageLifecycle.
            override fun lifecycle(): PageLifecycle? = this@SelectMusicListDialogFragment

            override fun begin() {
                isLoading = true
            }

            fun handleResult(resultModel: HotMusicResultModel) {
                if (isRefresh) {
                    // The running pager moves only on success, so a failed load-more retries the
                    // same page.
                    pager.reset(0)
                } else {
                    pager.next(0)
                }
                if (resultModel.list.size > 0) {

                    // Swaps in the fetched instance that equals the current selection and marks
                    // it, so later identity checks and view holder lookups use the displayed
                    // object.
                    if (selectedMusic?.musicId ?: 0 > 0) {
                        resultModel.list.firstOrNull { it == selectedMusic }?.let {
                            selectedMusic = it
                            it.setSelected(true)
                        }
                    }

                    resultModel.list.forEach {
                        // Gives each item a random color index from 0 up to, but not including,
                        // getColorResSize().
                        it.colorResIndex = Random().nextInt(MusicModel.getColorResSize());
                        it.isHot = true;
                    }

                    if (isRefresh) {
                        // A refresh replaces the data and load-more appends it.
                        adapter.setNewData(resultModel.list)
                    } else {
                        adapter.addData(resultModel.list)
                    }
                    adapter.loadMoreComplete()
                } else {
                    // An empty page tells the adapter there is no more to load. A refresh that
                    // returns empty leaves the earlier data in place.
                    adapter.loadMoreEnd()
                }
            }

            override fun failed(r: FailedResult) {
                // Lets the adapter show its retry footer before the base failure handling runs.
                adapter.loadMoreFail()
                super.failed(r)
            }

            override fun end(r: IResult) {
                super.end(r)
                // Runs after success or failure, so isLoading is always cleared and new requests
                // can start.
                isLoading = false
                refreshLayout.isRefreshing = false
                // The load-state view shows only when the list has no data. Otherwise it is
                // dismissed.
                if (adapter.data.size <= 0) {
                    // result type 2 is shown as a missing network connection
                    if (r.type() == 2) {
                        mLoadStateManager?.showNoConnect()
                    } else {
                        mLoadStateManager?.showNoContent()
                    }
                } else {
                    mLoadStateManager?.loadingFinished()
                }
            }
        })
    }

    companion object {

        @JvmStatic
        fun newInstance(cancelable: Boolean, currentPlayMusic: MusicModel?): SelectMusicListDialogFragment {
            val selectMusicListDialogFragment = SelectMusicListDialogFragment()
            val args = Bundle()
            // Stores the cancelable flag through the base helper. The current music goes under the
            // key onCreate reads, with the no-music model when none is given.
            putCancelableParam(args, cancelable)
            args.putSerializable(
                    "current_play_music_model",
                    currentPlayMusic ?: MusicModel.makeNoMusicModel()
            )
            selectMusicListDialogFragment.arguments = args
            return selectMusicListDialogFragment
        }
    }
}

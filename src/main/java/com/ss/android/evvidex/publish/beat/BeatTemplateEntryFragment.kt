/*
 * Shows beat templates in two synced views, a horizontal picker list and a view pager of looping
 * video previews, and plays each template's music on a second player. loadTemplates fetches
 * templates on an IO coroutine, converts them to BeatTemplateModel and fills both adapters on the
 * main thread, so a list index and a pager index name the same template. selectTemplate is the
 * single path that applies a choice: it stores the template in viewModel.photoParam.beatTemplate
 * and calls updatePlayers, which prepares the preview and music players. Music chosen in the
 * picker dialog goes through selectMusic, which finds or inserts the matching template before
 * selecting it. The players pause and resume with the fragment, are released in onDestroy, and the
 * coroutine scope is cancelled there.
 */
package com.ss.android.evvidex.publish.beat

import android.content.DialogInterface
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bytedance.bdtracker.MediaCacheHolder
import com.bytedance.bdtracker.PhotoSelectionState
import com.bytedance.bdtracker.PlayStateListener
import com.bytedance.common.utility.NetworkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.applog.PublishLogHelper
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.lorriren.home.GapItemDecoration
import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate
import com.ss.android.evvidex.photomovie.error.ErrorCodeException
import com.ss.android.evvidex.publish.controller.SelectMusicListDialogFragment
import com.ss.android.ugc.effectmanager.effect.model.Effect

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import platform.android.extension.noDoubleClick
import platform.android.util.ToastUtils

import rx.functions.Action1

/**
 * Coroutines launched here belong to MainScope, so the cancel() in onDestroy stops any template or
 * effect load still running.
 */
class BeatTemplateEntryFragment : BaseFragment(), SelectMusicListDialogFragment.MusicSelectListener, CoroutineScope by MainScope() {

    private lateinit var musicSpaceView: Space
    private lateinit var musicNameView: TextView
    private lateinit var titleView: TextView
    private lateinit var templateListView: RecyclerView
    private lateinit var videoPagerView: ViewPager

    private lateinit var progressView: ProgressBar
    private lateinit var photoCountView: TextView

    /**
     * Null until setupTemplateList first runs; the null check there keeps the footer from being
     * added twice.
     */
    private var footerView: View? = null

    /**
     * Both adapters are lazy and must hold lists in the same order, because selectTemplate reads
     * templateListAdapter.data with an index that also drives the pager.
     */
    private val templateListAdapter by lazy {
        BeatTemplateListAdapter().apply {
            pageLifecycle = this@BeatTemplateEntryFragment
        }
    }
    private val videoPagerAdapter by lazy {
        BeatTemplateEntryPagerAdapter(this@BeatTemplateEntryFragment)
    }

    private val viewModel by lazy {
        PhotoSelectionState()
    }

    /**
     * Two separate players let a template's music track replace the preview's own sound;
     * updatePlayers mutes this one whenever a music URL exists.
     */
    private val moviePlayer by lazy {
        ExoPlayerFactory.newSimpleInstance(EvviDexApplication.instance().applicationContext, DefaultTrackSelector())
    }
    private val musicPlayer by lazy {
        ExoPlayerFactory.newSimpleInstance(EvviDexApplication.instance().applicationContext, DefaultTrackSelector())
    }

    /**
     * Both players read through this factory in preparePlayer, so preview videos and music tracks
     * share the cache from MediaCacheHolder.
     */
    private val exoCacheFactory by lazy {
        CacheDataSourceFactory(simpleCache, DefaultDataSourceFactory(EvviDexApplication.instance(), Util.getUserAgent(context, "evvidex")))
    }
    private val simpleCache by lazy {
        MediaCacheHolder.simpleCache
    }

    /**
     * needsReload is set when a load fails with error code 10011, and onResume then retries once
     * the network is up; forceUpdate makes the next selectTemplate apply a template even if it is
     * already selected, and that call resets it.
     */
    private var needsReload = false
    private var forceUpdate = false

    companion object {
        /**
         * Arguments are attached only for a non-null bundle; parseArguments then reads
         * "photo_selected_pram" from them.
         */
        fun newInstance(bundle: Bundle?): BeatTemplateEntryFragment {
            val fragment = BeatTemplateEntryFragment()
            if (bundle != null) {
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    override fun parseArguments(arguments: Bundle?) {
        super.parseArguments(arguments)
        arguments?.let {
            // The safe cast leaves photoParam null when the entry is missing or has another type;
            // most later steps then do nothing, because they go through photoParam?.
            viewModel.photoParam = it.getSerializable("photo_selected_pram") as? PhotoSelectedPram
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_beat_template_entry
    }

    override fun initializeView(view: View, savedInstanceState: Bundle?) {
        super.initializeView(view, savedInstanceState)

        musicSpaceView = view.findViewById(R.id.beat_template_s_hold_position)
        musicNameView = view.findViewById(R.id.beat_template_tv_music_name)
        titleView = view.findViewById(R.id.beat_template_tv_title)
        templateListView = view.findViewById(R.id.beat_template_rlv_template_list)
        progressView = view.findViewById(R.id.beat_template_pb_progress)
        photoCountView = view.findViewById(R.id.beat_template_tv_photo_count)
        videoPagerView = view.findViewById(R.id.beat_template_vp_player_body)

        // Tints the spinner drawable with the theme color.
        progressView.indeterminateDrawable.setColorFilter(resources.getColor(R.color.theme_1), PorterDuff.Mode.MULTIPLY)

        // bind actions
        noDoubleClick(view.findViewById<View>(R.id.beat_template_tv_click_to_make), Action1 { startMakeActivity() })
        view.findViewById<View>(R.id.beat_template_iv_back_icon).setOnClickListener { activity?.onBackPressed() }
        noDoubleClick(view.findViewById<View>(R.id.beat_template_tv_more_music), Action1 { showMusicPicker() })

        // Listeners and adapters are attached before loadTemplates, because its main-thread
        // callback writes into both adapters and moves the pager.
        initPlayers()
        setupVideoPager()
        setupTemplateList()
        loadTemplates()
        updateFakeStatusBarHeight()
    }

    private fun initPlayers() {
        // When the preview player's listener fires, the spinner is hidden and the player is
        // attached to the current page in a posted task, so it runs on a later main-thread pass.
        moviePlayer.addListener(PlayStateListener {
            recycleCurrentPage()
            videoPagerView.post {
                playCurrentPage()
            }
        })
        musicPlayer.addListener(PlayStateListener {
            recycleCurrentPage()
        })
    }

    private fun setupVideoPager() {
        videoPagerView.adapter = videoPagerAdapter
        videoPagerView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Set only on SCROLL_STATE_SETTLING. setCurrentItem(…, false) jumps without settling,
            // so its onPageSelected is ignored and the callers call selectTemplate themselves
            // instead of selecting twice.
            var userScrolling: Boolean = false
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    userScrolling = true
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                if (userScrolling) {
                    userScrolling = false
                    selectTemplate(position)
                }
            }
        })
    }

    private fun setupTemplateList() {
        // Without an activity the list is left without adapter, layout manager or listener.
        val activity = getActivity() ?: return

        templateListView.adapter = templateListAdapter
        templateListView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        templateListView.addItemDecoration(GapItemDecoration(8f, true))
        if (footerView == null) {
            val footerLayout = LayoutInflater.from(templateListView.context).inflate(R.layout.layout_beat_template_list_view_more, templateListView, false)
            footerView = footerLayout
            templateListAdapter.addFooterView(footerView)
            // footerLayout is the adapter's wrapper around the footer; it is sized to a
            // filter_cell_size square.
            if (templateListAdapter.footerLayout != null) {
                var filterWidth = templateListView.context.resources.getDimensionPixelSize(R.dimen.filter_cell_size)
                var layoutParams = templateListAdapter.footerLayout.layoutParams
                layoutParams.height = filterWidth
                layoutParams.width = filterWidth
                templateListAdapter.footerLayout.layoutParams = layoutParams
            }
            noDoubleClick(footerView!!, Action1 {
                showMusicPicker()
            })
        }

        // Only clicks on a cell's root view count. The pager jumps without animation, which the
        // page listener ignores, so the template is selected here directly.
        BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.beat_template_cell_fl_root -> {
                    videoPagerView.setCurrentItem(position, false)
                    selectTemplate(position)
                }
            }
        }.apply {
            templateListAdapter.setOnItemChildClickListener(this)
        }
    }

    /**
     * Does nothing until a template with mTemplate is selected. It copies that template's music
     * and photoMax into photoParam before the picker activity receives it.
     */
    private fun startMakeActivity() {
        val template = viewModel.photoParam?.beatTemplate?.mTemplate
        if (template != null) {
            viewModel.photoParam!!.musicModel = viewModel.photoParam!!.beatTemplate!!.musicModel
            viewModel.photoParam!!.maxSelectImageCount = viewModel.photoParam!!.beatTemplate!!.photoMax
            BeatTemplatePickImageActivity.createIntent(pageName, viewModel.photoParam,
                    viewModel.photoParam?.beatTemplate!!.mTemplate!!).let { startActivity(it) }
            PublishLogHelper.beatVideoClick("start_make")
            activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_bottom)
        }
    }

    override fun onResume() {
        super.onResume()
        resumePlayers()
        // Retries a load that failed for lack of network; needsReload stays set while the network
        // is still down, so a later resume tries again.
        if (needsReload && activity != null) {
            if (NetworkUtils.isNetworkAvailable(activity!!)) {
                needsReload = false
                loadTemplates()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        pausePlayers()
    }

    private fun showMusicPicker() {
        // Both players are paused before the picker opens; the dialog gets the current template's
        // music model.
        pausePlayers()
        mDialogFactory.showSelectMusicDialog(true, viewModel.photoParam?.beatTemplate?.musicModel, this@BeatTemplateEntryFragment);
        PublishLogHelper.beatVideoClick("select_more_music")
    }

    private fun loadTemplates() {
        // Shows the spinner on the current page; every branch below hides it again.
        bindCurrentPage()
        launch(Dispatchers.IO) {
            try {
                toBeatTemplateModels(viewModel.dataSource.listTemplates()).run {
                    withContext(Dispatchers.Main) {
                        recycleCurrentPage()
                        templateListAdapter.setNewData(this@run)
                        // The pager gets its own ArrayList, so selectMusic must insert into both
                        // lists to keep their positions aligned.
                        videoPagerAdapter.beatTemplates = ArrayList(this@run)
                        videoPagerAdapter.notifyDataSetChanged()
                        // An empty result selects nothing. When photoParam or its music is null,
                        // or useTmplId is empty, isNullOrEmpty is true and the first template is
                        // chosen; otherwise selectMusic locates the template that music names.
                        if (!this@run.isEmpty()) {
                            if (viewModel.photoParam?.musicModel?.useTmplId().isNullOrEmpty()) {
                                videoPagerView.setCurrentItem(0, false)
                                selectTemplate(0)
                            } else {
                                bindCurrentPage()
                                selectMusic(viewModel.photoParam!!.musicModel!!)
                            }
                        }
                    }
                }
            } catch (exception: Exception) {
                // Only this error code sets needsReload. Other failures show their message if it
                // is not blank and are not retried.
                if (exception is ErrorCodeException && exception.code == 10011) {
                    needsReload = true
                    withContext(Dispatchers.Main) {
                        ToastUtils.show(R.string.ss_error_network_error)
                    }
                } else if (!exception.message.isNullOrEmpty()) {
                    withContext(Dispatchers.Main) {
                        ToastUtils.show(exception.message)
                    }
                }
                // Runs for every failure, including one whose message is blank and shows no toast,
                // so the spinner never stays up.
                withContext(Dispatchers.Main) {
                    recycleCurrentPage()
                }
                exception.printStackTrace()
            }
        }
    }

    private fun toBeatTemplateModels(list: List<PhotoMovieTemplate>): ArrayList<BeatTemplateModel> {
        return ArrayList<BeatTemplateModel>().apply {
            list.forEach {
                add(BeatTemplateModel().fromEffect(it))
            }
        }
    }

    /**
     * Out-of-range indexes are ignored; for example index 0 on an empty list returns at once.
     */
    private fun selectTemplate(index: Int) {
        val data = templateListAdapter.data
        val count = data.size
        if (index < 0 || count <= index) {
            return
        }

        val template = data[index]
        templateListView.smoothScrollToPosition(index)

        // Compares with == (equals). Re-selecting the current template only scrolls the list
        // unless forceUpdate asks for the players to be rebuilt.
        if (template == viewModel.photoParam?.beatTemplate && !forceUpdate) {
            return
        }

        forceUpdate = false
        templateListAdapter.selectItem(index)
        showTemplateInfo(data[index])
        viewModel.photoParam?.beatTemplate = template
        updatePlayers()
        viewModel.photoParam?.beatTemplate?.musicModel
    }

    /**
     * Does nothing when the music has no template id. Otherwise it loads that effect package on
     * IO, builds a model that carries the chosen music, and on the main thread either reuses a
     * listed template with the same effect id and template id or inserts the new model at position
     * 0.
     */
    private fun selectMusic(musicModel: MusicModel) {
        musicModel.useTmplId()?.takeIf { it.isNotEmpty() }?.run {
            launch(Dispatchers.IO) {
                try {
                    toBeatTemplateModel(viewModel.dataSource.loadEffectPackage(this@run).getEffect()).run {
                        musicId = musicModel.musicId
                        this.musicModel = musicModel
                        withContext(Dispatchers.Main) {
                            val data = templateListAdapter.data
                            var index = -1
                            var dataUpdated = false
                            var item: BeatTemplateModel
                            for (i in 0 until data.size) {
                                item = data[i]
                                if (item.mTemplate?.getEffectId() == this@run.mTemplate?.getEffectId()
                                        && item.mTemplate?.getTemplateId() == this@run.mTemplate?.getTemplateId()) {
                                    // The template is re-applied only if its music changed; for
                                    // example a stored musicId "a" and a new musicId "b" give
                                    // dataUpdated true, so selectTemplate rebuilds the players for
                                    // the template that is already selected.
                                    dataUpdated = item.musicModel == null || item.musicId != musicModel.musicId
                                    item.musicModel = musicModel
                                    item.musicId = musicModel.musicId
                                    index = i
                                    break
                                }
                            }
                            if (index >= 0) {
                                this@BeatTemplateEntryFragment.forceUpdate = dataUpdated
                                videoPagerView.setCurrentItem(index, false)
                                selectTemplate(index)
                            } else {
                                // The new model goes first in both the list data and the pager
                                // list, so index 0 means the same template in each; forceUpdate is
                                // set because selectTemplate could otherwise match it as already
                                // selected.
                                data.add(0, this@run)
                                templateListAdapter.notifyItemInserted(0)
                                videoPagerAdapter.beatTemplates.add(0, this@run)
                                videoPagerAdapter.notifyDataSetChanged()
                                this@BeatTemplateEntryFragment.forceUpdate = true
                                videoPagerView.setCurrentItem(0, false)
                                selectTemplate(0)
                                index = 0
                            }
                            templateListView.smoothScrollToPosition(index)
                        }
                    }
                } catch (error: Throwable) {
                    error.printStackTrace()
                }

                // Hides the spinner after success and after failure alike.
                withContext(Dispatchers.Main) {
                    recycleCurrentPage()
                }
            }
        }
    }

    private fun toBeatTemplateModel(effect: Effect): BeatTemplateModel {
        return BeatTemplateModel().fromEffect(PhotoMovieTemplate(effect.id, effect))
    }

    /**
     * The preview restarts only when previewUrl is non-empty. With a music URL the video is muted
     * and the track plays; without one the video keeps its sound and the music player is stopped.
     */
    private fun updatePlayers() {
        viewModel.photoParam?.beatTemplate?.let {
            if (!it.previewUrl.isNullOrEmpty()) {
                preparePlayer(moviePlayer, viewModel.photoParam?.beatTemplate?.previewUrl!!)
            }
        }

        // prepare media player
        when (viewModel.hasMusicUrl()) {
            true -> {
                moviePlayer.volume = 0f
                preparePlayer(musicPlayer, viewModel.photoParam?.beatTemplate?.musicModel?.musicUrl)
            }
            else -> {
                moviePlayer.volume = 1f
                musicPlayer.stop()
            }
        }
    }

    /**
     * A template without a name leaves the header as it was. The music name, when present, takes
     * the place of the template name in both the title and the music label.
     */
    private fun showTemplateInfo(template: BeatTemplateModel) {
        if (template.name == null) {
            return
        }
        val name: String? = template.musicModel?.musicName ?: template.name
        titleView.text = name
        photoCountView.text = getString(R.string.beat_template_pieces_of_pic, template.photoMin, template.photoMax)
        musicNameView.text = name
        musicNameView.isSelected = true
        // Posted so measuredWidth holds a laid-out value. If the spacer measured zero width, the
        // label switches to weight 1 with width 0 and the spacer collapses, so the label takes the
        // rest of the row.
        musicSpaceView.post {
            val params = musicSpaceView.layoutParams
            if (params is LinearLayout.LayoutParams) {
                if (musicSpaceView.measuredWidth <= 0) {
                    val musicNameParams = musicNameView.layoutParams
                    if (musicNameParams is LinearLayout.LayoutParams) {
                        musicNameParams.weight = 1f
                        musicNameParams.width = 0
                        musicNameView.layoutParams = musicNameParams
                        params.width = 0
                        params.weight = 0f
                        musicSpaceView.layoutParams = params
                    }
                }
            }
        }
    }

    /**
     * This helper and the three below act only on the pager's current item; the adapter switches
     * that page between spinner, cover and attached player.
     */
    private fun bindCurrentPage() {
        videoPagerAdapter.showProgress(view, videoPagerView.currentItem)
    }

    private fun unbindCurrentPage() {
        videoPagerAdapter.showCover(view, videoPagerView.currentItem)
    }

    private fun recycleCurrentPage() {
        videoPagerAdapter.hideProgress(view, videoPagerView.currentItem)
    }

    private fun playCurrentPage() {
        videoPagerAdapter.attachPlayer(view, videoPagerView.currentItem, moviePlayer)
    }

    /**
     * Skips null or empty paths. It shows the page cover, loops the media through the cached data
     * source, and sets playWhenReady so playback starts once the player is prepared.
     */
    private fun preparePlayer(player: SimpleExoPlayer, path: String?) {
        if (path.isNullOrEmpty()) {
            return
        }

        unbindCurrentPage()
        player.prepare(LoopingMediaSource(ExtractorMediaSource.Factory(exoCacheFactory).createMediaSource(Uri.parse(path))))
        player.playWhenReady = true
    }

    private fun pausePlayers() {
        // The preview player is always paused; its prepared media stays loaded for resumePlayers.
        moviePlayer.playWhenReady = false
        // The music player is paused or resumed only when the current template has a music URL or
        // a track is loaded in it; otherwise it stays stopped.
        if (viewModel.hasMusicUrl() || musicPlayer.playbackState != Player.STATE_IDLE) {
            musicPlayer.playWhenReady = false
        }
    }

    private fun resumePlayers() {
        // Mirrors pausePlayers, including the same condition for the music player.
        moviePlayer.playWhenReady = true
        if (viewModel.hasMusicUrl() || musicPlayer.playbackState != Player.STATE_IDLE) {
            musicPlayer.playWhenReady = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both players are stopped and released; a throwable from either is only printed so that
        // cancel() still runs.
        try {
            moviePlayer.stop()
            moviePlayer.release()
            musicPlayer.stop()
            musicPlayer.release()
        } catch (error: Throwable) {
            error.printStackTrace()
        }
        cancel()
    }

    override fun firstLoad() {
    }

    override fun onMusicSelected(currentPlayMusicModel: MusicModel) {
        // Previews a track from the dialog: the no-music entry, matched by equality, stops the
        // music, and any other model plays its URL. The template video is stopped in both cases,
        // and onDismissWithMusic later rebuilds both players.
        when (currentPlayMusicModel) {
            noMusicModel -> musicPlayer.stop()
            else -> preparePlayer(musicPlayer, currentPlayMusicModel.musicUrl)
        }
        moviePlayer.stop()
    }

    override fun onTccMusicPlayed(musicModel: MusicModel) {
    }

    /**
     * Rebuilds the players from the current template whatever model the dialog returns, which
     * undoes any preview played in onMusicSelected.
     */
    override fun onDismissWithMusic(di: DialogInterface?, selectedModel: MusicModel?) {
        updatePlayers()
    }

    override fun onMusicUsed(musicModel: MusicModel) {
        // Music the user picks goes through selectMusic, which finds or inserts its template and
        // selects it.
        selectMusic(musicModel)
    }

    /**
     * Built once per fragment and compared by equality in onMusicSelected.
     */
    private val noMusicModel = MusicModel.makeNoMusicModel()
}

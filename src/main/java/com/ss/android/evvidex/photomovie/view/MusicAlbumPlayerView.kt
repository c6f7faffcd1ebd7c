/*
 * Drives three stacked ViewPagers as a timed slideshow: a background pager fed by
 * MusicAlbumBgAdapter, and cover and watermark pagers each fed by a WaterMarkPagerAdapter. update
 * stores the model and lists in musicState, rewinds everything through restart, then loads the
 * adapters and decides which overlay pagers show. startTimer arms a loop through
 * MusicUtils.timeStart on a WeakHandler whose messages arrive in handleMsg, which reports ticks,
 * counts loops and re-arms the timer; stopTimer removes pending messages. setCurrentItem turns a
 * timer entry index into page indexes for the three pagers. The lateinit adapters exist only after
 * bindViews has run.
 */
package com.ss.android.evvidex.photomovie.view

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bytedance.bdtracker.MusicBackgroundBuilder
import com.bytedance.common.utility.collection.WeakHandler
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.entity.IMusicBg
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.music.MusicUtils
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.photomovie.model.MusicAlbumBgAdapter
import com.ss.android.evvidex.photomovie.model.TimerModel
import com.ss.android.evvidex.photomovie.model.WaterMarkPagerAdapter
import platform.android.extension.bind
import platform.http.PageLifecycle

class MusicAlbumPlayerView : FrameLayout, WeakHandler.IHandler {

    var mBgViewPager: ViewPager? = null
    lateinit var mBgAdapter: MusicAlbumBgAdapter
    var mCoverViewPager: ViewPager? = null
    lateinit var mCoverAdapter: WaterMarkPagerAdapter
    var mWaterMarkViewPager: ViewPager? = null
    lateinit var mWaterMarkAdapter: WaterMarkPagerAdapter
    /**
     * Set true by startTimer and false by stopTimer. The 300 ms delayed block in startTimer checks
     * it, so a stop inside that delay stops the timer from starting.
     */
    private var playing: Boolean = false

    /**
     * Last lifecycle given to update. Once it is non-null and inactive, handleMsg tells the
     * listener and stops re-arming the timer.
     */
    private var lifecycle: PageLifecycle? = null

    private val mLoadingProgressView: ProgressBar by bind(R.id.music_player_pb_loading)
    /**
     * Shared playback state: model, post card, copied background list and resolved colour.
     * handleMsg, countCycle, startTimer and setCurrentItem all read the model from here.
     */
    private var musicState = MusicBackgroundBuilder()

    /**
     * Every constructor inflates the layout into this FrameLayout. Property initialisers, handler
     * included, have already run by the time the body executes.
     */
    constructor(context: Context) : super(context) {
        inflateView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateView(context)
    }

    fun setPlaying(playing: Boolean) {
        this.playing = playing
    }

    /**
     * Inflates with this view as the attached root. Off the main thread, binding is posted to the
     * main looper, and until that message runs any call that touches a lateinit adapter throws.
     */
    private fun inflateView(context: Context) {
        val start = System.currentTimeMillis()
        val view = LayoutInflater.from(context).inflate(R.layout.layout_music_blog_player_view, this)

        if (Utils.isOnMainThread()) {
            bindViews(view)
            return
        }
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            bindViews(view)
        }
    }

    /**
     * Finds the pagers and gives each a new adapter. The cover adapter is built with 1 and the
     * watermark adapter with 2, the same numbers as the waterMarkArray levels that setCurrentItem
     * sends to each pager. The background keeps DEFAULT_PRELOAD_SIZE pages offscreen and each
     * overlay keeps 1.
     */
    fun bindViews(view: View) {
        mBgViewPager = view.findViewById(R.id.view_pager_bg)
        mBgViewPager?.offscreenPageLimit = MusicAlbumViewHolder.DEFAULT_PRELOAD_SIZE
        mBgAdapter = MusicAlbumBgAdapter(context, mBgViewPager, true)
        mBgViewPager?.adapter = mBgAdapter

        mCoverViewPager = view.findViewById(R.id.view_pager_cover)
        mCoverViewPager?.offscreenPageLimit = 1
        mCoverAdapter = WaterMarkPagerAdapter(context, mCoverViewPager, 1, this)
        mCoverViewPager?.adapter = mCoverAdapter

        mWaterMarkViewPager = view.findViewById(R.id.view_pager_water_mark)
        mWaterMarkViewPager?.offscreenPageLimit = 1
        mWaterMarkAdapter = WaterMarkPagerAdapter(context, mWaterMarkViewPager, 2, this)
        mWaterMarkViewPager?.adapter = mWaterMarkAdapter
    }

    fun setBgOffscreenLimit(offscreenLimit: Int) {
        mBgViewPager?.offscreenPageLimit = offscreenLimit
    }

    fun getBgCount(): Int {
        return mBgAdapter.itemCount
    }

    /**
     * 获取当前动画索引值
     */
    fun getCurrentAnimIndex(): Int {
        // For new-film-effect music the visible background holder tracks its own index, so that
        // index wins. Otherwise it returns the background pager's page, or 0 when there is no
        // pager.
        val holder = findVisibleHolder()
        if (holder != null && musicState.musicModel?.isNewFilmEffectMusic == true) {
            return holder.getCurrentIndex()
        }
        return mBgViewPager?.currentItem ?: 0
    }

    fun addPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        mBgViewPager?.addOnPageChangeListener(listener)
    }

    /**
     * Priority order: the model's backgroundColor parsed by Color.parseColor, then the colour
     * resource if it is non-zero, then the adapter's unset colour. A string that fails to parse
     * also gives the unset colour, so "#FF0000" yields opaque red and "nope" yields
     * getUnsetColor().
     */
    private fun resolveBackgroundColor(
        model: MusicModel?,
        @ColorRes colorRes: Int
    ): Int {
        val musicBgColor: String = model?.backgroundColor ?: ""
        return if (musicBgColor.isNotEmpty()) {
            try {
                Color.parseColor(musicBgColor)
            } catch (throwable: Throwable) {
                MusicAlbumBgAdapter.getUnsetColor()
            }
        } else if (colorRes != 0) {
            val context = EvviDexApplication.instance()
            ContextCompat.getColor(context, colorRes)
        } else {
            MusicAlbumBgAdapter.getUnsetColor()
        }
    }

    /**
     * restart(true) rewinds all pagers before the adapters get new data. With no model, only the
     * background is filled. TCC music loads covers and watermarks and shows both overlays.
     * Default-time music loads covers but shows the cover pager only for a level-1 mark in the
     * first timer entry. Any other model shows only the background.
     */
    fun update(
        lifecycle: PageLifecycle?,
        musicModel: MusicModel?,
        postCard: PostCard?,
        bgColorList: List<IMusicBg>?,
        backgroundList: ArrayList<String>?,
        @ColorRes colorRes: Int = 0
    ) {
        LogcatUtils.e("FAnim update view musicModel != null ${musicModel != null}")
        this.lifecycle = lifecycle
        musicState.musicModel = musicModel
        musicState.postCard = postCard

        // A null list keeps the previous copy in musicState. A non-null list is copied, so later
        // edits to the caller's list do not reach the state. Only the default-time branch below
        // reads that copy.
        bgColorList?.let {
            musicState.bgList = ArrayList(it)
        }

        restart(true)

        val bgColor = resolveBackgroundColor(musicModel, colorRes)
        musicState.selectedIndex = bgColor

        if (musicModel == null) {
            mBgAdapter.updateData(lifecycle, bgColorList, bgColor)
            mCoverViewPager?.visibility = View.INVISIBLE
            mWaterMarkViewPager?.visibility = View.INVISIBLE
            mCoverAdapter.updateData(lifecycle, null)
            mWaterMarkAdapter.updateData(lifecycle, null)
        } else {
            // isTccMusic is tested first, so a model flagged as both TCC and default-time takes
            // the TCC branch.
            when {
                musicModel.isTccMusic -> {
                    mWaterMarkAdapter.displayType = musicModel.getType()
                    mCoverAdapter.displayType = musicModel.getType()
                    mBgAdapter.updateData(lifecycle, bgColorList, bgColor)
                    mCoverAdapter.updateData(lifecycle, musicModel.coverList)
                    mWaterMarkAdapter.updateData(lifecycle, musicModel.getWaterMarkList(backgroundList))
                    mCoverViewPager?.visibility = View.VISIBLE
                    mWaterMarkViewPager?.visibility = View.VISIBLE
                }
                musicModel.isDefaultTimeMusic -> {
                    mWaterMarkViewPager?.visibility = View.INVISIBLE

                    mCoverAdapter.displayType = musicModel.getType()
                    mCoverAdapter.updateData(lifecycle, musicModel.coverList)
                    mBgAdapter.updateData(lifecycle, musicState.bgList, bgColor)
                    mCoverViewPager?.visibility = View.INVISIBLE
                    // The cover pager stays hidden when timerArray is empty or the first entry's
                    // waterMarkArray is null or empty.
                    if (musicModel.timerArray.isNotEmpty()) {
                        val firstWaterMarkModel = musicModel.timerArray[0].waterMarkArray
                        if (firstWaterMarkModel != null && firstWaterMarkModel.isNotEmpty()) {
                            musicModel.timerArray[0].waterMarkArray?.forEach {
                                //level =1 为封面
                                if (it.level == 1) {
                                    mCoverViewPager?.visibility = View.VISIBLE
                                }
                            }
                        }
                    }

                }
                else -> {
                    mCoverViewPager?.visibility = View.INVISIBLE
                    mWaterMarkViewPager?.visibility = View.INVISIBLE
                    mBgAdapter.updateData(lifecycle, bgColorList, bgColor)
                }
            }
        }
        setViewPagerTransformer(musicModel)
    }

    /**
     * Passes null to each pager, which removes any custom page transform. update, restart and
     * stopTimer call this, so page changes use the plain slide.
     */
    private fun setViewPagerTransformer(musicModel: MusicModel?) {
        mBgViewPager?.setPageTransformer(false, null)
        mCoverViewPager?.setPageTransformer(false, null)
        mWaterMarkViewPager?.setPageTransformer(false, null)
    }

    /**
     * WeakHandler callback. Only what 100 is handled, the same code that timeStart re-arms and
     * stopTimer removes. arg1 is reported to onTick together with the background page count and
     * the timer entry count, which is 0 without a model.
     */
    override fun handleMsg(msg: Message?) {
        if (msg == null) {
            return
        }
        when (msg.what) {
            100 -> {
                val currentIndex = msg.arg1

                playListener?.onTick(
                    lifecycle,
                    currentIndex,
                    mBgAdapter.itemCount,
                    musicState.musicModel?.timerArray?.size ?: 0
                )

                // let is inline, so this return leaves handleMsg. An inactive lifecycle therefore
                // ends the loop, because timeStart is not called again.
                musicState.musicModel?.let { music ->
                    if (lifecycle != null && lifecycle?.isActive == false) {
                        playListener?.onLifecycleInactive(lifecycle)
                        return
                    }
                    countCycle(currentIndex, music)
                    MusicUtils.handleMessage(true, music, this, msg)
                    MusicUtils.timeStart(true, handler, 100, music, this, 2000L, false)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Starts at 1 and goes back to 1 on startTimer(true) and on a full stopTimer. countCycle
     * raises it each time a loop reaches its last index.
     */
    private var playCount = 1

    /**
     * Loop length is the background page count by default. For default-timed time music it is the
     * smaller of the timer entry count and the page count. For other time music it is the smaller
     * of the timer entry count and the largest last TCC index. Example: 5 entries and 8 pages with
     * default timing give length 5, so nextIndex 4 moves playCount from 1 to 2.
     */
    private fun countCycle(nextIndex: Int, music: MusicModel) {
        var adapterCount = mBgAdapter.count

        if (music.isTimeMusic) {
            adapterCount = if (music.isDefaultTimeMusic) { //默认无转场
                Math.min(music.timerArray.size, mBgAdapter.count)
            } else {
                //转场,循环次数是设置的最大时间
                Math.min(
                    music.timerArray.size,
                    Math.max(
                        music.lastTccBgIndex,
                        Math.max(music.lastTccCoverIndex, music.lastTccWaterMarkIndex)
                    )
                )
            }
        }

        if (nextIndex == adapterCount - 1) {
            playCount++
            playListener?.onPlayCountChanged(playCount)
            LogcatUtils.v("playCount:$playCount adapterCount:${mBgAdapter.count} nextIndex:$nextIndex isTimeMusic:${music.isTimeMusic}")
        }
    }

    /**
     * Jumps all pagers to page 0 without animation and hides the cover pager. playCurrentHolder
     * only calls stopAnimation on the visible holder. After that, the child views of all three
     * adapters are reset.
     */
    fun restart(isFirstPlay: Boolean = false) {
        setViewPagerTransformer(musicState.musicModel)
        LogcatUtils.e("FAnim set current index 0")
        mBgViewPager?.setCurrentItem(0, false)
        mWaterMarkViewPager?.setCurrentItem(0, false)
        mCoverViewPager?.setCurrentItem(0, false)
        mCoverViewPager?.visibility = View.INVISIBLE
        LogcatUtils.e("FAnim play init")
        playCurrentHolder()
        resetChildViews()
    }

    /**
     * Rewinds, hides and empties both overlay pagers and leaves the background pager as it is.
     */
    fun resetCovers() {
        mCoverViewPager?.setCurrentItem(0, false)
        mCoverViewPager?.visibility = View.INVISIBLE
        mCoverAdapter.clearData()

        mWaterMarkViewPager?.setCurrentItem(0, false)
        mWaterMarkViewPager?.visibility = View.INVISIBLE
        mWaterMarkAdapter.clearData()
    }

    /**
     * Hides both overlays, then shows the cover pager again only for a level-1 mark in the first
     * timer entry. With two or more background pages, it stops the visible holder and starts the
     * timer after 300 ms. With fewer pages, it only empties the overlay adapters and no timer
     * runs.
     */
    fun startTimer(resetCycle: Boolean) {

        mWaterMarkViewPager?.visibility = View.INVISIBLE
        if (resetCycle) {
            playCount = 1
        }
        mCoverViewPager?.visibility = View.INVISIBLE
        if (musicState.musicModel != null && musicState.musicModel!!.timerArray.isNotEmpty()) {
            val firstWaterMarkModel = musicState.musicModel!!.timerArray[0].waterMarkArray
            if (firstWaterMarkModel != null && firstWaterMarkModel.isNotEmpty()) {
                musicState.musicModel!!.timerArray[0].waterMarkArray?.forEach {
                    //level =1 为封面
                    if (it.level == 1) {
                        mCoverViewPager?.visibility = View.VISIBLE
                    }
                }
            }
        }
        playing = true
        LogcatUtils.e("FAnim time start ${musicState?.musicModel?.musicName}")
        if (mBgAdapter.itemCount > 1) {
            playCurrentHolder()

            postDelayed({
                if (!playing) {
                    return@postDelayed
                }
                MusicUtils.timeStart(true, handler, 100, musicState.musicModel, this, 2000L, false)

                // When the first timer entry's background has a non-empty mobility, the visible
                // holder is bound to segment 0 with Int.MAX_VALUE as the duration.
                if (!(musicState?.musicModel?.timerArray?.isNullOrEmpty() ?: false)) {

                    if (musicState?.musicModel?.timerArray?.get(0)?.bgModel?.mobility?.isNotEmpty() == true) {
                        playSegment(0, musicState.musicModel!!.timerArray, 0, Int.MAX_VALUE)
                    }
                }
            }, 300)
        } else {
            mCoverAdapter.clearData()
            mWaterMarkAdapter.clearData()
        }
    }

    /**
     * Always clears playing and removes pending what 100 messages. A full stop also resets the
     * visible holder, rewinds all pagers to page 0, resets child views and sets playCount to 1. A
     * pause leaves positions and playCount as they are.
     */
    fun stopTimer(isPausing: Boolean) {

        playing = false
        if (!isPausing) {
            setViewPagerTransformer(musicState.musicModel)
            val holder = findVisibleHolder()
            holder?.resetToStart()
            mBgViewPager?.setCurrentItem(0, false)
            mWaterMarkViewPager?.setCurrentItem(0, false)
            mCoverViewPager?.setCurrentItem(0, false)

            resetChildViews()

            playCount = 1
        }
        handler.removeMessages(100)
    }

    /**
     * For time music, walks timerArray up to the target entry. It counts the entries that have a
     * background and the level-1 and level-2 watermarks seen, and each count starts at -1 so it
     * ends as a zero-based page index.
     */
    @JvmOverloads
    fun setCurrentItem(currentItem: Int, smoothScroll: Boolean = true) {
        val music = musicState.musicModel
        if (music?.isTimeMusic == true) {
            if (music.timerArray.size > 0 && currentItem < music.timerArray.size) {
                val timerModel = music.timerArray[currentItem]
                var bgIndex = -1
                val layerIndexes = intArrayOf(-1, -1)
                // Example: entries [bg with level 1, bg, bg with level 2] and currentItem 2 give
                // bgIndex 2, cover index 0 and watermark index 0.
                for (tempModel in music.timerArray) {
                    if (tempModel.bgModel != null) {
                        bgIndex++
                    }
                    tempModel.waterMarkArray?.forEach {
                        if (it.level - 1 in 0..1) {
                            layerIndexes[it.level - 1]++
                        }
                    }
                    if (tempModel == timerModel) {
                        break
                    }
                }

                LogcatUtils.v("timerIndex:$currentItem bgIndex:$bgIndex coverIndex:${layerIndexes[0]} wmIndex:${layerIndexes[1]}")
                val adapterCount = mBgAdapter.itemCount
                // Pages move only when a background has been counted and the adapter has that
                // page. New-film-effect music instead plays a holder segment that lasts until the
                // next entry's milliseconds (1000 then 3500 gives 2500), or Int.MAX_VALUE for the
                // last entry.
                if (bgIndex >= 0 && adapterCount > bgIndex) {
                    if (music.isNewFilmEffectMusic) {
                        val duration = if (currentItem < music.timerArray.size - 1) {
                            music.timerArray[currentItem + 1].milliseconds - timerModel.milliseconds
                        } else {
                            Int.MAX_VALUE
                        }
                        playSegment(bgIndex, music.timerArray, currentItem, duration)
                    } else {
                        LogcatUtils.e("FAnim set current index $bgIndex")

                        mBgViewPager?.setCurrentItem(bgIndex, smoothScroll)
                    }
                    playListener?.onIndexChanged(bgIndex, mBgAdapter.itemCount)
                }

                // An overlay shows only if a matching mark has appeared up to this entry and its
                // adapter holds that page. Otherwise it is hidden.
                if (layerIndexes[0] < 0 || mCoverAdapter.count <= layerIndexes[0]) {
                    mCoverViewPager?.visibility = View.INVISIBLE
                } else {
                    mCoverViewPager?.visibility = View.VISIBLE
                    mCoverViewPager?.setCurrentItem(layerIndexes[0], smoothScroll)
                }

                if (layerIndexes[1] < 0 || mWaterMarkAdapter.count <= layerIndexes[1]) {
                    mWaterMarkViewPager?.visibility = View.INVISIBLE
                } else {
                    mWaterMarkViewPager?.visibility = View.VISIBLE
                    mWaterMarkViewPager?.setCurrentItem(layerIndexes[1], smoothScroll)
                }
            }
        } else {
            // Without time music the index maps straight to a background page. Out-of-range
            // indexes are ignored, and valid ones hide both overlays.
            if (mBgAdapter.count > currentItem) {
                playListener?.onIndexChanged(currentItem, mBgAdapter.itemCount)
                LogcatUtils.e("FAnim set current index $currentItem")
                mBgViewPager?.setCurrentItem(currentItem, smoothScroll)
                mWaterMarkViewPager?.visibility = View.INVISIBLE
                mCoverViewPager?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * A position of 0 or less, including 0 itself, means the background pager's current page. The
     * holder is then searched among the adapter's visible holders of that view type, and the
     * result is null when no BgItemHolder matches.
     */
    private fun findVisibleHolder(position: Int = -1): MusicAlbumBgAdapter.BgItemHolder? {
        var holderPosition = position
        if (holderPosition <= 0) {
            holderPosition = mBgViewPager?.currentItem ?: 0
        }
        val itemViewType = mBgAdapter.getItemViewType(holderPosition)
        val holders = mBgAdapter.getVisibleHolders(itemViewType)
        return holders?.find {
            it != null && it.position == holderPosition
        } as? MusicAlbumBgAdapter.BgItemHolder
    }

    /**
     * A null timerArray returns before binding, and with no visible holder nothing happens.
     */
    private fun playSegment(bgIndex: Int, timerArray: List<TimerModel>?, currentIndex: Int, duration: Int) {
        findVisibleHolder()?.bindTimerArray(bgIndex, timerArray ?: return, currentIndex, duration)
    }

    private fun playCurrentHolder() {
        findVisibleHolder()?.stopAnimation()
    }

    /**
     * Setting each pager's own adapter again makes the pager drop and rebuild its pages.
     */
    fun resetAdapters() {
        mBgViewPager?.adapter = mBgAdapter
        mCoverViewPager?.adapter = mCoverAdapter
        mWaterMarkViewPager?.adapter = mWaterMarkAdapter
    }

    /**
     * Changes only the background adapter's colour, then reassigns that adapter so the pager
     * redraws. musicState is left unchanged.
     */
    fun setBackground(musicModel: MusicModel?, @ColorRes colorRes: Int) {
        mCoverViewPager?.visibility = View.INVISIBLE
        mWaterMarkViewPager?.visibility = View.INVISIBLE

        val backgroundColor = resolveBackgroundColor(musicModel, colorRes)
        mBgAdapter.bgColor = backgroundColor
        mBgViewPager?.adapter = mBgAdapter
    }

    private fun resetChildViews() {
        mBgAdapter.resetChildViews()
        mWaterMarkAdapter.resetChildViews()
        mCoverAdapter.resetChildViews()
    }

    fun setOnPlayListener(onPlayListener: OnPlayListener) {
        this.playListener = onPlayListener
    }

    /**
     * There is a single listener, replaced by each setOnPlayListener call. Every call site uses
     * ?., so it may stay null.
     */
    private var playListener: OnPlayListener? = null

    /**
     * Built with this view as its IHandler, so its messages reach handleMsg. It is shared by
     * startTimer, handleMsg and stopTimer.
     */
    private val handler: WeakHandler = WeakHandler(this)

    companion object {
    }


    /**
     * onTick fires per timer message, onPlayCountChanged after a loop completes, onIndexChanged
     * from setCurrentItem, and onLifecycleInactive when handleMsg ends the loop.
     */
    interface OnPlayListener {
        fun onTick(lifecycle: PageLifecycle?, index: Int, count: Int, cycleCount: Int)

        fun onPlayCountChanged(playCount: Int)

        fun onIndexChanged(currentIndex: Int, count: Int)

        fun onLifecycleInactive(lifecycle: PageLifecycle?)
    }
}

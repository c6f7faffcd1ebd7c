/*
 * Shows a vertically paged list of short videos and plays whichever item is snapped into view, on
 * one shared video engine. The list comes either from a sticky EventBus event that matches the
 * target id in the arguments, or from a single detail request by video id. Texture callbacks from
 * the adapter and idle scroll states both lead to playVideo, which rebinds the engine to a new
 * surface and starts a 500 ms progress loop on a WeakHandler. Pause, resume, resolution choice and
 * the play logs all act on the holder that the PagerSnapHelper finds at the time of the call.
 * Like, follow, comment, share and delete go through one VideoActionController, whose callbacks
 * write the new state back into the card and refresh its row.
 */
package com.ss.android.evvidex.publish.beat.flow

import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.Surface
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.TargetVideos
import com.bytedance.bdtracker.PlaybackListener
import com.bytedance.bdtracker.VideoActionController
import com.bytedance.bdtracker.VideoApi
import com.bytedance.bdtracker.VideoCommentCountEvent
import com.bytedance.common.utility.collection.WeakHandler
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.applog.PublishLogHelper
import com.ss.android.evvidex.common.applog.ShareLogHelper
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.common.video.TTVideoAPIParser
import com.ss.android.evvidex.detail.model.VideoDetailResultModel
import com.ss.android.evvidex.publish.controller.PhotoPublishStartActivity
import com.ss.ttvideoengine.DataSource
import com.ss.ttvideoengine.Resolution
import com.ss.ttvideoengine.TTVideoEngine
import de.greenrobot.event.EventBus
import platform.android.extension.setVisible
import platform.android.util.ToastUtils
import platform.http.responsehandler.JsonResponseHandler

@PageName("page_beatvideo")
class BeatVideoFlowFragment : BaseFragment(), WeakHandler.IHandler {

    private lateinit var videoListView: RecyclerView
    /**
     * Assigned in parseArguments on every path that has arguments, so setupRecyclerView can hand
     * it to the adapter; the adapter and loadVideoDetail then share this same list.
     */
    private lateinit var videos: ArrayList<VideoCard>
    /**
     * Position to scroll to on first layout. It is -1 when the list is loaded by video id, so the
     * scroll check in setupRecyclerView skips it.
     */
    private var startIndex: Int = 0
    private var videoId: String = ""

    private var playingCard: VideoCard? = null
    private var surface: Surface? = null
    /**
     * Set once playVideo has configured the engine and cleared in onDestroy. Until then, play and
     * pause clicks do nothing, and the false value also ends the progress loop.
     */
    private var playReady: Boolean = false
    private var paused: Boolean = false
    /**
     * Card whose make-same action waits for the login result that comes back with request code 3.
     */
    private var pendingLoginCard: VideoCard? = null

    /**
     * Stack of (adapter position, texture) in the order the textures became available. The last
     * entry is the surface that was bound most recently.
     */
    private val playPairs: ArrayList<Pair<Int, SurfaceTexture>> = ArrayList()

    override fun parseArguments(arguments: Bundle?) {
        super.parseArguments(arguments)
        if (arguments != null) {
            // A non-empty video_id takes priority, and target_id and index are ignored on that
            // path.
            videoId = arguments.getString("video_id", "")
            if (videoId.isEmpty()) {
                val targetId = arguments.getLong("target_id", -1)
                val targetVideos = EventBus.getDefault().getStickyEvent(TargetVideos::class.java)
                // The sticky event is only used when its targetId equals the argument and it holds
                // at least one video. Otherwise the list stays empty.
                if (targetVideos == null || targetVideos.targetId != targetId || targetVideos.videos.isEmpty()) {
                    // 直接干掉这个页面
                    activity?.finish()
                    // Even though the activity is finishing, videos is still assigned, because
                    // initializeView reads it before the page goes away.
                    videos = ArrayList()
                    startIndex = 0
                } else {
                    videos = targetVideos.videos
                    startIndex = arguments.getInt("index", 0)
                }
            } else {
                videos = ArrayList()
                startIndex = -1
            }
        }
    }

    override fun firstLoad() {}
    override fun getLayoutResId() = R.layout.fragment_beat_video_flow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy; onEventMainThread receives comment count changes
        // through this registration.
        EventBus.getDefault().register(this)
        // 需要加载视频数据
        if (videoId.isNotEmpty()) {
            loadVideoDetail()
        }
    }

    override fun initializeView(v: View, savedInstanceState: Bundle?) {
        super.initializeView(v, savedInstanceState)
        // True from API 24 onward; M itself is excluded.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            ScreenUtil.updateTitleBarAnimation(activity, true)
        }
        videoListView = v.findViewById(R.id.beat_video_flow_rl_list)
        v.findViewById<View>(R.id.beat_video_flow_iv_back).setOnClickListener {
            activity?.onBackPressed()
        }
        setupUserFunction(v)
        setupRecyclerView()
        setupItemClick()
    }

    private fun setupUserFunction(v: View) {
        userFunc.lifecycle = this
        val container = v.findViewById<RelativeLayout>(R.id.beat_video_flow_rl_root)
        userFunc.containerLayout = container
        // After a successful delete the matching row is removed by vid. Playback of the next
        // snapped item is posted so it runs after the RecyclerView has laid out the changed data.
        // If the list is now empty the page closes.
        userFunc.deleteCallback = { success, video ->
            if (success) {
                val index = videoListAdapter.data.indexOfFirst { it.vid == video.vid }
                if (index >= 0) {
                    videoListAdapter.data.removeAt(index)
                    if (videoListAdapter.data.size > 0) {
                        videoListAdapter.notifyDataSetChanged()
                        videoListView.post {
                            playSnappedVideo()
                        }
                    } else {
                        activity?.finish()
                    }
                }
            }
        }
    }

    private fun loadVideoDetail() {
        if (videoId.isNotEmpty()) {
            // Appends the single returned card to the shared list and rebinds the adapter. Nothing
            // handles a failed request, so the list then stays empty.
            VideoApi.fetchRecommendVideo(videoId, object : JsonResponseHandler<VideoDetailResultModel>() {
                override fun success(model: VideoDetailResultModel) {
                    videos.add(model.videoModel)
                    videoListAdapter.setNewData(videos)
                    videoListAdapter.notifyDataSetChanged()
                }
            })
        }
    }

    private fun setupRecyclerView() {
        val context = activity ?: return
        videoListView.layoutManager = LinearLayoutManager(context)
        // The snap helper makes each fling settle on one item, and the idle listener below plays
        // that item.
        videoListView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        videoListView.adapter = videoListAdapter
        snapHelper.attachToRecyclerView(videoListView)
        videoListAdapter.setNewData(videos)
        // Index 0 is already the first visible row, and -1 means no start position, so only values
        // of 1 or more scroll.
        if (startIndex > 0) {
            videoListView.scrollToPosition(startIndex)
        }
        videoListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Playing only when the scroll is idle avoids restarting the engine for items that
                // scroll past during a fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    playSnappedVideo()
                }
            }
        })
    }

    private fun setupItemClick() {
        videoListAdapter.onItemChildClickListener = ItemChildClickListener()
    }

    private inner class ItemChildClickListener: BaseQuickAdapter.OnItemChildClickListener{
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val cards = videoListAdapter.data
            // Guards against stale positions, for example a click that arrives after a delete has
            // shortened the list.
            if (cards.isNotEmpty() && position >= 0 && videoListAdapter.data.size > position) {
                val card = cards[position]
                when (view.id) {
                    R.id.beat_video_item_iv_play_icon,
                    R.id.beat_video_item_tv_texture -> {
                        // Before playVideo has run once there is nothing to toggle; after that,
                        // the paused flag picks the direction.
                        if (playReady) {
                            if (paused) {
                                resumePlayback()
                            } else {
                                pausePlayback()
                            }
                        }
                    }
                    R.id.iv_avatar,
                    R.id.beat_video_item_tv_user_name -> {
                        card.author?.let {
                            userFunc.openUserPage(it.siteId.toString())
                        }
                    }
                    R.id.iv_like_btn -> {
                        userFunc.likeVideo(this@BeatVideoFlowFragment, card, "icon", pageRefer, pageName) { liked, favorites ->
                            card.liked = liked
                            card.favorites = favorites
                            videoListAdapter.notifyItemChanged(position, 0)
                        }
                    }
                    R.id.iv_comment_btn -> {
                        userFunc.showCommentDialog(this@BeatVideoFlowFragment, card)
                    }
                    R.id.iv_share_btn -> {
                        // The callback is replaced on every share click so that the logs carry the
                        // card that was tapped. The share type picks which log is written: common
                        // social shares, download, or douyin.
                        userFunc.shareCallback = { _, shareType, success, reason ->
                            if (ShareUtils.isCommonSocialShare(shareType)) {
                                // 社交分享
                                ShareLogHelper.clickShareActionForBeatVideo(pageName, shareType, card.vid)
                            } else if (shareType == "btn_video_download") {
                                LogFacade.beatVideoDownload(card.vid, pageName, success, reason)
                            } else if (shareType == "douyin") {
                                ShareLogHelper.shareResult(success, "douyin", "beatvideo", reason)
                            }
                        }
                        userFunc.showMoreDialog(this@BeatVideoFlowFragment, card) {
                            videoListAdapter.notifyItemChanged(position, 0)
                        }
                    }
                    // Follow is always requested with true, and the state returned by the callback
                    // is stored on the card's author.
                    R.id.iv_follow_btn -> {
                        card.author?.let {
                            userFunc.followUser(this@BeatVideoFlowFragment, it.siteId.toString(),
                                    true, "beatvideo") { followState ->
                                card.author!!.isFollowing = followState
                                videoListAdapter.notifyItemChanged(position, 0)
                            }
                        }
                    }
                    R.id.music_tool_bar_tv_make_same -> {
                        // Without a login, the card is kept and login starts with request code 3;
                        // onActivityResult resumes the action on RESULT_OK.
                        if (AccountManager.instance().isLogin()) {
                            openMakeSame(card)
                        } else {
                            pendingLoginCard = card
                            IntentUtils.startLoginStartActivityForResult(this@BeatVideoFlowFragment, pageName, 3)
                        }

                    }
                }
            }
        }
    }

    /**
     * Passes only the card's music model on to the publish flow, with the "musicPost" type.
     */
    private fun openMakeSame(card: VideoCard) {
        PublishLogHelper.enterChooseContentType(pageName, "beatvideo")
        val param = PhotoSelectedPram()
        param.musicModel = card.musicModel
        val intent = PhotoPublishStartActivity.createIntent(pageName, "musicPost", param)
        startActivity(intent)
    }

    private val videoListAdapter: BeatVideoFlowAdapter by lazy {
        BeatVideoFlowAdapter(this).apply {
            // The adapter reports when an item texture becomes available and when it is destroyed.
            // A new texture starts playback on it at once and is pushed on playPairs. When the
            // most recent texture is destroyed, the one pushed before it takes playback back.
            // Example: pairs [(2,A),(3,B)] and B destroyed gives playback of item 2 on A and
            // leaves [(2,A)]. Destroying an entry that is not the last only removes it.
            setSurfaceListener { surfaceTexture, position, isDestroy ->
                if (position in 0 until data.size && surfaceTexture != null) {
                    if (isDestroy) {
                        val idx = playPairs.indexOfFirst { it.first == position }
                        if (idx >= 0) {
                            if (idx == playPairs.size - 1 && idx >= 1) {
                                // 如果是最后一个位置，并且前一个位置有效，则恢复到之前的播放
                                val testPos = idx - 1
                                val oldPair = playPairs[testPos]
                                if (oldPair.first in 0 until data.size) {
                                    playVideo(data[oldPair.first], Surface(oldPair.second))
                                }
                            }
                            playPairs.removeAt(idx)
                        }
                    } else {
                        playVideo(data[position], Surface(surfaceTexture))
                        playPairs.add(Pair(position, surfaceTexture))
                    }
                }
            }
        }
    }

    private val snapHelper: PagerSnapHelper by lazy {
        PagerSnapHelper()
    }

    private fun playSnappedVideo() {
        findSnappedHolder()?.let {
            // adapterPosition is -1 while a holder is not bound, so the range check also keeps out
            // holders that are being detached.
            if (it.adapterPosition >= 0 && videoListAdapter.data.size > it.adapterPosition) {
                val card = videoListAdapter.data[it.adapterPosition]
                // A snapped view whose texture is not available yet is skipped; the texture
                // callback starts playback once it arrives.
                val surfaceTexture = it.textureView.surfaceTexture ?: return
                // Shows the cover while the new video loads. videoListener hides it again through
                // hideLoading on success.
                updateCover(it)
                playVideo(card, Surface(surfaceTexture))
            }
        }
    }

    private val videoEngine: TTVideoEngine by lazy {
        // Uses the application context and is created on the first playVideo call; onDestroy stops
        // and releases it.
        TTVideoEngine(EvviDexApplication.instance().applicationContext, 0)
    }

    private val videoListener: PlaybackListener by lazy {
        // On success the resolution is switched and the loading view and cover are removed. On
        // failure the error text is shown, or a default message when the text is null or empty.
        PlaybackListener{success, error ->
            if (success) {
                configLastSupportedResolution()
                hideLoading(null)
            } else {
                if (error != null && error.isNotEmpty()) {
                    ToastUtils.show(error)
                } else {
                    ToastUtils.show(R.string.video_play_error_please_wait)
                }
            }
        }
    }

    // 选用支持的最后一个清晰度
    private fun configLastSupportedResolution() {
        // Picks the last entry of the list the engine reports; when the list is empty the earlier
        // setting stays.
        val resolutions = videoEngine.supportedResolutionTypes()
        if (!resolutions.isEmpty()) {
            videoEngine.configResolution(resolutions.last())
        }
    }

    private fun findSnappedHolder(): BeatVideoFlowViewHolder? {
        // Returns null when nothing is snapped yet or the snapped child has a different holder
        // type; every caller treats null as "nothing to update".
        val snappedView = snapHelper.findSnapView(videoListView.layoutManager)
        if (snappedView != null) {
            val viewHolder = videoListView.getChildViewHolder(snappedView)
            if (viewHolder is BeatVideoFlowViewHolder) {
                return viewHolder
            }
        }
        return null
    }

    private val apiParser: TTVideoAPIParser by lazy {
        TTVideoAPIParser()
    }

    fun playVideo(video: VideoCard, surface: Surface) {
        // Logs the watched duration and loop count of the previous card only when the video really
        // changes. Rebinding the same vid, for example after a surface switch, is not logged.
        playingCard?.let {
            if (it.vid != video.vid) {
                val duration = videoEngine.watchedDuration
                val repeatCount = videoListener.completionCount
                LogFacade.beatVideoPlay(it, pageRefer, duration, repeatCount, pageName)
            }
        }
        val dataSource: DataSource = object : DataSource {
            // Every fetch resolves to the URL built from this card's video id, whatever keys or
            // api value the engine passes in.
            override fun apiForFetcher(keys: MutableMap<String, String>?, api: Int): String {
                return apiParser.getURL(video.ttVideoId)
            }
        }
        videoEngine.setVideoID(video.ttVideoId)
        videoEngine.setDataSource(dataSource)
        // Looping is on, so completionCount counts repeats and is used as the repeat count in the
        // play logs.
        videoEngine.setLooping(true)
        videoEngine.setSurface(surface)
        // The old Surface is released only when a different object replaces it; it was already
        // detached from the engine one line above.
        if (this.surface !== surface) this.surface?.release()
        this.surface = surface
        // SuperHigh is only a first choice. Once playback reports success, configLastSupportedResolution
        // switches to the last supported type. If that list is empty, this setting stays.
        videoEngine.configResolution(Resolution.SuperHigh)
        videoEngine.setListener(videoListener)
        // The flag is set before resumePlayback because that method checks it.
        playReady = true
        resumePlayback()
        // Zero takes the computed branch of updateProgress, so the bar starts from the engine's
        // real position.
        updateProgress(0)
        scheduleProgressUpdate()
        playingCard = video
    }

    private fun resumePlayback() {
        // Also called from onResume before any video is ready; the flag makes that call do
        // nothing.
        if (playReady) {
            videoEngine.play()
            paused = false
            findSnappedHolder()?.resume()
        }
    }
    private fun pausePlayback() {
        if (playReady) {
            val holder = findSnappedHolder()
            // The play log, the engine pause and the paused flag all depend on finding a snapped
            // holder. If none is found, nothing changes.
            if (holder != null) {
                if (holder.adapterPosition < videoListAdapter.data.size && holder.adapterPosition >= 0) {
                    val card = videoListAdapter.data[holder.adapterPosition]
                    val duration = videoEngine.watchedDuration
                    val repeatCount = videoListener.completionCount
                    LogFacade.beatVideoPlay(card, pageRefer, duration, repeatCount, pageName)
                }
                videoEngine.pause()
                holder.pause()
                paused = true
            }
        }
    }

    private fun updateProgress(progress: Int) {
        // Positive values are written straight into the bar. Zero and negative values compute a
        // percentage from the engine. Example: duration 20000 and position 5000 give 0.25, so the
        // bar shows 25. A duration of 0 leaves the bar as it is.
        if (progress > 0) {
            findSnappedHolder()?.playProgressView?.progress = progress
        } else {
            val videoProgressDurationTotal = videoEngine.duration
            if (videoProgressDurationTotal > 0) {
                val playPos: Float = videoEngine.currentPlaybackTime.toFloat()
                val progressRatio = playPos / videoProgressDurationTotal
                findSnappedHolder()?.playProgressView?.progress = (progressRatio * 100).toInt()
            }
        }
    }

    private fun scheduleProgressUpdate() {
        // Message 0 arrives in handleMsg after 500 ms, and handleMsg keeps rescheduling it.
        progressHandler.sendEmptyMessageDelayed(0, 500)
    }

    private val progressHandler: WeakHandler by lazy {
        // WeakHandler holds the fragment as IHandler, so messages that are still queued do not
        // keep the page alive.
        WeakHandler(this)
    }

    override fun handleMsg(msg: Message?) {
        updateProgress(-1)
        // The loop stops once playReady is false, which onDestroy sets, and removeMessages clears
        // any message already queued.
        if (playReady) progressHandler.sendEmptyMessageDelayed(0, 500)
    }

    override fun onResume() {
        super.onResume()
        resumePlayback()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the page logs the current card's watch time through pausePlayback, and onResume
        // restarts playback.
        pausePlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        userFunc.release()
        // Teardown errors are caught and printed so the remaining steps in the block still have a
        // chance to run; playReady is cleared last.
        try {
            videoEngine.stop()
            videoEngine.release()
            progressHandler.removeMessages(0)
            surface?.release()
            playReady = false
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * A non-null holder gets its cover shown. Null hides the cover of whichever holder is snapped
     * at the time of the call.
     */
    private fun updateCover(holder: BeatVideoFlowViewHolder?) {
        if (holder != null) {
            holder.showCover()
        } else {
            findSnappedHolder()?.hideCover()
        }
    }

    /**
     * Null means the snapped holder at call time, which is how videoListener calls it after a
     * successful start.
     */
    private fun hideLoading(holder: BeatVideoFlowViewHolder?) {
        if (holder != null) {
            holder.loadingProgressView.setVisible(false)
            holder.hideCover()
        } else {
            findSnappedHolder()?.apply {
                this.loadingProgressView.setVisible(false)
                hideCover()
            }
        }
    }

    private val userFunc: VideoActionController by lazy { VideoActionController() }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The controller gets the first chance at each result. Only results it does not take are
        // checked for the login request code 3.
        if (userFunc.onActivityResult(requestCode, resultCode, data)) {
            return
        } else {
            if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
                // The card is cleared after use, so a later login result does not open make-same a
                // second time.
                pendingLoginCard?.let {
                    openMakeSame(it)
                    pendingLoginCard = null
                }
            }
        }
    }

    /**
     * The handler name follows EventBus's main-thread delivery rule. Only the snapped card is
     * updated, and only when its vid matches the event, so comment counts for other rows stay as
     * they are.
     */
    fun onEventMainThread(event: VideoCommentCountEvent) {
        findSnappedHolder()?.let {
            val index = it.adapterPosition
            if (index < 0 || index >= videoListAdapter.data.size) return
            val card = videoListAdapter.data[index]
            if (card.vid == event.vidId) {
                card.comments = event.commentCount.toString()
                it.updateExtraInfo(card)
            }
        }
    }
}

/*
 * Drives playback for one view at a time. The play methods store the current PlayModel and view,
 * release whatever was playing, bind the view's SurfaceTexture and start the controller. The
 * controller then reports back through the IMediaUICallback overrides, which forward states to the
 * view. Asking to play the same video again resumes it if paused instead of restarting. Fullscreen
 * is tracked two ways: isFullScreen() reads the activity's requested orientation, while the
 * isFullScreen field is set by onConfigurationChanged after the player view is re-parented.
 */
package com.bytedance.bdtracker

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.ViewGroup
import android.view.WindowManager
import com.kedian.wei.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.ScreenOrientationUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.video.model.PlayModel
import com.ss.android.evvidex.common.video.videoController.VideoController
import com.ss.android.evvidex.common.video.videoController.ViewAnimator
import com.ss.android.evvidex.common.video.view.IMediaUICallback
import com.ss.android.evvidex.common.video.view.VideoPlayStatus
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.model.VideoModel
import java.lang.ref.WeakReference
import platform.android.extension.findViewByIdCompat

/**
 * Connects one IVideoPlayerView to the controller. The activity and view are held weakly, so this
 * presenter never keeps them alive. View callbacks are skipped once the view is collected.
 */
class VideoPlayerPresenter(activity: Activity, private var pagerName: String) : PlayerControlListener, IMediaUICallback {

    private val activityRef = WeakReference(activity)
    private var playModel: PlayModel? = null
    /**
     * Starts false, so a video fetched off Wi-Fi shows a data warning until
     * setMobilePlayAllowed(true) is called.
     */
    private var mobilePlayAllowed = false
    private var videoController = VideoController.get()
    /**
     * Set only by onConfigurationChanged; true while the player view sits full size in the
     * activity content frame.
     */
    private var isFullScreen = false
    private var viewRef: WeakReference<IVideoPlayerView>? = null
    /**
     * Texture from the last play call; it is wrapped in a new Surface for the controller and given
     * back to the view in onSurfaceTextureRestored.
     */
    private var surfaceTexture: SurfaceTexture? = null

    /**
     * Same flow as playRemoteVideo, but it matches the current video by local path. The texture is
     * stored before the blank-path check, so a blank path leaves it set while nothing plays.
     */
    fun playLocalVideo(playModel: PlayModel, playView: IVideoPlayerView?) {
        val texture = playView?.getTextureView() ?: return
        this.surfaceTexture = texture
        val localPath = playModel.localVideoPath
        if (localPath.isNullOrBlank())
            return
        this.viewRef = WeakReference(playView)
        if (this.playModel?.localVideoPath == playModel.localVideoPath) {
            if (videoController.isVideoPlaying) return
            if (videoController.isVideoPaused) {
                videoController.continuePlay()
                onPlayable()
                if (isFullScreen() != isFullScreen) {
                    toggleFullScreen()
                }
                return
            }
        }
        releaseVideo()
        this.playModel = playModel
        playView.setPlayModel(playModel)
        videoController.setMediaUICallback(this)
        videoController.playLocalVideo(playModel)
        videoController.setSurface(Surface(surfaceTexture))
        videoController.startVideo()
        notifyPrepared()
    }

    /**
     * @param playModel     视频模型
     * @param playView     播放视图
     */
    fun playRemoteVideo(playModel: PlayModel, playView: IVideoPlayerView?) {
        // A view without a texture ends the call before any state changes.
        val texture = playView?.getTextureView() ?: return
        this.surfaceTexture = texture
        this.viewRef = WeakReference(playView)
        // For the same video id, a playing video is left alone. A paused one resumes and the view
        // is told PLAYING.
        if (playModel.ttVid == this.playModel?.ttVid) {
            if (videoController.isVideoPlaying) return
            if (videoController.isVideoPaused) {
                videoController.continuePlay()
                onPlayable()
                // If the requested orientation disagrees with the layout state from
                // onConfigurationChanged, toggleFullScreen is called once to bring them in line.
                if (isFullScreen() != isFullScreen) {
                    toggleFullScreen()
                }
                return
            }
        }
        // The previous video is released, with its watch report, before the new model is stored,
        // so the report uses the old model.
        releaseVideo()
        this.playModel = playModel
        // Carries the controller's current mute state into the new model.
        playModel.isMute = videoController.isMute
        playView.setPlayModel(playModel)
        videoController.setMediaUICallback(this)
        videoController.play(playModel)
        videoController.setSurface(Surface(surfaceTexture))
        videoController.startVideo()
        // Tells the view PREPARED at once, without the sensor change that the controller's
        // onPrepared callback makes.
        notifyPrepared()
    }

    fun pauseVideo() {
        // Only acts while playing; it logs the watched duration as a non-completed play and marks
        // the model paused.
        if (videoController.isVideoPlaying) {
            videoController.pauseVideo()
            val playPosition = videoController.watchedDuration
            LogFacade.videoPlayClick(pagerName, playModel, playPosition, false)
            playModel?.isPausePlay = true
        }
    }

    fun releaseVideo() {
        // Logs and reports the watched duration only when the video is actively playing and not
        // paused. The media is released and the pause flag cleared in every case.
        if (!videoController.isVideoPaused && videoController.isVideoPlaying) {
            val playPosition = videoController.watchedDuration
            LogFacade.videoPlayClick(pagerName, playModel, playPosition, false)
            VideoApi.reportPlayView(playModel?.vid, playPosition)
        }
        videoController.releaseMedia()
        playModel?.isPausePlay = false
    }

    fun seekVideo(videoTime: Long) {
        // Ignored once the media is released; the log sends the model's position as text, or "0"
        // when there is none.
        if (videoController.isVideoReleased()) return
        videoController.seekTo(videoTime)
        LogFacade.videoPlayerViewClick(pagerName, playModel, playModel?.postion?.toString() ?: "0",
                this.isFullScreen())
    }

    fun togglePlay(playModel: PlayModel, playView: IVideoPlayerView?): Boolean {
        // Paused, released, stopped or completed all lead to playRemoteVideo and return true;
        // otherwise the video is paused and false is returned. The log after playing reads the
        // newly stored model.
        if (videoController.isVideoPaused || videoController.isVideoReleased()
                || videoController.isVideoPlaybackStoped() || videoController.isVideoPlaybackCompleted) {
            playRemoteVideo(playModel, playView)
            LogFacade.videoPlayerViewClick(pagerName, this.playModel, "play", isFullScreen)
            return true
        } else {
            pauseVideo()
            LogFacade.videoPlayerViewClick(pagerName, this.playModel, "pause", isFullScreen)
            return false
        }
    }

    fun getPagerName(): String {
        return pagerName;
    }

    fun getCurrentPlayModel(): PlayModel? {
        return this.playModel;
    }

    override fun toggleMute(callback: (mute: Boolean) -> Unit) {
        // Flips the controller's mute state and passes the new value to the callback before
        // logging.
        val newMute = !videoController.isMute
        videoController.setIsMute(newMute)
        callback(newMute)
        LogFacade.videoPlayerViewClick(pagerName, playModel, if (!newMute) "mute" else "sound", isFullScreen())
    }

    override fun setMobilePlayAllowed(isAllowed: Boolean) {
        this.mobilePlayAllowed = isAllowed;
    }

    override fun onProgressUpdate(current: Long, duration: Long) {
        viewRef?.get()?.onProgressChanged(current, duration)
    }

    override fun onFetchedVideoInfo(videoModel: VideoModel): Boolean {
        // Size comes from the first list entry with a positive size, else 0. It is rounded up to
        // whole mebibytes, so 5,500,000 bytes gives ceil(5.25) = 6.
        val size = videoModel.videoRef.mVideoList.firstOrNull { it != null && it.mSize > 0 }?.mSize ?: 0L
        val mb = Math.ceil(size.toDouble() / 1024 / 1024).toInt()
        // Off Wi-Fi without consent, the view shows a warning and true is returned. With consent
        // it only shows the expected usage. On Wi-Fi nothing is shown and false is returned.
        if (!Utils.isWIFI(EvviDexApplication.instance())) {
            if (!mobilePlayAllowed) {
                viewRef?.get()?.showDataWarning(mb)
                return true
            }
            viewRef?.get()?.showDataUsage(mb)
        }
        return false
    }


    override fun onSurfaceTextureRestored(texture: SurfaceTexture?) {
        // Gives the view back the texture stored by the last play call; nothing happens before any
        // play call.
        surfaceTexture?.let { viewRef?.get()?.setTextureView(it) }
    }

    override fun onPrepared() {
        viewRef?.get()?.onPlayStatusChanged(VideoPlayStatus.PREPARED)
        // Requires a current PlayModel. Landscape videos turn the orientation sensor on and others
        // turn it off.
        if (playModel!!.isLandscapeVideo()) {
            // 横屏
            ScreenOrientationUtils.getInstance()?.setOpenSensor(true)
        } else {
            ScreenOrientationUtils.getInstance()?.setOpenSensor(false)
        }
    }

    fun notifyPrepared() {
        viewRef?.get()?.onPlayStatusChanged(VideoPlayStatus.PREPARED)
    }

    override fun onRenderStart() {
        viewRef?.get()?.onPlayStatusChanged(VideoPlayStatus.PLAYING)
    }

    override fun onStalled() {
        viewRef?.get()?.onPlayStatusChanged(VideoPlayStatus.STALLED)
    }

    override fun onPlayable() {
        viewRef?.get()?.onPlayStatusChanged(VideoPlayStatus.PLAYING)
    }

    override fun onPlayPause() {
        viewRef?.get()?.onPlayStatusChanged(VideoPlayStatus.PAUSE)
    }

    override fun onPlayStop() {
        // Turns the sensor off and, if the layout is fullscreen, rotates back before reporting
        // STOP.
        ScreenOrientationUtils.getInstance()?.setOpenSensor(false)
        if (isFullScreen) {
            toggleFullScreen()
        }
        viewRef?.get()?.onPlayStatusChanged(VideoPlayStatus.STOP)
    }

    override fun onPlayCompletion() {
        // COMPLETION is sent first and then UNKNOW, so the view ends in the UNKNOW state.
        viewRef?.get()?.onPlayStatusChanged(VideoPlayStatus.COMPLETION)
        viewRef?.get()?.onPlayStatusChanged(VideoPlayStatus.UNKNOW)
        // Logs and reports the watched duration as a completed play, then clears the pause and
        // auto-play flags.
        val playPosition = videoController.watchedDuration
        LogFacade.videoPlayClick(pagerName, playModel, playPosition, true)
        VideoApi.reportPlayView(playModel?.vid, playPosition)
        playModel?.isPausePlay = false
        playModel?.isAutoPlay = false
    }

    override fun onResolutionRequested(){
        val supportedResolutionList = videoController.supportedResolutionList
        val videoModel = videoController.videoModel
        // Stops unless the controller has a resolution list and video model, a model is set and
        // the view is still alive. The picker's callback applies the choice to both the controller
        // and the model.
        if (supportedResolutionList == null || videoModel == null || this.playModel == null)
            return
        val playerView2 = viewRef?.get() ?: return
        val playModel = playModel!!
        playerView2.showResolutionPicker(playModel, supportedResolutionList, videoModel) {
            videoController.setResolution(it)
            this.playModel?.resolution = it
            LogFacade.videoPlayerViewClick(pagerName, this.playModel!!,
                    "definition")
        }
    }

    fun toggleFullScreen() {
        // Logs only when entering fullscreen as judged by the requested orientation, then asks for
        // a rotation. The view is moved later by onConfigurationChanged.
        if (!isFullScreen()) {
            LogFacade.videoPlayerViewClick(pagerName, playModel, "full_screen")
        }
        ScreenOrientationUtils.getInstance()?.toggleRotate()
    }

    fun isFullScreen(): Boolean {
        // A collected activity counts as not fullscreen; only the two landscape requests count as
        // fullscreen.
        val activity = activityRef.get() ?: return false
        return (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
    }

    override fun onVideoSizeChanged(engine: TTVideoEngine?, width: Int, height: Int) {
        viewRef?.get()?.onVideoSizeChanged(engine, width, height)
    }

    fun onConfigurationChanged(activity: Activity, newConfig: Configuration, rootViewGroup: ViewGroup?) {
        rootViewGroup ?: return
        val decorViewGroup = activity.findViewByIdCompat(android.R.id.content) as ViewGroup
        // Looks for the player view in the content frame first, then under rootViewGroup, and
        // stops if neither has it.
        val playView = decorViewGroup.findViewByIdCompat(R.id.play_view)
                ?: rootViewGroup.findViewByIdCompat(R.id.play_view) ?: return
        val viewGroup = playView.parent as ViewGroup
        // Orientations passing both checks move the view full size into the content frame, reset
        // the root's vertical offset and set the fullscreen and keep-screen-on flags. Otherwise
        // the view returns under rootViewGroup and those flags are reversed.
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT
                && newConfig.orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            isFullScreen = true
            viewGroup.removeView(playView)
            decorViewGroup.addView(playView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
            ViewAnimator.putOn(rootViewGroup).translationY(0f)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            //设置全屏的时候，页面常亮
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            isFullScreen = false
            viewGroup.removeView(playView)
            rootViewGroup.addView(playView)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // The view hears of the new state only after it has been moved.
        viewRef?.get()?.onFullScreenChanged(isFullScreen)
    }
}

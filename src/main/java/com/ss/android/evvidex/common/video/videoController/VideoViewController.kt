/*
 * Binds a shared VideoController engine to one VideoPlayerView at a time and turns lifecycle
 * events, player-view button callbacks and orientation changes into engine calls, analytics logs
 * and window flags. playNewVideo, relayPlayVideo and continuePlayVideo set mPlaySource and
 * mPlayerView and register this object as the view's callbacks. The callback methods then act on
 * that current pair. Texture callbacks hand a Surface to the engine and save the playback position
 * that continuePlayVideo later restores. fullScreenClickAction only requests an orientation; the
 * host must pass the resulting configuration change to onConfigurationChanged, which moves the
 * view between its container and the activity content root.
 */
package com.ss.android.evvidex.common.video.videoController

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.bytedance.bdtracker.VideoApi
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.video.model.PlayModel
import com.ss.android.evvidex.common.video.view.IMediaUICallback
import com.ss.android.evvidex.common.video.view.IPlayerViewCallback
import com.ss.android.evvidex.common.video.view.IVideoViewCallback
import com.ss.android.evvidex.common.video.view.VideoPlayStatus
import com.ss.android.evvidex.common.video.view.VideoPlayerView
import com.ss.ttvideoengine.Resolution
import platform.android.extension.findViewByIdCompat

class VideoViewController(val mActivity: Activity, private val mPagerTag: String): IPlayerViewCallback, IVideoViewCallback {

    /**
     * Model of the video currently bound, carrying its autoplay, pause-play, resolution and
     * resume-position flags; null until a play method succeeds.
     */
    var mPlaySource: PlayModel? = null

    /**
     * View currently receiving engine UI callbacks; replaced on each playNewVideo or
     * relayPlayVideo call.
     */
    private var mPlayerView: VideoPlayerView? = null

    private var mVideoController: VideoController = VideoController.get()

    val videoVid: String
        get() {
            return mVideoController.videoId
        }

    val pageTag: String?
        get() {
            return mPagerTag
        }

    /**
     * Position saved when the texture is destroyed and copied into mPlaySource by
     * continuePlayVideo; reset to 0 once playback is released or completed.
     */
    private var mCurrentPosition: Long = 0

    init {
        mVideoController = VideoController.get()
    }

    /**
     * 停止视频，需要释放资源
     */
    fun videoStop() {

        // Duration is logged and reported only for a session that is still running; pausedVideo
        // and playClickAction already log at pause time, so a paused session is not logged again
        // here.
        if (!mVideoController.isVideoPaused && mVideoController.isVideoPlaying) {
            val watchedDuration = mVideoController.watchedDuration
            LogFacade.videoPlayClick(pageTag, mPlaySource, watchedDuration, false)
            VideoApi.reportPlayView(mPlaySource?.vid, watchedDuration)
        }

        if (!mVideoController.isVideoReleased()) {
            mVideoController.releaseMedia()
        }

        mActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun playNewVideo(playSource: PlayModel, playerView: VideoPlayerView?) {
        if (null == playerView) {
            return
        }
        if (playSource.ttVid.isNullOrEmpty()) {
            return
        }

        // Releases the previous media before the new model is bound, so the previous video's watch
        // time is reported under the previous mPlaySource.
        videoStop()
        playerView.setPlayerViewCallback(null)

        mPlaySource = playSource
        mPlayerView = playerView
        // Must follow the assignment of mPlayerView, because the isAutoPlay getter reads and
        // clears that view's tag.
        mPlaySource!!.isAutoPlay = isAutoPlay

        val parent = (playerView as View).parent as View
        parent.visibility = View.VISIBLE
        mPlayerView?.visibility = View.VISIBLE
        //初始化静音状态
        mPlayerView!!.setMuteStatus(mVideoController.isMute)
        mPlayerView!!.playStart()
        mPlayerView!!.setVideoPlayModel(mPlaySource!!)

        mVideoController.setMediaUICallback((mPlayerView!! as IMediaUICallback))

        mPlayerView!!.setVideoViewCallback(this)
        //设置回调
        mPlayerView!!.setPlayerViewCallback(this)

        // The engine is told what to play first, then given the surface, then started; the surface
        // is attached between preparing and starting.
        mVideoController.play(playSource)

        //设置surface
        val textureView = mPlayerView!!.getTextureView()
        textureView?.let {
            mVideoController.setSurface(Surface(textureView))
        }

        mVideoController.startVideo()

        mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun relayPlayVideo(playSource: PlayModel, playerView: VideoPlayerView) {
        if (playSource.ttVid.isNullOrEmpty()) {
            return
        }

        // The new model inherits the previous model's autoplay and pause-play flags, or false for
        // each when nothing was bound, so a view change keeps the user's play choice.
        playSource.isAutoPlay = mPlaySource?.isAutoPlay ?: false
        playSource.isPausePlay = mPlaySource?.isPausePlay ?: false

        mPlaySource = playSource
        mPlayerView = playerView

        val parent = (mPlayerView as View).parent as View
        parent.visibility = View.VISIBLE

        mPlayerView?.visibility = View.VISIBLE

        mVideoController.setMediaUICallback((mPlayerView!! as IMediaUICallback))

        mPlayerView!!.setVideoPlayModel(mPlaySource!!)
        mPlayerView!!.setMuteStatus(mVideoController.isMute)

        //设置回调
        mPlayerView!!.setVideoViewCallback((this))
        mPlayerView!!.setPlayerViewCallback(this)

        // Unlike playNewVideo, nothing is stopped or restarted: the running engine continues and
        // only its UI callback and surface move to the new view.
        mPlayerView!!.onPlayable()
        mVideoController.continuePlay()

        //设置surface
        val textureView = playerView.getTextureView()
        textureView?.let {
            mVideoController.setSurface(Surface(textureView))
        }

        mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * 继续播放视频
     */
    fun continuePlayVideo() {
        // Returns early when no model is bound or the model has no ttVid.
        if (null == mPlaySource || null == mPlaySource!!.ttVid) {
            return
        }
        mPlaySource!!.currentPosition = mCurrentPosition
        val parent = mPlayerView?.parent as View
        parent.visibility = View.VISIBLE

        mPlayerView?.visibility = View.VISIBLE
        // A different video or a released engine needs the full start path; otherwise the existing
        // session is only re-attached to the view's texture.
        if (mVideoController.isNewVideoPlay(mPlaySource!!)
                || mVideoController.isVideoReleased()) {
            playNewVideo(mPlaySource!!, mPlayerView!!)
        } else {
            val surfaceTexture = mPlayerView?.getTextureView()
            surfaceTexture?.let {
                mVideoController.setSurface(Surface(surfaceTexture))
            }
            //设置播放模式(是否自动或者暂停播放)
            if (mPlayerView!!.getContinuePlayStatus()) {
                mPlayerView!!.setVideoViewStatus(VideoPlayStatus.PLAYING)

                //恢复视频暂停播放进度
                mVideoController.setMediaUICallback((mPlayerView!! as IMediaUICallback))
                mVideoController.continuePlay()
            }
        }
    }

    /**
     * 视频暂停而非释放
     */
    fun pausedVideo() {

        // Does nothing unless playing; resources are kept so continuePlayVideo can resume without
        // restarting.
        if (mVideoController.isVideoPlaying) {
            mVideoController.pauseVideo()
            val watchedDuration = mVideoController.watchedDuration
            LogFacade.videoPlayClick(pageTag, mPlaySource, watchedDuration, false)
        }
    }

    /**
     * 处于非WIFI状态,设置播放状态
     */
    fun setNoWifiPlayStatus(isAutoPlay: Boolean) {
        mVideoController.mNoWifiPlay = isAutoPlay
    }

    /**
     * @param msec the offset in milliseconds from the start to seek to
     */
    fun seekTo(msec: Long) {
        mVideoController.seekTo(msec)
    }

    /**
     * 切换静音
     */
    fun videoMute() {
        // Reads the new state back from the controller before updating the view.
        val isMute = mVideoController.isMute
        mVideoController.setIsMute(!isMute)
        if (null != mPlayerView) {
            mPlayerView!!.setMuteStatus(mVideoController.isMute)
        }
    }

    fun isVideoStoped(): Boolean {
        return mVideoController.isVideoPlaybackStoped()
    }
    fun isVideoReleased(): Boolean {
        return mVideoController.isVideoReleased()
    }

    fun isVideoPlaying(): Boolean {
        return mVideoController.isVideoPlaying
    }

    fun isVideoPaused(): Boolean {
        return mVideoController.isVideoPaused
    }

    /**播放人已经看完了，不需要恢复（true: 已播完）*/
    fun isVideoCompleted(): Boolean {
        return mVideoController.isVideoPlaybackCompleted
    }

    fun getCurrentPosition(): Long {
        return mVideoController.currentPosition
    }

    /**视频播放对外接口回调*/
    override fun onPlayCompletion() {
        //log  视频播放完毕
        val watchedDuration = mVideoController.watchedDuration
        LogFacade.videoPlayClick(pageTag, mPlaySource, watchedDuration, true)
        VideoApi.reportPlayView(mPlaySource?.vid, watchedDuration)
    }

    //播放器交互事件回调
    override fun clarityCheckAction(resolution: Resolution) {
        // The resolution is stored on the model, the model is pushed to the view and only then is
        // the engine switched; nothing happens beyond the cover toggle when no model is bound.
        mPlayerView?.switchCoverViewStatus()

        mPlaySource?.let {
            it.resolution = resolution
        }

        mPlaySource?.let {
            mPlayerView?.setVideoPlayModel(it)
            mVideoController.setResolution(resolution)
            LogFacade.videoPlayerViewClick(mPagerTag, mPlaySource!!, "definition")
        }
    }

    override fun seekProgressAction(progress: Int, postion: String) {
        //seek播放
        mVideoController.seekTo(progress.toLong())
        LogFacade.videoPlayerViewClick(mPagerTag, mPlaySource, postion)
    }

    override fun muteClickAction() {
        // The view and the log use the negation of the state read before toggling; for example a
        // muted player logs "sound" and is shown unmuted.
        val isMute = mVideoController.isMute
        mVideoController.setIsMute(!isMute)
        mPlayerView?.setMuteStatus(!isMute)
        LogFacade.videoPlayerViewClick(pageTag, mPlaySource, if (isMute) "sound" else "mute")
    }

    override fun playClickAction() {
        // Playing pauses; paused or stopped resumes; any other state, such as released, is
        // ignored.
        if (mVideoController.isVideoPlaying) {
            //视频播放
            mVideoController.pauseVideo()
            LogFacade.videoPlayerViewClick(pageTag, mPlaySource, "pause")
            val watchedDuration = mVideoController.watchedDuration
            LogFacade.videoPlayClick(mPagerTag, mPlaySource, watchedDuration, false)
        } else if (mVideoController.isVideoPaused || mVideoController.isVideoPlaybackStoped()) {
            //视频暂停
            mPlaySource?.isPausePlay = true
            //when user click pause play manually, set autoplay false
            mPlaySource?.isAutoPlay = false
            mVideoController.continuePlay()

            mPlayerView?.setAutoHideCoverView(true)
            mPlayerView?.setVideoViewStatus(VideoPlayStatus.PLAYING)

            LogFacade.videoPlayerViewClick(pageTag, mPlaySource, "play")
        }
    }

    override fun fullScreenClickAction() {
        // Only the orientation is requested here; the view is moved by onConfigurationChanged once
        // the activity reports the new configuration.
        if (isFullScreen()){
            mActivity.requestedOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT//切换画面为竖屏
        }else{
            mActivity.requestedOrientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE//切换画面为横屏
            LogFacade.videoPlayerViewClick(pageTag, mPlaySource, "full_screen")
        }
    }

    fun isFullScreen(): Boolean {
        // Compares the requested orientation, not the current one, so only
        // SCREEN_ORIENTATION_LANDSCAPE counts; a sensor-landscape request would read as not full
        // screen.
        return mActivity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun onSetFullScreen(isFullScreen: Boolean) {
    }

    private var mSurfaceTexture: SurfaceTexture? = null
    private var mSurface: Surface? = null


    override fun textureViewCreated(pSurfaceTexture: SurfaceTexture) {
        // When the engine is paused and the portrait full-screen flag is set, the stored texture
        // is put back on the view so the paused frame is kept; otherwise the new texture is stored
        // and wrapped in a fresh Surface.
        if(mSurfaceTexture!=null && mVideoController.isVideoPaused && mPortraitFullScreenRequested){
            mPlayerView?.setTextureView(mSurfaceTexture!!)
            if(mPortraitFullScreenRequested) {
                mPortraitFullScreenRequested = false
            }
        }else{
            mSurfaceTexture = pSurfaceTexture
            mSurface = Surface(pSurfaceTexture)
        }
        mVideoController.setSurface(mSurface!!)
    }

    override fun textureViewDestroyed( surface: SurfaceTexture) {
        // The position is saved before the view's texture goes away, so continuePlayVideo can
        // restore it; for example a video completed at 30000 ms is reset to 0 and restarts from
        // the beginning.
        mCurrentPosition = mVideoController.currentPosition
        //恢复\退出全屏模式  清空currentPosition  从头播放
        if (isVideoReleased() || isVideoCompleted()) {
            mCurrentPosition = 0
            mPlayerView?.setVideoViewStatus(VideoPlayStatus.UNKNOW)
        }
    }

    private var mPortraitFullScreenRequested = false
    fun onConfigurationChanged(activity: Activity, newConfig: Configuration, playerView: VideoPlayerView?,
                               containerLayout: ViewGroup, changeFullScreen: Boolean = true) {
        // Returns without changes when the view is null, is not a View or has no ViewGroup parent.
        val player = playerView as? View ?: return
        val parent = playerView.parent as? ViewGroup ?: return


        val contentRootView = activity.findViewByIdCompat<ViewGroup>(android.R.id.content) as ViewGroup
        // Full-screen mode is cleared first, and each branch then sets the value for the new
        // orientation.
        playerView.setVideoFullScreen(false)
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//切换为竖屏
            //设置竖屏参数
            playerView.setVideoFullScreen(false)
            // Portrait moves the player back into the caller's container at MATCH_PARENT size.
            parent.removeView(player)
            containerLayout.addView(player, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // With changeFullScreen false, the window's full-screen flags are left as they are and
            // only the view is moved.
            if(changeFullScreen) {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            }
        } else {        //切换为横屏
            //设置横屏参数
            playerView.setVideoFullScreen(true)
            // Landscape moves the player into the activity's content root so it covers the whole
            // window, and clears any vertical translation left from the portrait layout.
            parent.removeView(player)
            contentRootView.addView(player, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            ViewAnimator.putOn(player).translationY(0f)
            if(changeFullScreen) {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

            }
            // Keep-screen-on is added only on entering landscape.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private val isAutoPlay: Boolean
        get() {
            // Autoplay is signalled by the view tag "auto_play"; reading it clears the tag, so it
            // applies to one start only and a second read returns false.
            val autoPlay = mPlayerView?.tag == "auto_play"
            mPlayerView?.tag = ""
            return autoPlay
        }

}

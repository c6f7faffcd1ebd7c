/*
 * Shows one video wallpaper page through a WallpaperPlayerView that fills this frame. setViewData
 * stores the card and loads its cover image. tryPlay and startPlayback start the video, and the
 * click action setters pass their values on to the player view. Until setViewData is called with a
 * card that has a ttVideoId, videoId stays null and both play calls do nothing.
 */
package com.ss.android.evvidex.wallpaper.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.video.model.PlayModel
import com.ss.android.evvidex.common.video.videoController.VideoController
import platform.http.PageLifecycle
import platform.util.action.Action0

class VideoWallpaperDisplayView : FrameLayout {

    lateinit var mVideoController: VideoController

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // playerView is lateinit and is set here. Both shorter constructors chain to this one, so
        // it is set before any setter can use it.
        playerView = WallpaperPlayerView(context)
        addView(playerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    private var videoId: String? = null
    private var videoCard: VideoCard? = null
    private var faceUrl: String? = null
    private var position: Int = 0
    var playClickAction: Action0? = null
        set(value) {
            // The value is passed on as the player's cover image click; the adapter uses this to
            // start playback.
            playerView.faceImageClickAction = value
        }
    var playAreaClickAction: Action0? = null
        set(value) {
            playerView.palyAreaClickAction = value
        }

    fun setViewData(pageLifecycle: PageLifecycle, position: Int, videoCard: VideoCard?, faceUrl: String?) {
        // If the card or its ttVideoId is null, nothing is stored and any earlier values remain.
        videoCard?.ttVideoId?.run {
            this@VideoWallpaperDisplayView.position = position
            this@VideoWallpaperDisplayView.videoCard = videoCard
            videoId = this
            this@VideoWallpaperDisplayView.faceUrl = faceUrl
            loadFaceImage(pageLifecycle)
        }
    }

    private fun loadFaceImage(pageLifecycle: PageLifecycle) {
        // A missing width or height is passed as 0.
        val vw = this.videoCard?.videoWidth?.toInt()?:0
        val vh = this.videoCard?.videoHeight?.toInt()?:0
        playerView.setFaceImage(pageLifecycle, faceUrl, vw, vh)
    }

    fun tryPlay() {
        videoId?.run {
            // Off Wi-Fi, shows a tip to tap instead of playing on its own.
            if (!Utils.isWIFI(EvviDexApplication.instance())) {
                playerView.setPlayTextTip(true, "非WIFI网络，点击播放")
            } else {
                startPlayback()
            }
        }
    }

    fun startPlayback() {
        videoId?.run {
            // Hides the tip before playing; the text is what the tip shows when it is displayed
            // again.
            playerView.setPlayTextTip(false, "点击再次播放")
            var playModel: PlayModel = PlayModel(this, "", "", 0)
            playerView.playVideo(playModel)
        }
    }

    private lateinit var playerView: WallpaperPlayerView

}

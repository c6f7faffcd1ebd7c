/*
 * Lists what a player view must do for the presenter. It shows play states, progress, size
 * changes, mobile-data prompts given in megabytes, fullscreen changes and a resolution picker. It
 * also hands over or takes back the SurfaceTexture the video is drawn on.
 */
package com.bytedance.bdtracker

import android.graphics.SurfaceTexture
import com.ss.android.evvidex.common.video.model.PlayModel
import com.ss.ttvideoengine.Resolution
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.model.VideoModel

interface IVideoPlayerView {
    fun onVideoSizeChanged(engine: TTVideoEngine?, width: Int, height: Int)
    fun showDataWarning(mb:Int)
    fun setPlayModel(playModel: PlayModel)
    fun showDataUsage(mb: Int)
    fun onPlayStatusChanged(status: Int)
    fun onProgressChanged(current: Long, total: Long)
    fun getTextureView(): SurfaceTexture?
    fun setTextureView(textureView: SurfaceTexture?)
    /**
     * The callback gets the resolution the user picked, which the presenter then applies.
     */
    fun showResolutionPicker(playModel: PlayModel, resolutionList: ArrayList<Resolution>, videoModel: VideoModel?, callback: (Resolution) -> Unit) //选择清晰度
    fun onFullScreenChanged(fullscreen: Boolean)
}

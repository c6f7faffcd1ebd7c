/*
 * VideoController is a single shared player built on BaseVideoController, reached only through
 * get(). Its override of onFetchedVideoInfo picks a starting resolution from the network type and
 * device level, using supportedResolutionList, which drops 4K. It calls setResolution and also
 * records the choice on mCurPlayModel. It relies on base-class state such as videoId,
 * currentPosition and mCurPlayModel.
 */
package com.ss.android.evvidex.common.video.videoController

import android.content.Context
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.util.DeviceUtil
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.video.model.PlayModel
import com.ss.ttvideoengine.Resolution
import com.ss.ttvideoengine.SeekCompletionListener
import com.ss.ttvideoengine.model.VideoModel

class VideoController private constructor(): BaseVideoController(), SeekCompletionListener {

    companion object {
        @JvmStatic
        fun getDefinitionText(resolution: Resolution): String { //分辨率
            return when (resolution) {
                Resolution.Standard -> "流畅"
                Resolution.High ->  "高清"
                Resolution.SuperHigh ->  "超清"
                Resolution.ExtremelyHigh ->  "1080p"
                Resolution.FourK ->  "4k"
                else -> resolution.name
            }
        }

        @JvmStatic
        fun get(): VideoController {
            return Inner.videoController
        }
    }

    /**
     * The JVM initializes the holder object on first access, so get() always returns this one
     * instance, created lazily.
     */
    private object Inner {
        val videoController = VideoController()
    }

    fun isNewVideoPlay(playModel: PlayModel) : Boolean {
        // The model counts as new when its ttVid differs from the videoId the base class currently
        // holds.
        return videoId != playModel.ttVid
    }

    override fun onCompletion(success: Boolean) {

    }

    override fun play(playModel: PlayModel) {
        LogcatUtils.e("play")
        super.play(playModel)
    }

    override fun onFetchedVideoInfo(model: VideoModel?): Boolean {
        val isPlay = super.onFetchedVideoInfo(model)
        if (model == null) {
            return isPlay
        }
        val resolutionList = supportedResolutionList
        val currentPosition = currentPosition
        // A resolution is chosen only for a fresh start; playback already past position 0 keeps
        // its resolution, and an absent or empty list skips the choice.
        if (currentPosition > 0 || resolutionList == null || resolutionList.isEmpty()) {
            return isPlay
        }
        var selectResolution: Resolution;
        val appContext = EvviDexApplication.instance() as Context
        if (Utils.isWIFI(appContext)) {
            val machineLevel = DeviceUtil.getMachineLevel(appContext)
            // With the list [Standard, High, SuperHigh, ExtremelyHigh] on Wi-Fi, BAD or LOW takes
            // Standard, MIDDLE takes index 2 (SuperHigh), and any other level takes ExtremelyHigh;
            // off Wi-Fi, the first entry is used.
            if (machineLevel == DeviceUtil.LEVEL.BAD || machineLevel == DeviceUtil.LEVEL.LOW) {
                selectResolution = resolutionList.first()
            } else if (machineLevel == DeviceUtil.LEVEL.MIDDLE) {
                if (resolutionList.size > 2) {
                    selectResolution = resolutionList.get(resolutionList.size - 2)
                } else {
                    selectResolution = resolutionList.last()
                }
            } else {
                selectResolution = resolutionList.last()
            }
        } else {
            selectResolution = resolutionList.first()
        }
        setResolution(selectResolution)
        // If there is no current play model, the safe call skips this step.
        mCurPlayModel?.resolution = selectResolution
        // The base result is returned unchanged, whatever resolution was selected.
        return isPlay
    }

    /**
     *从暂停状态继续播放
     */
    fun continuePlay() {
        startVideo()
    }

    /**
     * 暂停当前视频
     */
    override fun pauseVideo() {
        super.pauseVideo()
    }

    /**
     * Returns a new list of the supported types without FourK, or null when the base reports none.
     */
    val supportedResolutionList: ArrayList<Resolution>? get() {
        val resolutionList = supportedResolutionTypes
        if (resolutionList != null) {
            val resolutions = ArrayList<Resolution>(resolutionList.toList())
            if (resolutionList.contains(Resolution.FourK)) {
                resolutions.remove(Resolution.FourK)
            }
            return resolutions
        }
        return null
    }

}

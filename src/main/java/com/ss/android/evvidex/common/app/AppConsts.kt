/*
 * Holds process-wide mutable flags and URLs; each channel check can be true only when
 * mAppFirstInstall is set and the channel name contains the given marker.
 */
package com.ss.android.evvidex.common.app

object AppConsts {
    var mAppLandPageOpenUrlType : String = ""

    /**
     * 首页红包链接
     */
    var mainRedPacketUrl : String = ""
    var mAppFirstInstall : Boolean = false
    var wallpaperTosName = "evvidex.fullscreen"

    /**
     * 检测当前渠道是否能预览运营版本
     */
    fun checkAppChannelForPreview(): Boolean {
        return if(mAppFirstInstall) {
            EvviDexAppContext.mChannel.contains("preview")
        } else {
            false
        }
    }

    fun checkAppChannelForSkipLogin(): Boolean {
        return if(mAppFirstInstall) {
            EvviDexAppContext.mChannel.contains("skiplogin")
        } else {
            false
        }
    }

    /**
     * True only when the preview check passes and the landing-page type is exactly "publish".
     */
    fun checkLandPageOpenUrlTypeIsPublish(): Boolean {
        return checkAppChannelForPreview() && "publish" == mAppLandPageOpenUrlType
    }

}

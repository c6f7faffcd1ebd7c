package com.ss.android.evvidex.common.app

import com.bytedance.ies.geckoclient.GeckoClient

/**
 * Start-up steps of the application that belong to the shared core.
 */
object EvviDexApplicationPart {

    /** Gives the Gecko resource client the app's key, version and device id before first use. */
    @JvmStatic
    fun initGeckoClient() {
        GeckoClient.init(EvviDexAppContext.APPKEY, EvviDexAppContext.getVersion().ifEmpty { "1.0" },
                EvviDexDeviceHelper.getDeviceId())
    }

    /** The pull-to-refresh views keep the library's own labels and animations. */
    @JvmStatic
    fun initPullToRefresh() {
    }
}

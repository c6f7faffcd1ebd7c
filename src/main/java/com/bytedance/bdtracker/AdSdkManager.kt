/*
 * Keeps one process-wide wrapper around the TTAdSdk ad SDK. init configures the SDK once and sets
 * a shared flag. getAdManager returns the SDK manager only after that flag is set, so callers must
 * call init first. buildAdSlot turns a reward type string into an ad request slot.
 */
package com.bytedance.bdtracker

import android.content.Context
import com.bytedance.common.utility.UIUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.EvviDexAppContext

@Suppress("DEPRECATED_IDENTITY_EQUALS")
class AdSdkManager private constructor() {
    companion object {
        /**
         * Set once by init and never cleared, so repeated init calls on the singleton do nothing.
         */
        private var sInit = false
        //Lazy的参数是SYNCHRONIZED，即线程安全的
        val instance: AdSdkManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AdSdkManager() }
    }

    /**
     * buildAdSlot accepts only these two type strings; each maps to its own code id below and is
     * also sent in the slot's media extra.
     */
    private val lookAdType = "lookad"
    private val checkInType = "checkin"
    private val appId = "YOUR_APP_ID"
    private val checkInCodeId = "YOUR_CHECKIN_CODE_ID"
    private val lookAdCodeId = "YOUR_LOOKAD_CODE_ID"

    fun getAdManager(): TTAdManager? {
        // Before init the SDK manager is withheld, so callers get null and must call init first,
        // as RewardVideoAdLoader does.
        if (!sInit) {
            return null
        }
        return TTAdSdk.getAdManager()
    }

    fun init(context: Context) {
        if (!sInit) {
            TTAdSdk.init(context,
                    TTAdConfig.Builder()
                            .appId(appId)
                            .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                            .appName(EvviDexAppContext.appName)
                            .titleBarTheme(1)
                            .allowShowNotify(true) //是否允许sdk展示通知栏提示
                            .directDownloadNetworkType(4, 5) //允许直接下载的网络状态集合
                            .supportMultiProcess(false) //是否支持多进程，true支持
                            .build())
            // The flag is set only after TTAdSdk.init returns, so if that call throws, a later
            // init call tries again.
            sInit = true
        }
    }

    //创建广告位
    fun buildAdSlot(rdType: String): AdSlot? {
        val rdCodeId: String
        if (rdType == lookAdType) {
            rdCodeId = lookAdCodeId
        } else if (rdType == checkInType) {
            rdCodeId = checkInCodeId
        } else {
            // Any other type maps to an empty id, which the check below turns into a null slot.
            rdCodeId = ""
        }
        if (rdCodeId.isEmpty()) {
            return null
        }
        return AdSlot.Builder()
                .setCodeId(rdCodeId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(UIUtils.getScreenWidth(EvviDexAppContext.context), UIUtils.getScreenHeight(EvviDexAppContext.context))
                .setUserID(AccountManager.getUserId()) //用户id,必传参数
                .setMediaExtra("{\"platform\":\"android\",\"fb_type\":\"" + rdType + "\"}") //附加参数，可选
                .setOrientation(1) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build()
    }
}

/*
 * Loads one rewarded video ad per call, shows it on the given activity and reports back through
 * two callbacks. The constructor makes sure the ad SDK is initialised and creates the native ad
 * loader. loadAndShowRewardVideo builds a slot through AdSdkManager and requests the ad. When the
 * ad arrives, it attaches interaction and download listeners and shows the ad at once. The reward
 * state lives in locals captured by those listeners, so each call tracks its own reward flag. The
 * load callback says whether an ad was obtained; the close callback says whether the reward was
 * verified.
 */
package com.bytedance.bdtracker

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.applog.LogUtil
import com.ss.android.evvidex.common.base.BaseActivity
import platform.android.util.ToastUtils

@Suppress("IMPLICIT_CAST_TO_ANY", "DEPRECATED_IDENTITY_EQUALS")
class RewardVideoAdLoader(activity: BaseActivity) {

    /**
     * Used for the SDK permission request and, through getActivity, as the host the ad is shown
     * on.
     */
    private val activity:BaseActivity

    /**
     * Stays null if no SDK manager can be obtained even after init; every later load then fails at
     * once with loadVideoCallBack(false).
     */
    private var adNative: TTAdNative? = null

    /**
     * adNative is set from the ad manager; if the SDK was not yet initialised, init() is called
     * here and the manager is fetched again before adNative is created.
     */
    init {
        this.activity = activity
        var ttAdManager = AdSdkManager.instance.getAdManager()
        if (ttAdManager == null){
            AdSdkManager.instance.init(this.activity.applicationContext)
            ttAdManager = AdSdkManager.instance.getAdManager()
        }
        ttAdManager?.requestPermissionIfNecessary(this.activity)
        // The loader is created with the application context; the activity is used only for the
        // permission request and when showing.
        adNative = ttAdManager?.createAdNative(EvviDexAppContext.context.applicationContext)
    }

    fun getActivity(): BaseActivity {
        return this.activity
    }

    fun loadAndShowRewardVideo(rdType:String,loadVideoCallBack:(isSuccess:Boolean)->Unit,videoCloseCallBack:(isReward:Boolean)->Unit){
        val adSlot =  AdSdkManager.instance.buildAdSlot(rdType)
        // An unknown ad type gives no slot, so the load callback gets false and no request is
        // made.
        if (adSlot == null){
            loadVideoCallBack(false)
            return
        }
        //请求广告，对请求回调的广告作渲染处理
        var mTTRewardVideoAd:TTRewardVideoAd? = null
        var mHasShowDownloadActive: Boolean = false
        var mIsRewardVideo:Boolean = false
        if (adNative != null){
            adNative!!.loadRewardVideoAd(adSlot, object :TTAdNative.RewardVideoAdListener{
                override fun onError(code: Int, message: String) {
                    LogUtil.d("rewardVideoAd message=" + message + ";code=" + code)
                    // A failed load calls only the load callback; videoCloseCallBack is never
                    // called in this case.
                    loadVideoCallBack(false)
                }
                // The ad is not held back until caching finishes; it is shown as soon as
                // onRewardVideoAdLoad fires.
                override fun onRewardVideoCached() {
                    LogUtil.d("rewardVideoAd video cached")
                }

                override fun onRewardVideoAdLoad(ttRewardVideoAd: TTRewardVideoAd) {
                    LogUtil.d("rewardVideoAd Load")
                    mTTRewardVideoAd = ttRewardVideoAd
                    mTTRewardVideoAd?.setRewardAdInteractionListener(object :TTRewardVideoAd.RewardAdInteractionListener{
                        override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String) {
                            LogUtil.d("rewardVideoAd verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName)
                            // The latest verify result is kept, and a later onVideoError resets it
                            // to false.
                            mIsRewardVideo = rewardVerify
                        }

                        override fun onVideoComplete() {
                            LogUtil.d("rewardVideoAd complete")
                        }

                        override fun onVideoError() {
                            LogUtil.d("rewardVideoAd error")
                            mIsRewardVideo = false
                        }

                        override fun onSkippedVideo() {
                            LogUtil.d("rewardVideoAd skipped")
                        }

                        override fun onAdShow() {
                            LogUtil.d("rewardVideoAd show")
                        }

                        override fun onAdVideoBarClick() {
                            LogUtil.d("rewardVideoAd bar click")
                        }

                        override fun onAdClose() {
                            LogUtil.d("rewardVideoAd close")
                            // Passes on the reward state reached before closing. Verify true, then
                            // close, gives true; verify true, then a video error, then close,
                            // gives false.
                            videoCloseCallBack(mIsRewardVideo)
                        }

                    })
                    mTTRewardVideoAd?.setDownloadListener(object :TTAppDownloadListener{
                        override fun onIdle() {
                            // Clearing the flag lets the next active download log its message
                            // again, so onDownloadActive logs once for each active stretch despite
                            // repeated progress calls.
                            mHasShowDownloadActive = false
                        }

                        override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                            if (!mHasShowDownloadActive) {
                                mHasShowDownloadActive = true
                                LogUtil.d("下载中，点击下载区域暂停")

                            }
                        }

                        override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                            LogUtil.d("下载暂停，点击下载区域继续")
                        }

                        override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                            LogUtil.d("下载失败，点击下载区域重新下载")
                        }

                        override fun onInstalled(fileName: String, appName: String) {
                            LogUtil.d("安装完成，点击下载区域打开")
                        }

                        override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
                            LogUtil.d("下载完成，点击下载区域重新下载")
                        }
                    })
                    // Success is reported before the ad is shown, so the caller learns the load
                    // result before the close callback can fire.
                    loadVideoCallBack(true)
                    if (mTTRewardVideoAd != null){
                        mTTRewardVideoAd?.showRewardVideoAd(getActivity())

                        // The local is cleared right after showing, so this path shows the loaded
                        // ad only once.
                        mTTRewardVideoAd = null
                    }else{
                        ToastUtils.showCenter("未加载到广告，请先稍后在试试！")
                    }
                }

            })
        } else {
            loadVideoCallBack(false)
        }
    }
}

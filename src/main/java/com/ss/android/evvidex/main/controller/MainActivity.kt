/*
 * Runs the app's main screen: a bottom tab bar whose tabs are fragments placed by a page adapter
 * into a plain FrameLayout, which the activity drives by hand instead of through a ViewPager. The
 * active tab name is kept in mTabName and passed through selectTab, selectTabFragment and
 * onPageBack; it is read from the saved state or the launch intent, and saved again in
 * onSaveInstanceState. EventBus handlers react to events about publishing, uploads and red
 * packets, and about the publish entry overlay and the tab bar. A WeakHandler queues delayed work:
 * opening references, red packet dialogs, red dot refreshes and account binding. onCreate must run
 * its steps in order: parse the intent, bind the views, register with EventBus, prune restored
 * fragments, then start the startup tasks.
 */
package com.ss.android.evvidex.main.controller

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.bytedance.bdtracker.AdSdkManager
import com.bytedance.bdtracker.AppSettingsApi
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.FeedbackListFetcher
import com.bytedance.bdtracker.FilterLookupManager
import com.bytedance.bdtracker.Flag
import com.bytedance.bdtracker.FocusState
import com.bytedance.bdtracker.LicenseHelper
import com.bytedance.bdtracker.LocalSyncController
import com.bytedance.bdtracker.MainPopupManager
import com.bytedance.bdtracker.MainRequests
import com.bytedance.bdtracker.MainTabHelper
import com.bytedance.bdtracker.PhotoThumbnailManager
import com.bytedance.bdtracker.ReservedPlaceholder
import com.bytedance.bdtracker.PublishRequestEvent
import com.bytedance.bdtracker.PublishTipInfo
import com.bytedance.bdtracker.ReferenceHolder
import com.bytedance.bdtracker.ShowFlag
import com.bytedance.bdtracker.StatusCallback
import com.bytedance.bdtracker.SkyAnimationResManager
import com.bytedance.bdtracker.TagShareHelper
import com.bytedance.bdtracker.ToutiaoSyncLogger
import com.bytedance.bdtracker.UploadStatus
import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.UserMessageApi
import com.bytedance.bdtracker.WaterColorConfig
import com.bytedance.common.utility.collection.WeakHandler
import com.bytedance.sdk.openadsdk.TTAdManager
import com.ss.android.instrumentation.LaunchDurationManager
import com.ss.android.pushmanager.client.PushSettingManager
import com.ss.android.evvidex.R
import com.ss.android.evvidex.account.controller.PersonalInfoProtectGuideDialogFragment
import com.ss.android.evvidex.comment.eventbus.PhotoUpLoadProgressEvent
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AccountRedDotInfo
import com.ss.android.evvidex.common.app.AppConsts
import com.ss.android.evvidex.common.app.AppSettingConsts
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.ShareTagProcessLifecycleImpl
import com.ss.android.evvidex.common.app.TestingEnvManager
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.app.newRefer
import com.ss.android.evvidex.common.applog.MainActivityLogHelper
import com.ss.android.evvidex.common.applog.PublishLogHelper
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.base.BackHandledInterface
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil
import com.ss.android.evvidex.common.base.OnMainFragmentCallBack
import com.ss.android.evvidex.common.base.TCReactNativeObject
import com.ss.android.evvidex.common.dialog.controller.RedPacketEventPostDialogFragment
import com.ss.android.evvidex.common.dialog.controller.EvvidexConfirmDialogFragment
import com.ss.android.evvidex.common.entity.RedPacketEntity
import com.ss.android.evvidex.common.entity.ReferenceEntity
import com.ss.android.evvidex.common.eventbus.AppChannelLandPageEvent
import com.ss.android.evvidex.common.eventbus.CreatePicBlogEvent
import com.ss.android.evvidex.common.eventbus.MainTabVisibleEvent
import com.ss.android.evvidex.common.eventbus.OpenRedPacketEvent
import com.ss.android.evvidex.common.eventbus.WallCatPushEvent
import com.ss.android.evvidex.common.fragment.PageNameUtils
import com.ss.android.evvidex.common.fragment.EvviDexFragmentPageAdapter
import com.ss.android.evvidex.common.music.MediaPlayerController
import com.ss.android.evvidex.common.util.AppUtil
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefTipUtils
import com.ss.android.evvidex.dynamic.controller.ReviewFragment
import com.ss.android.evvidex.dynamic.model.NewsTotalResultModel
import com.ss.android.evvidex.feed.controller.RecommendFragment
import com.ss.android.evvidex.find.controller.FindFragment
import com.ss.android.evvidex.main.entry.PublishEntryViewContainer
import com.ss.android.evvidex.main.view.MainPublishTipView
import com.ss.android.evvidex.main.view.MainTabView
import com.ss.android.evvidex.mine.controller.UserPagerFragment
import com.ss.android.evvidex.mine.model.SiteResultModel
import com.ss.android.evvidex.photomovie.controller.MusicAlbumTabPagerFragment
import com.ss.android.evvidex.publish.controller.PhotoPublishStartActivity
import de.greenrobot.event.EventBus
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmOverloads
import org.json.JSONException
import org.json.JSONObject
import platform.android.extension.bind
import platform.android.extension.fillStatusBarColor
import platform.android.extension.visible
import platform.android.util.ImmersedStatusBarHelper
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.social.BdOpenHelper
import platform.social.auth.AuthAction
import platform.social.auth.AuthPlatform
import platform.social.auth.DefaultAuthListener
import platform.util.action.Action0
import platform.util.action.Action1
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Besides being the activity, it is the WeakHandler callback, the holder of the fragment that gets
 * back presses first, and the callback that tab fragments use to switch tabs and pages.
 */
class MainActivity : BaseActivity(), WeakHandler.IHandler, BackHandledInterface, OnMainFragmentCallBack {

    private lateinit var mLogHelper: MainActivityLogHelper
    private lateinit var mMainDialogManager: MainPopupManager

    private var mRootView: RelativeLayout? = null

    private lateinit var mFragmentContainer: FrameLayout

    private lateinit var mMainTabView: MainTabView

    /**
     * Set from the "tab_to_top" extra on a fresh start or a new intent, and passed as the refresh
     * flag to selectTab in onNewIntent.
     */
    private var mTabToTop = false

    /**
     * Set by the tab fragments through setSelectedFragment. onBackPressed offers the back press to
     * this fragment before the activity handles it.
     */
    private var mSelectedFragment: BackHandledFragment? = null

    /**
     * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
     * exits the app.
     */
    private var mLastBackPressTime: Long = 0

    /**
     * Lets selectTab skip a home reload when the home tab is tapped again within 2000 ms.
     */
    private var mLastHomeRefreshTime: Long = 0// 上次点击首页tab的时间

    // 上次发布图文的时间
    private var mLastCreatePicNanos: Long = 0

    // 是否正在上传图文
    private var mPhotoUploading = false

    // 是否需要申请权限
    private var mPermissionPending = false

    private val publishEntryView by bind<PublishEntryViewContainer>(R.id.main_rl_entry_container)

    /**
     * Key of the selected bottom tab, such as "home", "find", "mine" or "message". The login
     * redirects in selectTab restore it when they refuse a tab.
     */
    private var mTabName = "home"

    private var mTabReferer = ""

    var wallCat: String = ""

    /**
     * Sub-page inside the home tab. It is passed to HomeFragmentNew when the fragment is created
     * and to onPageBack on a new intent.
     */
    private var mTabPageName: String = "recommend"

    private var mLoginType = ""

    /**
     * Post id that the home recommend page should pin on top. getItem and onPageBack clear it once
     * it has been handed to a fragment, so it is used only once.
     */
    private var mTopPostId: String = ""

    private var mFollowTopPostId = ""

    /**
     * A WeakHandler is used, so queued delayed messages do not keep a strong reference to this
     * activity.
     */
    private val mHandler = WeakHandler(this)

    // 底部tab切换
    private val mPageAdapter = object : EvviDexFragmentPageAdapter(
        this@MainActivity.supportFragmentManager
    ) {

        // The adapter always offers four positions. MainTabHelper maps each position to a tab
        // name, and an unknown name falls back to the home fragment.
        override fun getCount(): Int = 4

        // The adapter calls this only when it has no fragment with the tag for this position, so
        // the one-shot values read here reach only a newly created fragment.
        override fun getItem(position: Int): Fragment {
            val fragment: Fragment
            LogcatUtils.e(this@MainActivity.javaClass.simpleName + " getItem " + position)
            when (MainTabHelper.getTabNameByPosition(position)) {
                "home" -> {
                    fragment = HomeFragmentNew.newInstance(
                        this@MainActivity,
                        mTabPageName,
                        mTopPostId
                    )
                    mTopPostId = ""
                }

                "find" -> {
                    fragment = FindFragment.newInstance(this@MainActivity)
                    mFollowTopPostId = ""
                }

                "message" -> fragment = ReviewFragment.instantiation(
                    "",
                    pageName,
                    true
                )

                "mine" -> fragment = UserPagerFragment.newInstance(
                    mReferer,
                    AccountManager.instance().userId,
                    true,
                    false,
                    true,
                    this@MainActivity.javaClass.simpleName,
                    ""
                )

                else -> fragment = HomeFragmentNew.newInstance(
                    this@MainActivity,
                    mTabPageName,
                    mTopPostId
                )
            }
            return fragment
        }
    }

    /**
     * Together with setupStartupTasks, this defers the ad SDK permission request until the privacy
     * guide dialog is closed, so the two prompts never show at the same time.
     */
    private val mPersonalInfoGuideListener = object : PersonalInfoProtectGuideDialogFragment.DismissListener {

        override fun onDismiss() {
            // mPermissionPending is true only when setupStartupTasks showed the guide on a fresh
            // launch. Clearing it means a later dismiss does not ask again.
            if (mPermissionPending) {
                // dismiss + 申请权限
                AdSdkManager.instance.getAdManager()?.let {
                    it.requestPermissionIfNecessary(this@MainActivity)
                }
                mPermissionPending = false
            }
        }

    }

    private val mConfirmDialogListener = object : EvvidexConfirmDialogFragment.EvvidexConfirmDialogListener {

        // Starts the auth flow for the BdOpen platform. A successful result comes back in
        // BdOpenAuthListener.onContinue, which passes the code to the handler.
        override fun onPositiveClicked() {
            val authListener = BdOpenAuthListener()
            AuthAction.Builder(this@MainActivity)
                .platform(AuthPlatform.BdOpen)
                .listener(authListener).build().doAuth()
            ToutiaoSyncLogger.logPopupClick(true)
        }

        override fun onCancelClicked() {
            ToutiaoSyncLogger.logPopupClick(false)
        }
    }

    private inner class BdOpenAuthListener : DefaultAuthListener() {
        override fun onCancel(platform: AuthPlatform) {
            super.onCancel(platform)
            ToastUtils.show("授权已经取消")
            ToutiaoSyncLogger.logSyncResult(false, "pop_up")
        }

        override fun onError(platform: AuthPlatform, t: Throwable) {
            super.onError(platform, t)
            ToastUtils.show("授权出错了:${t.message}")
            ToutiaoSyncLogger.logSyncResult(false, "pop_up")
        }

        /**
         * The code is sent to the handler as MSG_BIND_SYNC_API, and handleMsg checks it with
         * LocalSyncController before it marks the account as bound.
         */
        override fun onContinue(platform: AuthPlatform, code: String) {
            super.onContinue(platform, code)
            val message = Message.obtain()
            message.obj = code
            message.what = MSG_BIND_SYNC_API
            mHandler.sendMessage(message)
        }

        override fun onComplete(platform: AuthPlatform, data: Map<String, String>) {
            super.onComplete(platform, data)
        }

    }

    private val mRedPacketDialogListener = object : RedPacketEventPostDialogFragment.OnRedPacketEventPostDialogListener {

        // Opens the page behind AppConsts.mainRedPacketUrl, which refreshRedDots fills from the
        // news total response. A URL that cannot be parsed is ignored, and any exception is
        // printed instead of being thrown.
        override fun onMoreEventClicked(redPacketEntity: RedPacketEntity?) {
            try {
                val referenceEntity = BridgeUtil.parseWebViewUrl(AppConsts.mainRedPacketUrl)
                if (referenceEntity != null) {
                    BridgeUtil.openPageFromType(this@MainActivity, null, referenceEntity, pageName)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        override fun onCancelClicked() {

        }

    }

    /**
     * Attached by selectTabFragment to the music album tab pager, so that the bottom tab bar
     * slides with that pager.
     */
    private val mMusicAlbumPageListener = object : ViewPager.OnPageChangeListener {

        // The last selected page. It is kept so that the final translation can be applied again
        // when the scroll settles.
        private var mSelectedPosition: Int = 0

        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                updateTabTranslation(mSelectedPosition)
            }
        }

        // Only a drag away from page 0 moves the bar live. For example, an offset of 0.3 shifts
        // the bar left by 30 percent of its width.
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            if (position == 0) {
                setTabTranslation(position, positionOffset)
            }
        }

        override fun onPageSelected(position: Int) {
            mSelectedPosition = position
            updateTabTranslation(position)
        }

    }

    fun getTabName(): String {
        return mTabName
    }

    override fun getViewLayout(): Int {
        return R.layout.activity_main
    }

    /**
     * The order of the steps matters. The tab name must be parsed before bindViews selects a tab,
     * and the views must exist before the sticky events are delivered. restoreTabFragments needs
     * the selected tab to be known already.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogcatUtils.e(this.javaClass.simpleName, "onCreate")

        mMainDialogManager = MainPopupManager(this)

        parseIntent(intent, savedInstanceState)

        initLogHelper()
        bindViews()
        // Sticky registration delivers events that were posted before this activity existed. It
        // comes after bindViews, because the handlers run at once and touch the views and helper.
        EventBus.getDefault().registerSticky(this)
        restoreTabFragments(savedInstanceState)
        startDelayedServices()

        setupStartupTasks(true, savedInstanceState)

        firstLoad()

        openDeepLink(intent)

        checkAppUpdate()

        reactNative()

    }

    override fun addObservers() {
        // The observer is bound to this activity's lifecycle, so updates stop when it is
        // destroyed. The mine dot needs a login and either a count above zero or the medal
        // setting. The message dot shows whenever the dynamic and chat count is above zero.
        AccountRedDotInfo.getLiveInstance().observe(this, Observer<AccountRedDotInfo> {
            it?.let {
                val showMineMedal = AppSettingManager.userMedalEnable &&
                        AppSettingManager.appTipInfo.showMineMedal
                mMainTabView.redDotMineVisible = (it.calculateMainMineTotal() > 0 || showMineMedal) && AccountManager.isLogin()
                mMainTabView.redDotMessageVisible = it.calculateDynamicAndChatTotal() > 0
            }

        })
    }

    /**
     * After the system recreates the activity, the FragmentManager has already restored every tab
     * fragment. Each one except the selected tab is destroyed through the adapter, found by the
     * tag the adapter gives it.
     */
    private fun restoreTabFragments(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            return
        }
        // Activity因系统内存不足时退出导致重启，释放其它真正要显示的Fragment
        val containerId = mFragmentContainer.id
        var transacted = false
        val count = mPageAdapter.count
        val selectedPosition = MainTabHelper.getTabPositionByName(mTabName)
        for (i in 0 until count) {
            if (i != selectedPosition) {
                val name = mPageAdapter.makeFragmentName(containerId, i)
                val fragment = mPageAdapter.mFragmentManager!!.findFragmentByTag(name)
                if (fragment != null) {
                    mPageAdapter.destroyItem(mFragmentContainer, i, fragment)
                    transacted = true
                }
            }
        }
        // A transaction is committed only when a fragment was actually removed. For example, if
        // only the selected fragment was restored, nothing is committed.
        if (transacted) {
            mPageAdapter.finishUpdate(mFragmentContainer)
        }
    }


    /**
     * These keys are read back by parseIntent, so the same tab and home sub-page come back after
     * the activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        LogcatUtils.i("onSaveInstanceState tabName $mTabName tabPageName $mTabPageName")
        outState?.putString("tab_name", mTabName)
        outState?.putString("tab_page_name", mTabPageName)

    }

    /**
     * init is true from onCreate and false after an upload succeeds. Only the first case may show
     * the privacy guide or the version check, or ask for permissions at once. A re-run delays the
     * local sync refresh by 300 ms and always clears mPermissionPending.
     */
    private fun setupStartupTasks(init: Boolean, savedInstanceState: Bundle?) {

        UserApi.checkNewUser(this)

        if (init) {
            mHandler.sendEmptyMessage(MSG_LOCAL_SYNC_CONTROLLER_REFRESH_LOCAL_OPENED)
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_LOCAL_SYNC_CONTROLLER_REFRESH_LOCAL_OPENED, 300)
        }

        var guidePop = false
        if (init) {
            // The guide and the version check exclude each other. The version check only runs when
            // the guide was shown before.
            if (!SharedPrefTipUtils.personalInfoProtectGuideHasShow) {
                val guideRefer = newRefer(PageNameUtils.getName(RecommendFragment::class.java), pageRefer, this)
                mDialogFactory?.showPersonalInfoProtectGuide(guideRefer, mPersonalInfoGuideListener)
                guidePop = true
            } else {
                mMainDialogManager.checkVersion(init, pageName)
            }
        }

        // Any red dot refresh still queued is removed first, so that calling this again does not
        // queue a second refresh.
        mHandler.removeMessages(MSG_REFRESH_RED_DOT)
        if (AppConsts.mAppFirstInstall) {
            // 首次启动时延迟5秒刷新
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_RED_DOT, (5 * 1000).toLong())
        } else {
            mHandler.sendEmptyMessage(MSG_REFRESH_RED_DOT)
        }

        // The manager is read before init runs. On a fresh launch where the SDK had not been set
        // up yet, this value stays null, so the permission request further down does not happen in
        // this call.
        val adManager: TTAdManager? = AdSdkManager.instance.getAdManager()
        if (null == adManager) {
            AdSdkManager.instance.init(EvviDexAppContext.context)
        }

        // Permissions are only requested on a real first creation. A restore from saved state, or
        // a re-run after an upload, leaves them alone.
        if (init && savedInstanceState == null) {
            // 有引导弹窗时，等弹窗关闭后再申请权限
            if (guidePop) {
                mPermissionPending = true
            } else {
                mPermissionPending = false
                adManager?.requestPermissionIfNecessary(this)
            }
        } else {
            mPermissionPending = false
        }
        MainRequests.reportAppLaunch()
    }

    /**
     * Reads the sticky landing page event and then removes it, so each event is handled at most
     * once across later resumes.
     */
    private fun handleStickyLandPage() {
        //处理粘性事件
        val stickyEvent = EventBus.getDefault().getStickyEvent(AppChannelLandPageEvent::class.java)
        EventBus.getDefault().removeStickyEvent(AppChannelLandPageEvent::class.java)
        if (stickyEvent != null) {
            // The type is reset every time an event arrives. It is set again only when a first
            // install opens a landing URL that can be parsed, and clickTab reads it to allow
            // publishing without a login.
            AppConsts.mAppLandPageOpenUrlType = ""
            if (!TextUtils.isEmpty(stickyEvent.openUrl) && AppConsts.mAppFirstInstall) {
                val referenceEntity = BridgeUtil.parseWebViewUrl(stickyEvent.openUrl)
                if (referenceEntity is ReferenceEntity) {
                    AppConsts.mAppLandPageOpenUrlType = referenceEntity.type
                    BridgeUtil.openPageFromType(this, null, referenceEntity, pageName)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the share token is handled, so each time it is set only one
        // resume handles it.
        if (ShareTagProcessLifecycleImpl.shouldMainActivityCheckShareToken) {
            ShareTagProcessLifecycleImpl.shouldMainActivityCheckShareToken = false
            TagShareHelper.handleActivityResume(this)
        }
        LaunchDurationManager.setEndTime("click_splash_content_to_main")
        mLogHelper.onResume()
        handleStickyLandPage()
    }

    override fun onPause() {
        super.onPause()
        mLogHelper.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pending delayed messages are removed so they do not run after the activity is gone.
        // The thumbnail and watercolor caches are cleared only when the activity is really
        // finishing, not when it is recreated.
        EventBus.getDefault().unregister(this)
        mHandler.removeMessages(OPEN_REFERENCE)
        mHandler.removeMessages(SHOW_RED_PACKET_DIALOG)
        mHandler.removeMessages(MSG_REFRESH_RED_DOT)
        if (isFinishing) {
            PhotoThumbnailManager.clearThumbCache()
            WaterColorConfig.instance.clearCache()
        }
        MediaPlayerController.instance.release()
        if (this.isFinishing) {
            BdOpenHelper.cAuthListener = null
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        //更新主页标题背景
        mMainTabView.setTabViewBackground(true)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            EventBus.getDefault().post(FocusState(hasFocus))
        }
        // Records a launch time that depends on which start marks exist. With neither the skip nor
        // the click mark, it ends "splash_to_main". With only the skip mark, it ends
        // "skip_splash_to_main". With the click mark, nothing is recorded here, because onResume
        // records that end.
        if (!LaunchDurationManager.containsKey("skip_splash_to_main") && !LaunchDurationManager.containsKey("click_splash_content_to_main")) {
            LaunchDurationManager.setEndTime("splash_to_main")
        } else if (!LaunchDurationManager.containsKey("click_splash_content_to_main")) {
            LaunchDurationManager.setEndTime("skip_splash_to_main")
        }
    }

    /**
     * The sticky copy is removed so the reference opens only once. Opening is delayed by 600 ms
     * and goes through the handler, so onDestroy can cancel it.
     */
    fun onEventMainThread(event: ReferenceHolder) {
        EventBus.getDefault().removeStickyEvent(ReferenceHolder::class.java)
        if (null != event.referenceEntity) {
            val msg = Message.obtain()
            msg.obj = event.referenceEntity
            msg.what = OPEN_REFERENCE
            mHandler.sendMessageDelayed(msg, 600)//延迟消息
        }
    }

    // [begin] 发布信息上传成功后调用工具
    fun onEventMainThread(event: CreatePicBlogEvent) {
        // A failed publish does nothing. After a success, the tip dialog is shown only when the
        // app is in the foreground and another tab than home is selected. The time of that tip is
        // stored for the red packet handler below.
        if (event.isSuccess) {
            // 显示发布成功后的提示弹窗
            if (AppUtil.isAppOnForeground() && mTabName != "home") {
                showPublishPostTipDialog(event)
                mLastCreatePicNanos = System.nanoTime()
            }
            // 是否解锁成就
            if (event.medalGuide && event.medalInfo != null) {
                mDialogFactory!!.showUnlockMedalDialog(event.medalInfo, pageName, pageRefer)
            } else if (!this.isFinishing && !this.isDestroyed) {
                if (!event.isFilm && !event.isVideo && !event.isBeatVideo) {
                    val appTipInfo = AppSettingManager.appTipInfo
                    if (!AccountManager.dbOpenInfo.isBind && appTipInfo.showAuthToToutiaoTips()) {
                        mDialogFactory!!.showSyncToToutiaoDialog(mConfirmDialogListener)
                        appTipInfo.updateShowAuthToToutiao()
                        AppSettingManager.modifyAppTip(appTipInfo)
                    }
                }
            }
        }
    }
    // [end] 发布信息上传成功后调用工具

    fun onEventMainThread(event: OpenRedPacketEvent) {
        // nowdelay is the time in ms since the last publish tip. At 1000 ms or more, or at 0 ms,
        // the dialog shows at once. Otherwise it waits for the rest of the second: at 400 ms it is
        // delayed by 600 ms. An earlier delayed red packet message is replaced, not queued twice.
        val leftTime = 1 * 1000L
        val discrepancy = 1
        val timeDiscrepancy = discrepancy * 1000L
        val nowdelay = (System.nanoTime() - mLastCreatePicNanos) / 1000000
        // 距发布提示弹出不足1秒时，延迟到满1秒再显示红包弹窗
        if (leftTime <= nowdelay || discrepancy > nowdelay) {
            showRedPacketDialog(event.redPacketEntity)
        } else {
            val msg = Message.obtain()
            msg.obj = event.redPacketEntity
            msg.what = SHOW_RED_PACKET_DIALOG
            mHandler.removeMessages(msg.what)
            mHandler.sendMessageDelayed(msg, timeDiscrepancy - nowdelay)
        }
    }

    private fun showRedPacketDialog(redPacketEntity: RedPacketEntity?) {
        if (null == redPacketEntity) {
            return
        }
        // A packet with money shows the red packet dialog. A packet with zero or less shows the
        // push hint dialog instead.
        if (redPacketEntity.money > 0) {
            mDialogFactory!!.showRedPacketEventPostDialog(true, redPacketEntity, mRedPacketDialogListener)
        } else {
            mDialogFactory!!.showPushHitDialog(pageName, getString(R.string.push_text_1))
        }
    }

    fun onEventMainThread(event: UploadStatus) {
        // After a successful upload, the settings, red dots, user info and site info are
        // refreshed. The startup tasks run again in their non-init form.
        if (event.isSuccess) {
            AppSettingsApi.fetchAppSettings({}, {}, {}, this)// 更新AppSetting
            refreshRedDots()
            MainRequests.refreshUserInfo()
            setupStartupTasks(false, null)
            loadSiteInfo(AccountManager.instance().userId)
        }
    }

    fun onEventMainThread(event: PublishRequestEvent) {
        if (!AccountManager.instance().isLogin()) {
            openLoginPage("tabbar_publish")
        } else {
            // The local copies take the current values of the page name and the refer content id
            // before the publish screen is started.
            val pageName = pageName
            val contentId = referContentId
            startActivity(
                PhotoPublishStartActivity.createIntent(pageName, "", null, false, contentId, null)
            )
            overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            PublishLogHelper.enterRelease(pageKey, "photo", 0, false)
        }
    }

    fun onEventMainThread(event: PhotoUpLoadProgressEvent) {
        // The sticky event is removed so that a later sticky registration does not start the same
        // upload handling again. mPhotoUploading makes clickTab refuse to publish until a failure
        // or success event clears it.
        if (event.state == PhotoUpLoadProgressEvent.STATE_BEGIN_UPLOAD) {
            EventBus.getDefault().removeStickyEvent(PhotoUpLoadProgressEvent::class.java)
            mPhotoUploading = true

            if (event.isFilm()) {
                selectTab("film")
            } else {
                val tabIndex = MainTabHelper.getTabPositionByName("home")
                selectTab("home")
                // selectTab has just created or attached the home fragment, so instantiateItem
                // returns that same instance, and its inner tab can be switched straight away.
                val fragment = mPageAdapter.instantiateItem(mFragmentContainer, tabIndex) as HomeFragmentNew
                if (event.isBeatVideo()) {
                    fragment.selectTab("newfilm")
                } else {
                    fragment.selectTab("follow")
                }
            }

        } else if (event.state == PhotoUpLoadProgressEvent.STATE_UPLOAD_FAIL || event.state == PhotoUpLoadProgressEvent.STATE_UPLOAD_SUCCESS) {
            mPhotoUploading = false
        }
    }

    fun onEventMainThread(event: Flag) {
        mMainTabView.setMinePageRefreshDrawable(true, event.display)
    }

    fun onEventMainThread(event: MainTabVisibleEvent) {
        mMainTabView.postTabVisible(event.isVisible)
    }

    fun onEventMainThread(event: ShowFlag) {
        if (event.isShow()) {
            publishEntryView.show()
        } else {
            publishEntryView.hide()
        }
    }

    /**
     * Tab clicks from the bar are sent through clickTab, which applies the publish and login
     * checks. The first selectTab here creates the selected tab's fragment before
     * restoreTabFragments prunes the rest.
     */
    private fun bindViews() {

        mRootView = findViewById(R.id.root_view)
        mFragmentContainer = findViewById(R.id.fragment_container)
        mMainTabView = findViewById(R.id.main_tab)
        mMainTabView.clickAction = object : Action1<String> {
            override fun action(value: String) {
                clickTab(value)
            }
        }
        selectTab(mTabName)

        // Warns the user when the system developer option that finishes every activity on leaving
        // is turned on.
        if (Settings.Global.getInt(contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1) {
            mDialogFactory!!.showDoNotKeepActivityDialog(this)
        }

        publishEntryView.lifecycle = this
    }

    private fun initLogHelper() {
        mLogHelper = MainActivityLogHelper()
    }

    // 解析通信方式
    private fun parseIntent(intent: Intent, savedInstanceState: Bundle?) {
        // State from savedInstanceState wins over the launch extras. onNewIntent passes null, so a
        // new intent always reads its extras.
        mReferer = pageName
        // 发布到微群event
        if (!TextUtils.isEmpty(intent.getStringExtra("wall_cat"))) {
            wallCat = intent.getStringExtra("wall_cat")!!
            EventBus.getDefault().post(WallCatPushEvent())
        } else {
            wallCat = ""
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("tab_name")) {
                mTabName = savedInstanceState.getString("tab_name") ?: mTabName
            }
            if (savedInstanceState.containsKey("tab_page_name")) {
                mTabPageName = savedInstanceState.getString("tab_page_name") ?: mTabPageName
            }
            LogcatUtils.i("parseIntent savedInstanceState tabName $mTabName tabPageName $mTabPageName")
        } else {
            mTabName = intent.getStringExtra("tab_name") ?: mTabName
            mTabPageName = intent.getStringExtra("tab_page_name") ?: mTabPageName
            mLoginType = intent.getStringExtra(KEY_LOGIN_TYPE) ?: ""
            mTabToTop = intent.getBooleanExtra("tab_to_top", false)
            mTabReferer = intent.getStringExtra("referer") ?: ""
            LogcatUtils.i("parseIntent intent tabName $mTabName tabPageName $mTabPageName")
        }
        // The top post id is only read when the requested home sub-page resolves to the same
        // navigation position as "recommend".
        if (mTabName == "home") {
            val navigateList = AppSettingManager.instance().homeNavigateList.navigateList
            if (MainTabHelper.findHomeTabPosition(mTabPageName, navigateList) ==
                MainTabHelper.findHomeTabPosition("recommend", navigateList)
            ) {
                if (mTabPageName == "recommend") {
                    mTopPostId = intent.getStringExtra(KEY_TOP_POST_ID) ?: ""
                } else if (mTabName == "follow") {
                    mFollowTopPostId = intent.getStringExtra(KEY_TOP_POST_ID) ?: ""
                }
            }
        }
    }

    /**
     * The filter, sky animation, watercolor and license refreshes start at once. The background
     * service starts after 8000 ms on the main thread, and ErrorLogAction gets any error.
     */
    private fun startDelayedServices() {

        FilterLookupManager.getInstance().refreshFilters()
        SkyAnimationResManager.instance.refreshSkyAnimation()
        WaterColorConfig.instance.checkRemoteUpdate()
        LicenseHelper.fetchLicense()

        // 8秒后启动后台服务
        Observable.timer(8000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
            rx.functions.Action1<Long> {
            override fun call(aLong: Long?) {
                IntentUtils.startEvviDexServicee(this@MainActivity, pageName, "android.intent.action.START_APP")
            }
        }, ErrorLogAction)

    }

    /**
     * The new intent is parsed first, so that selectTab, onPageBack and the deep link all see the
     * updated tab, sub-page, to-top and referer values.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogcatUtils.v(this.javaClass.simpleName, "onNewIntent")

        parseIntent(intent, null)
        selectTab(mTabName, mTabToTop, mTabReferer)
        onPageBack(mTabName, mTabPageName, false)
        openDeepLink(intent)
    }

    // 接收外部Manfiest注册跳转
    private fun openDeepLink(intent: Intent?): Boolean {
        var openSuc = false
        if (intent != null && intent.data != null) {
            val deepLinkUri = intent.data

            val referenceEntity = BridgeUtil.parseWebViewUrl(deepLinkUri!!.toString())
            if (referenceEntity != null
                && BridgeUtil.openPageFromType(
                    this,
                    null,
                    referenceEntity,
                    pageName
                )
            ) {

                if (!BridgeUtil.isToMain(referenceEntity.type)) {
                    this.finish()
                }
                openSuc = true
            }
        }
        return openSuc
    }

    /**
     * Site info and user info are only fetched for a logged-in account. The app alert is posted in
     * every case.
     */
    override fun firstLoad() {
        AppSettingManager.instance().postAppAlert()
        LogcatUtils.v("firstLoad " + AccountManager.instance().isLogin())
        if (AccountManager.instance().isLogin()) {
            loadSiteInfo(AccountManager.instance().userId)
            MainRequests.refreshUserInfo()
        }
    }

    /**
     * The result arrives later, so the callback checks again that the activity is alive. The tip
     * is only added while the tab bar is visible. Tapping it goes through clickTab("publish"), so
     * it has the same upload, login and permission checks.
     */
    fun showMainPublishTip() {
        MainRequests.fetchPublishTip(this) { mainPublishTipResultModel ->
            if (this.isFinishing || !this.isActive || mainPublishTipResultModel == null) {
                return@fetchPublishTip
            }
            if (mMainTabView.visible) {
                val mainPublishTipView = MainPublishTipView(this@MainActivity)
                mainPublishTipView.clickAction = object : Action0 {
                    override fun action() {
                        clickTab("publish")
                    }
                }
                mainPublishTipView.setText(
                    mainPublishTipResultModel.wideText,
                    mainPublishTipResultModel.thinText
                )
                mainPublishTipView.show(
                    findViewById<FrameLayout>(R.id.main_fl_publish_tip_container)
                )
            }
        }
    }

    // 选中某个tab
    private fun selectTabFragment(key: String, refresh: Boolean = false, from: String = ""): Fragment {

        val selectedPosition = MainTabHelper.getTabPositionByName(key)
        mMainTabView.selectTab(selectedPosition)
        val fragment = mPageAdapter.instantiateItem(mFragmentContainer, selectedPosition) as Fragment
        if (fragment is MusicAlbumTabPagerFragment) {
            // The listener is attached only once per fragment instance.
            if (fragment.pageChangeListener == null) {
                fragment.setPageChangeListener(mMusicAlbumPageListener)
            }
        }
        mPageAdapter.setPrimaryItem(mFragmentContainer, 0, fragment)
        mPageAdapter.finishUpdate(mFragmentContainer)// 存在延迟更新的问题
        mLogHelper.chooseAction(fragment as StatusCallback, from)
        if (refresh) {
            if (fragment is FindFragment) {
                fragment.scrollToTop()
            }
        }
        return fragment
    }

    /**
     * On the music album pager, page 0 keeps the tab bar in place and any other page moves it off
     * screen by its full width.
     */
    private fun updateTabTranslation(tabPosition: Int) {

        if (tabPosition == 0) {
            setTabTranslation(tabPosition, 0f)
        } else {
            setTabTranslation(tabPosition, 1f)
        }
    }

    /**
     * Before layout the width is 0, so the screen width is used. For example, a width of 1080 and
     * an offset of 0.5 give translationX -540.
     */
    private fun setTabTranslation(tabPosition: Int, offset: Float) {
        if (isViewValid) {
            var width = mMainTabView.getWidth()
            if (width == 0) {
                width = ScreenUtil.getScreen_width()
            }
            mMainTabView.setTranslationX(-width * offset)
        }
    }

    /**
     * A tap on publish is refused during an upload. It asks for a login unless the landing page
     * type allows publishing without one, and otherwise asks for storage permission before it
     * shows the publish entry overlay. Every other tap refreshes the red dots and then selects the
     * tab.
     */
    private fun clickTab(tab: String) {
        if (tab == "publish") {
            if (mPhotoUploading) {
                ToastUtils.show(R.string.last_uploading_please_wait)
            } else if (!AccountManager.instance().isLogin() && !AppConsts.checkLandPageOpenUrlTypeIsPublish()) {
                openLoginPage("tabbar_publish")
            } else {
                mPermissionDelegate.doubleRequestPermission(
                    this,
                    arrayOf<String>(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    getString(R.string.release_process_need_storage_permission)
                ) { success ->
                    if (success) {
                        publishEntryView.show()
                    }
                }
            }
        } else {
            // A second tap on the tab that is already selected posts a refresh event, but only
            // when the mine page allows refresh.
            if (mTabName == tab && mMainTabView.minePageRefreshable) {
                EventBus.getDefault().post(ReservedPlaceholder())
                LogFacade.userTabClickAction("refresh", false)
            }
            if (tab == "home") {
                mMainTabView.redDotHomeVisible = false
            }
            refreshRedDots()
            selectTab(tab)
        }
    }

    @JvmOverloads
    fun selectTab(tabName: String, refresh: Boolean? = false, from: String = "") {
        LogcatUtils.i("selectTabWithIndex " + mTabName + " " + tabName)
        val oldTabName = mTabName
        mTabName = tabName
        when (tabName) {
            "find" -> {
                if (refresh == true) {
                    selectTabFragment("find", true, from)
                } else {
                    selectTabFragment("find", false)
                }
                setStatusBarTranslucent(false)
                resetTabTranslation()
            }
            "home" -> {
                // cIndex is read before selectTabFragment changes it. If it already pointed at
                // home, the tap is a repeat tap and reloads the top post.
                val tabPosition = mMainTabView.cIndex
                val fragment = selectTabFragment(tabName, false)
                if (MainTabHelper.getTabPositionByName(tabName) == tabPosition) {
                    // The reload is limited to once every 2000 ms. Taps at 0, 1500 and 2500 ms
                    // reload at 0 and 2500 ms. The early return also skips resetTabTranslation.
                    if (System.currentTimeMillis() - mLastHomeRefreshTime < 2000) {
                        return
                    }
                    if (fragment is HomeFragmentNew) {
                        mLastHomeRefreshTime = System.currentTimeMillis()
                        fragment.reloadTopPost("", "click_tab_refresh")
                    }
                } else {
                    setStatusBarTranslucent(false)
                }
                resetTabTranslation()
            }
            "mine" -> {
                if (!AccountManager.instance().isLogin()) {
                    openLoginPage("tabbar_mine")
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                    mTabName = oldTabName
                    return
                }
                selectTabFragment("mine")
                resetTabTranslation()
            }
            "message" -> {
                if (!AccountManager.instance().isLogin()) {
                    openLoginPage("tabbar_message")
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                    mTabName = oldTabName
                    return
                }
                selectTabFragment("message", false)
                setStatusBarTranslucent(false)
                resetTabTranslation()
            }
            else -> resetTabTranslation()
        }
    }

    /**
     * Undoes the slide that the music album pager applied, so that the tab bar is fully visible
     * again on other tabs.
     */
    private fun resetTabTranslation() {
        if (isViewValid) {
            if (mMainTabView.translationX != 0f) {
                mMainTabView.setTranslationX(0f)
            }
        }
    }

    private fun openLoginPage(type: String) {
        IntentUtils.startLoginStartActivity(this, pageKey, type, null)
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
    }

    private fun loadSiteInfo(siteId: String) {
        UserApi.getUserSites(siteId, SiteInfoHandler())
    }

    public override fun setSelectedFragment(selectedFragment: BackHandledFragment) {
        this.mSelectedFragment = selectedFragment
    }

    public override fun getSelectedFragment(): BackHandledFragment? {
        return mSelectedFragment
    }

    /**
     * The feedback count is always fetched. The news total is only fetched when logged in, and the
     * request is tied to this activity's lifecycle.
     */
    private fun refreshRedDots() {
        FeedbackListFetcher.fetchFeedbackCount(this)
        if (AccountManager.instance().isLogin()) {
            UserMessageApi.getNewsTotal(object : JsonResponseHandler<NewsTotalResultModel>() {
                override fun lifecycle(): PageLifecycle? {
                    return this@MainActivity
                }

                override fun success(data: NewsTotalResultModel) {
                    saveNewsTotal(data)
                }

                private fun saveNewsTotal(data: NewsTotalResultModel) {
                    // The red packet link is stored here for the red packet dialog. The tip is
                    // posted only when red packets are visible or the testing bubble is forced,
                    // and it is marked as shown when the home tab is selected.
                    AccountRedDotInfo.updateInstance(AccountRedDotInfo.getInstance().updateFromApiResultModel(data))
                    AppConsts.mainRedPacketUrl = data.redPacketLink

                    if (AppSettingConsts.redPacketVisible || TestingEnvManager.isBubbleAlways()) {
                        val tipInfo =
                            PublishTipInfo(data.redPacketLink, data.redPacketMsg, data.hasRedPacketEvent)
                        tipInfo.setShown(getTabName() == "home")
                        EventBus.getDefault().post(tipInfo)
                    }
                }
            })
            updatePushSetting()
        }
    }

    /**
     * An empty notify setting counts as enabled. Invalid JSON turns into an empty object, so every
     * optBoolean returns false and push is disabled. For example, {"comment":true} enables push.
     */
    private fun updatePushSetting() {
        val info = AccountManager.instance().extraInfo
        val pushEnable: Boolean
        if (!TextUtils.isEmpty(info.notifySetting)) {
            var jsonObject: JSONObject
            try {
                jsonObject = JSONObject(info.notifySetting)
            } catch (e: JSONException) {
                jsonObject = JSONObject()
            }
            pushEnable = (jsonObject.optBoolean("evvidex")
                    || jsonObject.optBoolean("following")
                    || jsonObject.optBoolean("favorite")
                    || jsonObject.optBoolean("comment"))
        } else {
            pushEnable = true
        }
        PushSettingManager.getInstance().notifyPushEnableChange(this, pushEnable)
    }

    /**
     * Sets a tab's inner page on request from a fragment or from onNewIntent. For home, a null
     * name means "recommend". A name that is not in the navigation list (position -1) also falls
     * back to "recommend".
     */
    override fun onPageBack(key: String, pageName: String?, refresh: Boolean) {
        val tabPosition = MainTabHelper.getTabPositionByName(key)
        when (key) {
            "home" -> {
                var homeTabName = pageName ?: "recommend"
                val fragment = mPageAdapter.instantiateItem(mFragmentContainer, tabPosition)
                if (fragment is HomeFragmentNew) {
                    val homeTabType = MainTabHelper.findHomeTabPosition(
                        homeTabName,
                        AppSettingManager.instance().homeNavigateList.navigateList
                    )
                    if (homeTabType == -1) {
                        homeTabName = "recommend"
                        fragment.selectTab(homeTabName)
                    } else {
                        fragment.selectTab(homeTabName)
                        // A pending top post is applied at once only when the fragment has already
                        // loaded its data. Otherwise it stays in mTopPostId.
                        if ("recommend" == homeTabName && !TextUtils.isEmpty(mTopPostId) && fragment.isDataFetched) {
                            fragment.reloadTopPost(mTopPostId)
                            mTopPostId = ""
                        }
                    }
                }
            }
            "find" -> {
                // With refresh, the click path runs first, and the find fragment then refreshes
                // whether refresh was set or not.
                if (refresh) {
                    clickTab(key)
                }
                val fragment = mPageAdapter.instantiateItem(mFragmentContainer, tabPosition)
                if (fragment is FindFragment) {
                    fragment.refresh()
                }
            }
            "film" -> clickTab(key)
            else -> {
            }
        }
    }

    /**
     * The checks run in order: close the publish overlay, ignore back while the privacy guide is
     * showing, let the selected fragment handle it, pop the back stack, and finally exit on a
     * double press.
     */
    override fun onBackPressed() {
        if (publishEntryView.isShown) {
            publishEntryView.hide()
            return
        }
        if (this.supportFragmentManager.findFragmentByTag(PageNameUtils.getName(PersonalInfoProtectGuideDialogFragment::class.java)) != null) {
            // 个人信息保护引导弹窗显示时不处理返回
            return
        }
        var handled = false
        if (selectedFragment != null) {
            if (selectedFragment!!.activity != null) {
                handled = this.selectedFragment!!.onBackPressed()
            }
        }
        if (!handled) {
            if (supportFragmentManager.backStackEntryCount == 0) {
                // Exiting needs two presses within 2000 ms. A press at 0 ms shows the toast, and a
                // press at 1500 ms exits. A press at 2500 ms shows the toast again and starts a
                // new window.
                if (System.currentTimeMillis() - mLastBackPressTime > 2000) {
                    mLastBackPressTime = System.currentTimeMillis()
                    ToastUtils.show(R.string.tip_exit_evvidex)
                } else {
                    AppUtils.exitApp()
                }
            } else {
                supportFragmentManager.popBackStack()
            }
        }
    }

    override fun setStatusBar() {
        ImmersedStatusBarHelper.setTranslucentForImageViewInFragment(this, null)
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fillStatusBarColor(R.color.colorPrimaryDark, true)
        }
    }

    private fun setStatusBarTranslucent(show: Boolean) {
        // Every call in this activity passes false, which gives an alpha of 255 for the overlay.
        // The color arguments differ between API 23 and above and older versions.
        val percent = if (!show) 1 else 0
        val alpha = percent * 255
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fillStatusBarColor(R.color.transparent, alpha != 0)
            ImmersedStatusBarHelper.addTranslucentView(this, alpha, 255, 255, 255)
        } else {
            ImmersedStatusBarHelper.addTranslucentView(this, alpha, 128, 131, 135)
        }
    }

    /**
     * Any exception while handling a message is logged, so one failing message cannot crash the
     * main thread.
     */
    override fun handleMsg(msg: Message?) {
        if (msg == null) {
            return
        }
        try {
            val obj = msg.obj
            when (msg.what) {
                OPEN_REFERENCE -> if (obj is ReferenceEntity) {
                    BridgeUtil.openPageFromType(this, null, obj, pageName)
                    LogFacade.clickStartPhoto(AccountManager.instance().userId, obj.type)
                }
                SHOW_RED_PACKET_DIALOG -> if (obj is RedPacketEntity) {
                    showRedPacketDialog(obj)
                }
                MSG_REFRESH_RED_DOT -> refreshRedDots()
                MSG_BIND_SYNC_API -> if (msg.obj is String) {
                    val code = msg.obj as String
                    LocalSyncController.verifyCode(code) { success ->
                        if (success) {
                            ToutiaoSyncLogger.logSyncResult(true, "pop_up")
                            mDialogFactory!!.showBDOpenoAuthDialog()
                            LocalSyncController.updateBindState(true)
                        } else {
                            ToutiaoSyncLogger.logSyncResult(false, "pop_up")
                            ToastUtils.showCenter("绑定失败失败，等一下再试试～")
                        }
                    }
                }
                MSG_LOCAL_SYNC_CONTROLLER_REFRESH_LOCAL_OPENED -> {
                    // Any other queued copy, such as the 300 ms one from setupStartupTasks, is
                    // dropped, so a single refresh covers all of them.
                    mHandler.removeMessages(MSG_LOCAL_SYNC_CONTROLLER_REFRESH_LOCAL_OPENED)
                    LocalSyncController.refreshLocalSyncOpened()
                }
            }
        } catch (e: Throwable) {
            LogcatUtils.logException(e)
        }
    }

    /**
     * The page key follows the tab position: 0 gives "page_home", 1 "page_film", 2 "page_find" and
     * 3 "page_me". Any other position keeps the default "page_home".
     */
    val pageKey: String
        get() {
            val position = MainTabHelper.getTabPositionByName(mTabName)
            var key = "page_home"
            when (position) {
                0 -> key = "page_home"
                1 -> key = "page_film"
                2 -> key = "page_find"
                3 -> key = "page_me"
            }
            return key
        }

    // clean upload dir
    private fun checkAppUpdate() {
        try {
            val pInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS)
            val sp = SharedPrefHelper.getInstance()
            val lastUpdateTime = sp.getLong("app_last_update_time", 0)
            if (pInfo.lastUpdateTime > lastUpdateTime) {
                sp.editor.putLong("app_last_update_time", pInfo.lastUpdateTime).apply()
                AsyncTask.execute {
                    val path = File(AppUtils.getUploadDirPath())
                    if (path.exists()) {
                        path.deleteRecursively()
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun reactNative() {
        TCReactNativeObject.initializeGecko(this)
        TCReactNativeObject.checkUpdate()
    }

    companion object {

        /**
         * Message codes for the WeakHandler. Each has a distinct value that handleMsg dispatches
         * on, and onDestroy removes the first three of them.
         */
        private const val OPEN_REFERENCE = 1001
        private const val SHOW_RED_PACKET_DIALOG = 2001
        private const val MSG_REFRESH_RED_DOT = 2002
        private const val MSG_BIND_SYNC_API = 3003
        private const val MSG_LOCAL_SYNC_CONTROLLER_REFRESH_LOCAL_OPENED = 3004

        private const val KEY_TOP_POST_ID = "top_post_id"

        private const val KEY_LOGIN_TYPE = "login_type"

        /**
         * Puts the tab name and page name into the bundle even when they are null. toTop and
         * referer are only added when they are not null, so that parseIntent falls back to its
         * defaults for those.
         */
        @JvmOverloads
        fun buildIntent(
            pageRefer: PageRefer,
            tabName: String? = "",
            tabPageName: String? = "",
            toTop: Boolean? = false,
            referer: String? = null
        ): Intent {
            val intent = Intent(pageRefer.activityContext, MainActivity::class.java)
            val bundle = pageRefer.newBundle()
            bundle.putString("tab_name", tabName)
            bundle.putString("tab_page_name", tabPageName)
            if (toTop != null) {
                bundle.putBoolean("tab_to_top", toTop)
            }
            if (referer != null) {
                bundle.putString("referer", referer)
            }
            intent.putExtras(bundle)
            return intent
        }
    }

    private class SiteInfoHandler : JsonResponseHandler<SiteResultModel>() {

        override fun success(data: SiteResultModel) {
            saveSiteInfo(data)
        }

        private fun saveSiteInfo(data: SiteResultModel) {
            // A response without a site changes nothing. Otherwise the stored name, icon and owner
            // tags are updated.
            val model = data.site ?: return
            AccountManager.instance().modify("user_name", model.name)
            AccountManager.instance().modify("user_icon", model.iconUrl)
            AccountManager.instance().modifyOwnerTags(model.ownerTag)
        }

        override fun failed(result: FailedResult) {
            // The failure is marked as handled, so a failed site lookup stays silent.
            result.setIsHandled(true)
        }
    }

    /**
     * Passed as the error callback so that an error from the delayed timer is printed instead of
     * being rethrown by RxJava as an unhandled error.
     */
    private object ErrorLogAction : rx.functions.Action1<Throwable> {

        override fun call(throwable: Throwable) {
            logError(throwable)
        }

        private fun logError(e: Throwable) {
            e.printStackTrace()
        }
    }

}

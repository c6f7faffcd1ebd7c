/*
 * Bootstraps process-wide services. attachBaseContext stores the singleton, reads the current
 * process name and sets the main, push and video decisions. onCreate then uses those flags to
 * choose which SDKs start in which process, so the flags must already be set when onCreate runs.
 * The injector and HTTP layer are configured before steps that read from them. The main process
 * gets the full set (database, receivers, analytics, settings fetch, media SDKs) and the push
 * process gets push and crash-report setup, while both run the shared steps. Two inner receivers
 * forward local broadcasts into device-id handling and the EventBus, and the memory callbacks
 * release caches according to the trim level.
 */
package com.ss.android.evvidex.application

import android.app.ActivityManager
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils

import androidx.multidex.MultiDex

import com.bytedance.bdtracker.AdSdkManager
import com.bytedance.bdtracker.AppSettingsApi
import com.bytedance.bdtracker.PackageManagerProxyHandler
import com.bytedance.bdtracker.CrashReportHelper
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.EmotionFaceRepository
import com.bytedance.bdtracker.MovieSdkInitializer
import com.bytedance.bdtracker.AdjustFilterParamAdapter
import com.bytedance.common.utility.NetworkUtils
import com.bytedance.common.utility.UIUtils
import com.bytedance.framwork.core.monitor.MonitorCommon
import com.bytedance.push.BDPush
import com.bytedance.push.ITracker
import com.bytedance.push.OnPushClickListener
import com.bytedance.sdk.account.bdopen.impl.BDOpenConfig
import com.bytedance.sdk.account.open.tt.impl.TTOpenApiFactory
import com.bytedance.tea.common.utilityapplogtob.NetworkClient
import com.facebook.soloader.SoLoader
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.internal.bind.CollectionNotNullTypeAdapterFactory
import com.google.gson.internal.bind.StringNotNullTypeAdapterFactory
import com.ss.android.glide.GlideConfig
import com.ss.android.instrumentation.Agent
import com.ss.android.instrumentation.LaunchDurationManager
import com.ss.android.tea.common.applog.TeaAgent
import com.ss.android.tea.common.applog.TeaConfigBuilder
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppData
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.ShareTagProcessLifecycleImpl
import com.ss.android.evvidex.common.app.SpipeData
import com.ss.android.evvidex.common.app.TCProcessLifecycleStub
import com.ss.android.evvidex.common.app.TestingEnvManager
import com.ss.android.evvidex.common.app.TinkerPatchListener
import com.ss.android.evvidex.common.app.EvviDexActivityLifecycleCallbacks
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.app.EvviDexApplicationPart
import com.ss.android.evvidex.common.app.EvviDexDeviceHelper
import com.ss.android.evvidex.common.app.EvviDexErrNoInterceptor
import com.ss.android.evvidex.common.app.EvviDexNetworkExceptionHandler
import com.ss.android.evvidex.common.app.EvviDexRequestModifier
import com.ss.android.evvidex.common.app.EvviDexTimeoutFix
import com.ss.android.evvidex.common.app.VideoCrashHandler
import com.ss.android.evvidex.common.applog.LogUtil
import com.ss.android.evvidex.common.applog.monitor.MonitorHelper
import com.ss.android.evvidex.common.base.EvviDexNetworkClient
import com.ss.android.evvidex.common.db.GreenDaoDBManager
import com.ss.android.evvidex.common.entity.BaseAppData
import com.ss.android.evvidex.common.receivers.LargeImageMigrationManager
import com.ss.android.evvidex.common.util.JsonUtil
import com.ss.android.evvidex.common.util.LeakCanaryUtil
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.MemoryRecycleUtils
import com.ss.android.evvidex.publish.adjust.params.AdjustFilterParam
import com.ss.android.evvidex.push.model.MessageConfig
import com.ss.android.videoshop.api.VideoShop
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.crashreport.BuglyLog
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import de.greenrobot.event.EventBus

import java.lang.reflect.Proxy

import kotlin.jvm.JvmStatic

import okhttp3.OkHttpClient

import platform.http.HttpClient
import platform.http.HttpConfig
import platform.http.NetworkExceptionHandler
import platform.http.RequestModifier
import platform.http.TimeoutFix
import platform.http.responsehandler.ErrNoInterceptor
import platform.nanoinject.NanoInject
import platform.social.DYHelper
import platform.social.SocialConsts

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class EvviDexApplication : Application() {


    /**
     * application实例
     */
    companion object {
        /**
         * Assigned in attachBaseContext, before onCreate, so code running during startup can reach
         * it. The setter is private, so only this class writes it.
         */
        var sInstance: EvviDexApplication? = null
            private set

        /**
         * Throws NullPointerException if called before attachBaseContext has assigned sInstance.
         */
        @JvmStatic
        fun instance(): EvviDexApplication = sInstance!!

        /** The application as a Context, for code that has no page at hand. */
        @JvmStatic
        fun getAppContext(): Context = instance()

        const val FLAG_PACKAGE_INFO = 0
    }


    /**
     * Derived in attachBaseContext. A process name without ':' counts as main, so an empty name
     * from a failed lookup also counts as main.
     */
    var isMainProcess: Boolean = false
    /**
     * True when the process name contains ':push'. Bugly is told not to upload from such a
     * process, and it shares push and crash setup with main.
     */
    private var isPushProcess: Boolean = false
    /**
     * Kept so that a later initDeviceIdReceiver call reuses the same receiver instead of creating
     * another one.
     */
    private var mDeviceIdReceiver: DeviceIdReceiver? = null
    /**
     * 获取当前进程名字
     */
    private fun getProcessName(context: Context): String {
        // Finds this process by matching its pid against the running app processes. It returns an
        // empty string when the list is null or no entry has this pid.
        val pid = android.os.Process.myPid()
        val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = mActivityManager.runningAppProcesses
        if (runningAppProcesses != null) {
            for (appProcess in runningAppProcesses) {
                if (appProcess.pid == pid) {
                    return appProcess.processName
                }
            }
        }
        // With an empty name every contains check below is false, so the process is treated as
        // main, not push, and not video.
        return ""
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        sInstance = this
        // Looked up once; the name drives the video, main and push checks below.
        val processName = getProcessName(this)
        // Any process whose name contains 'video' anywhere installs the video crash handler; other
        // processes skip it.
        if (processName.contains("video")) {
            VideoCrashHandler.getInstance().init(this)
        }

        // For example, 'com.ss.android.evvidex' gives true and 'com.ss.android.evvidex:push' gives
        // false.
        isMainProcess = !processName.contains(":")
        if (isMainProcess) {
            // Launch timers start only in the main process, at the earliest application callback.
            LaunchDurationManager.setStartTime("app_cold_launch")
            LaunchDurationManager.setStartTime("app_first_launch")
        }
        // A ':push' process is never main, so it reaches push setup only through the isMainProcess
        // || isPushProcess branch in onCreate.
        isPushProcess = processName.contains(":push")

        // MultiDex.install has to run from attachBaseContext before classes from secondary dex
        // files are loaded; on runtimes with native multidex support it does nothing.
        MultiDex.install(sInstance)
        // Tinker and its patch listener are set up here, so they are in place before onCreate
        // runs.
        Beta.installTinker()
        //设置Bugly监听
        Beta.betaPatchListener = TinkerPatchListener()
    }


    override fun onCreate() {
        super.onCreate()
        // Bugly starts first, in every process, in development mode when the testing environment
        // is enabled. getBuglyStrategy reads isPushProcess, which attachBaseContext has already
        // set.
        Bugly.setIsDevelopmentDevice(this, TestingEnvManager.isTestingEnvEnable())
        //APP_ID:腾讯Bugly平台应用Id
        Bugly.init(this, "YOUR_BUGLY_APP_ID", TestingEnvManager.isTestingEnvEnable(), getBuglyStrategy())
        LogUtil.ENABLE_DEBUG = false
        // The injector is filled before initMonitor, which reads the Application binding from it,
        // and before the HTTP client is first created.
        initNanoInject()
        initHttp()
        // The LeakCanary analyzer process stops here, so it only gets Bugly, injection and HTTP
        // setup.
        if (LeakCanaryUtil.isInAnalyzerProcess(this)) {
            return
        }
        LeakCanaryUtil.initLeakCanary(this)
        // AppData is installed before EvviDexAppContext.initInternal and the per-process steps
        // that follow.
        initBaseMethod()
        EvviDexAppContext.initInternal()
        // Main and push processes share the network client, push and crash-report setup; only the
        // main process starts the app log.
        if (isMainProcess || isPushProcess) {
            NetworkClient.setDefault(EvviDexNetworkClient())
            initPush()
            if (isMainProcess) {
                initAppLog()
            }
            initCrashReport("YOUR_BUGLY_APP_ID")
        }
        // Monitor, Gecko client and open-SDK factory setup run in every process that got past the
        // analyzer check.
        initMonitor()
        EvviDexApplicationPart.initGeckoClient()
        TTOpenApiFactory.init(BDOpenConfig(SocialConsts.APP_CLIENT_KEY_OPEN_SDK))
        // Main-only work: database, receivers, analytics, lifecycle callbacks, settings fetch,
        // native loader and media SDKs.
        if (isMainProcess) {
            initDb()
            initDeviceIdReceiver()
            initEventBusReceiver()
            initStetho()
            initKidding()
            initUmengAnalytics()
            initActivityLifeCycleCallback()
            initPullToRefresh()
            initAppSettings()
            LargeImageMigrationManager.migrate(sInstance)
            SoLoader.init(this, false)
            AdSdkManager.instance.init(this)
            VideoShop.setAppContext(this)
            DYHelper.initDY()
            EmotionFaceRepository.loadFaces(this)
        }
        // Runs in every process that passed the analyzer check, after the main-only block.
        MovieSdkInitializer.initialize(this, TestingEnvManager.isTestingVeTemplatesEnable())

    }

    /**
     * Bugly is told not to upload from the push process; every other process, the main one
     * included, uploads its own reports.
     */
    private fun getBuglyStrategy(): CrashReport.UserStrategy {
        val userStrategy = CrashReport.UserStrategy(this)
        userStrategy.setUploadProcess(!isPushProcess)
        return userStrategy
    }

    /**
     * Fills the crash report helper with channel, account user id and token, release mode and the
     * Tinker id. It runs in the main and push processes only.
     */
    private fun initCrashReport(appId: String) {
        CrashReportHelper.apply {
            setAppChannel(EvviDexAppContext.getChannel())
            setUserId(AccountManager.userId)
            setUserToken(AccountManager.token)
            setReleaseMode()
            setTinkerId(getTinkerId())
        }

    }

    /**
     * 获取Tinker ID
     */
    private fun getTinkerId(): String {
        // Reads the TINKER_ID string from the manifest meta-data. It returns an empty string if
        // the package lookup throws, the meta-data is missing or the key is absent.
        val pi: PackageInfo? = try {
            packageManager.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA)
        } catch (e: Exception) {
            null
        }
        return pi?.applicationInfo?.metaData?.getString("TINKER_ID") ?: ""
    }

    //初始化db
    private fun initDb() {
        // Observable.just evaluates its argument eagerly, so GreenDaoDBManager.getInstance() runs
        // on the calling thread. Only the maps run on the io scheduler, their boolean result is
        // ignored, and errors are logged.
        Observable.just(GreenDaoDBManager.getInstance())
                .map { dbManager -> dbManager }
                .map { dbManager -> dbManager != null }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { throwable -> LogcatUtils.logException(throwable) })
    }

    private fun initBaseMethod() {
        // One AppData object serves as both BaseAppData's instance and SpipeData's, so both see
        // the same state.
        val instance = AppData()
        BaseAppData.setInstance(instance)
        SpipeData.init(sInstance, instance)
    }

    private fun initPush() {

        // Push setup failures are caught and printed so startup continues. The click listener
        // returns null and the tracker callback does nothing.
        try {
            BDPush.initOnApplication(this, EvviDexAppContext.getKAid(), EvviDexAppContext.getMChannel())
            BDPush.getService().enableRedBadgeWithDefaultStrategy(this, true)
            BDPush.getService().setOnPushClickListener(OnPushClickListener { _, _, _ -> null })
            BDPush.getService().setOnTrackCallback(ITracker { _, _ -> })
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Outside the try, so the config listener is registered even when push setup threw.
        TeaAgent.setConfigUpdateListener(MessageConfig.getIns())
    }

    //初始化监控
    private fun initMonitor() {
        // Gathers device and app identity values; APM registration below happens only when a
        // device id is known.
        val app = NanoInject.instance().get(Application::class.java)
        val did = AppSettingManager.instance().getDeviceId()
        val userId = EvviDexAppContext.getAid()
        val appName = EvviDexAppContext.getAppName()
        val versionCode = EvviDexAppContext.getVersionCode()
        val userName = EvviDexAppContext.getVersion()
        val res = UIUtils.getScreenResolution(app)
        val custom = NetworkUtils.getNetworkAccessType(app)
        val iid = AppSettingManager.instance().getInstallId()
        val mac = AppUtils.getMacAddress(app)
        val channel = EvviDexAppContext.getChannel()
        Agent.init(app)
        // The monitor's settings and report host is a setting ("evvidex.host.monitor"); its given hosts unless set.
        val monitorHost = TestingEnvManager.getHost("monitor", "")
        // An empty host means the setting is absent, so the monitor SDK keeps its built-in URLs.
        // Otherwise both URLs are protocol + host + '/monitor/' plus a fixed suffix.
        if (monitorHost.isNotEmpty()) {
            val monitorUrl = TestingEnvManager.getProtocol("https://") + monitorHost + "/monitor/"
            MonitorCommon.setConfigUrl(listOf(monitorUrl + "appmonitor/v2/settings"))
            MonitorCommon.setDefaultReportUrlList(listOf(monitorUrl + "collect/"))
        }
        // With no device id, APM is not registered at all. When it is, the device id is passed
        // twice and the language is fixed to 'en'.
        if (!TextUtils.isEmpty(did)) {
            Agent.INSTANCE().registerAPM(did, userId, appName, userName, versionCode, res, "en", custom, iid, mac, did, channel, 0)
        }
    }

    //初始化appLog
    private fun initAppLog() {
        // The app log is given the current user id before TeaAgent is initialised with name,
        // channel and aid.
        val userId = AccountManager.instance().userId
        AccountManager.appLogChange(userId)
        val config = TeaConfigBuilder.create(this)
                .setAppName(EvviDexAppContext.kAppName)
                .setChannel(EvviDexAppContext.getMChannel())
                .setAid(EvviDexAppContext.getKAid())
                .createTeaConfig()
        TeaAgent.init(config)
    }


    private fun initUmengAnalytics() {
        // The UMENG_APPKEY meta-data value falls back to an empty string when the package lookup
        // throws or the key is absent.
        var pi: PackageInfo? = null
        try {
            pi = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA)
        } catch (e: Exception) {
        }

        val value = pi?.applicationInfo?.metaData?.getString(
                "UMENG_APPKEY") ?: ""
        val channel = EvviDexAppContext.getChannel()
        UMConfigure.init(sInstance, value, channel, UMConfigure.DEVICE_TYPE_PHONE, "")
        //友盟埋点
        val userId = AccountManager.instance().userId
        // The profile sign-in is recorded only when a user id exists.
        if (!TextUtils.isEmpty(userId)) {
            MobclickAgent.onProfileSignIn(userId)
        }
    }

    private fun initPullToRefresh() {
        EvviDexApplicationPart.initPullToRefresh()
    }

    /**
     * Set in the first fetchAppSettings callback to whether a device id existed at that moment.
     * DeviceIdReceiver reads it to decide whether to fetch again.
     */
    private var mAppSettingPostDeviceId: Boolean = false
    internal fun initAppSettings() {
        // Only the first callback does work; the other two are empty.
        AppSettingsApi.fetchAppSettings({ mAppSettingPostDeviceId = !AppSettingManager.getDeviceId().isNullOrEmpty() }, { }, { })
    }

    private fun initNanoInject() {
        // Every binding except OkHttpClient is a single fixed instance; the OkHttpClient provider
        // builds a new default client each time it is invoked.
        NanoInject.init(NanoInject.Builder().apply {
            bindInstance(Application::class.java, sInstance)
            // The shared Gson gets two adapter factories plus a dedicated adapter for
            // AdjustFilterParam.
            bindInstance(
                Gson::class.java,
                GsonBuilder()
                    .registerTypeAdapterFactory(StringNotNullTypeAdapterFactory())
                    .registerTypeAdapterFactory(CollectionNotNullTypeAdapterFactory())
                    .registerTypeAdapter(AdjustFilterParam::class.java, AdjustFilterParamAdapter())
                    .create()
            )
            bindInstance(ErrNoInterceptor::class.java, EvviDexErrNoInterceptor.instance())
            bindInstance(NetworkExceptionHandler::class.java, EvviDexNetworkExceptionHandler.instance())
            bindInstance(TimeoutFix::class.java, EvviDexTimeoutFix.instance())
            bindProvider(OkHttpClient::class.java, NanoInject.Provider { OkHttpClient.Builder().build() })
        })
    }

    private fun initHttp() {
        // Debug flags are forced off, and the timeout-fix level is copied from stored settings
        // before HttpClient.instance() is first called.
        GlideConfig.IS_DEBUG = false
        GlideConfig.OPEN_STETHO = false
        HttpConfig.IS_DEBUG = false
        HttpConfig.DEBUG_NET = false
        EvviDexTimeoutFix.instance().level = AppSettingManager.instance().getTimeoutFix()
        HttpClient.instance()
        // The cast-exception listener is attached only when debugging is enabled.
        if (AppUtils.isDebugEnabled()) {
            HttpClient.setLogListener(object : HttpClient.LogListener {
                override fun onCastException(throwable: Throwable, map: Map<String, String>) {
                    logHttpCastException(throwable, map)
                }
            })
        }
        // Every request is routed through the app's own modifier.
        RequestModifier.setModifier(EvviDexRequestModifier())
    }

    private fun logHttpCastException(throwable: Throwable?, map: Map<*, *>) {
        // Only a ClassCastException is dumped. Each map entry is appended to one string that goes
        // to both logcat and Bugly's log. A failure while building it is logged instead of thrown.
        try {
            if (throwable is ClassCastException) {
                val sb = StringBuilder()
                for ((key, value1) in map) {
                    printItemToStringBuilder(sb, key, value1)
                }
                LogcatUtils.showLongLogE("classCastException", sb.toString())
                BuglyLog.e("classCastException", sb.toString())
            }
        } catch (e: Throwable) {
            LogcatUtils.logException(e)
        }

    }

    private fun printItemToStringBuilder(sb: java.lang.StringBuilder, key: Any?, value: Any?) {
        // For a HashSet value, each non-null item adds its class name, toString and JSON, then the
        // whole set is added as JSON. A JSON failure is logged and that part is skipped.
        if (value is java.util.HashSet<*>) {
            sb.append(key)
            sb.append(":{")
            for (items in value) {
                if (items != null) {
                    sb.append("setItemClassType:")
                    sb.append(items.javaClass.name)
                    sb.append(",setItemValueToString:")
                    sb.append(items.toString())
                    try {
                        sb.append(",SetItemJson:")
                        sb.append(JsonUtil.toJson(items))
                    } catch (e: Throwable) {
                        LogcatUtils.logException(e)
                    }
                    sb.append(",")
                }
            }
            sb.append("},")
            try {
                sb.append("AllSetJson:")
                sb.append(JsonUtil.toJson(value))
            } catch (e: Throwable) {
                LogcatUtils.logException(e)
            }
            sb.append(",")
        } else {
            // Any other value is appended as key:value with a trailing comma; for example, key 'a'
            // with value 5 gives 'a:5,'.
            sb.append(key)
            sb.append(":")
            sb.append(value)
            sb.append(",")
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        LogcatUtils.e("application onTrimMemory $level")
        // The album cache is cleared at every trim level, in every process.
        AppUtils.clearMusicAlbumCache()
        // UI_HIDDEN (20) only marks the main process as being in the background.
        if (level == TRIM_MEMORY_UI_HIDDEN && isMainProcess) {
            MonitorHelper.instance().setAppBackground(true)
        }
        // Levels from RUNNING_LOW (10) upward clear active memory, except UI_HIDDEN (20). For
        // example, RUNNING_CRITICAL (15) and BACKGROUND (40) clear it, while RUNNING_MODERATE (5)
        // does not.
        if (level >= TRIM_MEMORY_RUNNING_LOW && isMainProcess && level != TRIM_MEMORY_UI_HIDDEN) {
            MemoryRecycleUtils.clearActiveMemory(false)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        LogcatUtils.e("application onLowMemory")
        // Same cleanup as a high trim level: the album cache in every process, active memory only
        // in the main process.
        AppUtils.clearMusicAlbumCache()
        if (isMainProcess) {
            MemoryRecycleUtils.clearActiveMemory(false)
        }
    }

    private fun initActivityLifeCycleCallback() {
        // Two callbacks are registered. The second is a stub that carries the share-tag process
        // lifecycle.
        registerActivityLifecycleCallbacks(EvviDexActivityLifecycleCallbacks())
        val callback = TCProcessLifecycleStub()
        callback.addProcessLifecycle(ShareTagProcessLifecycleImpl())
        registerActivityLifecycleCallbacks(callback)
    }

    override fun onTerminate() {
        // The platform calls onTerminate only in emulated environments, so this exit path does not
        // run on real devices.
        super.onTerminate()
        AppUtils.exitApp()
    }

    private fun hookPackageManager() {
        try {
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val method = activityThreadClass.getDeclaredMethod("currentActivityThread")
            method.isAccessible = true
            val activityThread = method.invoke(null)
            val field = activityThreadClass.getDeclaredField("sPackageManager")
            field.isAccessible = true
            val originPm = field.get(activityThread)
            val pmClass = Class.forName("android.content.pm.IPackageManager")

            val proxyPm = Proxy.newProxyInstance(pmClass.javaClass.classLoader, arrayOf(pmClass), PackageManagerProxyHandler(originPm))
            field.set(activityThread, proxyPm)
            val pmField = packageManager.javaClass.getDeclaredField("mPM")
            pmField.isAccessible = true
            pmField.set(packageManager, proxyPm)
        } catch (e: Throwable) {
            LogcatUtils.logException(e)
        }

    }

    private fun initEventBusReceiver() {
        // A fresh receiver is registered on each call, and no reference to it is kept.
        EventBusReceiver().register()
    }

    private fun initDeviceIdReceiver() {
        // Reuses the stored receiver; its registered flag makes repeated calls register it only
        // once.
        val receiver = mDeviceIdReceiver ?: DeviceIdReceiver()
        receiver.register()
        mDeviceIdReceiver = receiver
    }

    /**
     * Handles the device-id broadcast. A non-empty tt_install_id updates the install id and posts
     * the app alert. The device id is then saved, null or not. In the save callback, settings are
     * fetched again only if this broadcast changed the install id and the earlier fetch saw no
     * device id.
     */
    private inner class DeviceIdReceiver : BroadcastReceiver() {
        /**
         * Guards both directions: a second register is skipped, and unregisterReceiver, which
         * throws on a receiver that is not registered, is called only after a successful register.
         */
        private var registered = false
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                var installIdUpdated = false
                intent.getStringExtra("tt_install_id")?.let {
                    if (it.isNotEmpty()) {
                        EvviDexDeviceHelper.updateInstallId(it)
                        AppSettingManager.postAppAlert()
                        installIdUpdated = true
                    }
                }
                val deviceId = intent.getStringExtra("device_id_v2")
                EvviDexDeviceHelper.saveAppDeviceId(deviceId) {
                    // re-fetch app settings once a device id is available
                    if (installIdUpdated && !mAppSettingPostDeviceId) {
                        initAppSettings()
                    }
                }


            }
        }

        fun register() {

            if (!registered) {
                //注册
                val intentFilter = IntentFilter("action_device_id_has_value")
                // From TIRAMISU the export flag can be passed. RECEIVER_NOT_EXPORTED keeps other
                // apps from delivering to this receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    registerReceiver(this, intentFilter)
                }
                registered = true
            }
        }

        fun unregister() {
            if (registered) {
                unregisterReceiver(this)
                registered = false
            }
        }
    }

    private fun initKidding() {
    }

    private fun initStetho() {
    }

    private fun setAppLogVersionInfo(versionName: String, versionCode: Int) {
    }

    /**
     * Bridges broadcasts into the default EventBus. The serializable 'key_event' extra is posted
     * as the event, and broadcasts without it are ignored. Posting happens on the main thread,
     * where registerReceiver without a handler delivers.
     */
    private inner class EventBusReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                val serializable = intent.getSerializableExtra("key_event")
                if (serializable != null) {
                    EventBus.getDefault().post(serializable)
                }

            }
        }

        /**
         * There is no registered flag here, so every call to register adds another registration of
         * this receiver.
         */
        fun register() {
            val filter = IntentFilter("action_event_bus_event")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(this, filter)
            }
        }
    }

}

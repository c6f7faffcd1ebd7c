/*
 * Runs a process-wide monitoring core built once by init(). It fills in the report header and the
 * common query parameters, then applies settings from a SharedPreferences cache and refreshes them
 * from the config endpoints on a background task. updateConfig stores the settings in volatile
 * fields, and the MonitorManager reads them back through the IMonitorConfigure getters.
 * handleEvent is the periodic timer callback that samples memory and CPU, runs registered timers,
 * checks disk space and re-fetches settings. sendLog posts batches, pauses uploads after 503/509
 * responses and passes configs in the response to the debug, file and cloud-command handlers.
 * getInstance() returns null until some config is available (sConfigExit), and callers buffer into
 * CacheData until then.
 */
package com.bytedance.framwork.core.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.bytedance.apm.tools.DebugLogger;
import com.bytedance.article.common.monitor.backfetch.DbFetch;
import com.bytedance.article.common.monitor.backfetch.PermissionFetch;
import com.bytedance.article.common.monitor.backfetch.PrefFetch;
import com.bytedance.article.common.monitor.backfetch.SDCardDirFetch;
import com.bytedance.article.common.monitor.block.BlockMonitor;
import com.bytedance.article.common.monitor.debug.DebugLogUpload;
import com.bytedance.article.common.monitor.dynamiclog.DYLogClient;
import com.bytedance.article.common.monitor.dynamiclog.DYUpload;
import com.bytedance.article.common.monitor.file.FileUpload;
import com.bytedance.article.common.monitor.local.LocalLogUpload;
import com.bytedance.article.common.monitor.stack.ExceptionMonitor;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.frameworks.baselib.log.LogLib;
import com.bytedance.frameworks.core.monitor.MonitorManager;
import com.bytedance.frameworks.core.monitor.config.IMonitorConfigure;
import com.bytedance.frameworks.core.monitor.config.MonitorConfigure;
import com.bytedance.frameworks.core.monitor.model.LocalVersionInfo;
import com.bytedance.frameworks.core.monitor.net.ISendLog;
import com.bytedance.frameworks.core.monitor.net.MonitorLogSender;
import com.bytedance.frameworks.core.monitor.net.NetResponse;
import com.bytedance.frameworks.core.monitor.util.TimeUtils;
import com.bytedance.frameworks.core.thread.TTExecutor;
import com.bytedance.frameworks.core.thread.TTRunnable;
import com.bytedance.framwork.core.monitor.internal.HttpResponseException;
import com.bytedance.framwork.core.monitor.internal.MonitorCPU;
import com.bytedance.framwork.core.monitor.internal.MonitorMem;
import com.bytedance.framwork.core.monitor.internal.MonitorStorage;
import com.bytedance.framwork.core.monitor.internal.MonitorTraffic;
import com.bytedance.framwork.core.trace.TraceLogUtils;
import com.bytedance.framwork.core.trace.TraceManager;
import com.bytedance.framwork.core.utils.ParseUtils;
import com.monitor.cloudmessage.CloudMessageManager;
import com.monitor.cloudmessage.callback.IMonitorLogConsumer;
import com.monitor.cloudmessage.utils.DecodeUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the timer handler, the configuration source and the log sender for MonitorManager; the
 * constructor registers this instance with MonitorConfigure and MonitorLogSender before the
 * manager is created.
 */
public class MonitorCommon
    implements MonitorManager.IHandleOnTimerEvent, IMonitorConfigure, ISendLog {
  private static final String TAG = "MonitorCommon";
  /**
   * Sent as the sdk_version query parameter that addParamsToURL places before every common
   * parameter.
   */
  private static final int SDK_VERSION = 400;
  /**
   * Volatile so the double-checked locking in init publishes a fully built instance to other
   * threads.
   */
  private static volatile MonitorCommon sInstance;
  /**
   * Fallback upload hosts used by reportUrl whenever the config supplies no valid report_host_new
   * list. The list is mutable so setDefaultReportUrlList can replace its contents before init.
   */
  private final static List<String> sDefaultReportUrlList = new ArrayList<>(Arrays.asList(
      "https://mon.service-a.example/monitor/collect/",
      "https://mon.service-b.example/monitor/collect/",
      "https://mon.service-c.example/monitor/collect/",
      "https://mon.service-d.example/monitor/collect/"));
  /**
   * Settings endpoints tried in order by updateConfigFromNet; the first one whose request does not
   * throw ends the loop.
   */
  private static List<String> sConfigUrls =
      new ArrayList<>(Arrays.asList("https://mon.service-a.example/monitor/appmonitor/v2/settings",
          "https://monsetting.service-b.example/monitor/appmonitor/v2/settings"));
  /**
   * Becomes true when a cached config is read, when any network fetch attempt finishes (even a
   * failed one) or when updateConfig runs. getInstance returns null while it is false, and each
   * path that first flips it flushes CacheData.
   */
  private static volatile boolean sConfigExit = false;
  /**
   * Set at the start of the constructor; the static URL setters return early once it is true.
   */
  private static volatile boolean mHasInit = false;
  /**
   * Run on every handleEvent tick. The copy-on-write list lets timers register or unregister while
   * that loop iterates.
   */
  private static volatile List<ITimer> sAllTimers = new CopyOnWriteArrayList<>();
  /**
   * Once true, addInitCompleteCallback ignores new callbacks and notifyInitComplete does nothing.
   */
  private static volatile boolean isNotifyInitComplete = false;// 集体通知
  private static List<InitCompleteCallback> sInitCompleteCallbackList;
  private static boolean isNeedReportDailyLogCount = false;
  /**
   * -1 until initConfig can parse version_code, then 1 when it differs from the stored code and 2
   * when it matches.
   */
  private static int startMode = -1;// 启动方式
  private Map<String, String> mCommonParams = new HashMap<>();
  private volatile List<String> mBlackReportList;
  private volatile List<Pattern> mBlackReportPatterns;
  private volatile List<String> mAllowReportList;
  private volatile List<Pattern> mAllowReportPatterns;
  private volatile List<String> mImagePatternList;
  private volatile List<String> mReportUrlList;
  private List<String> mReportTypeList;
  /**
   * In seconds, compared against elapsed seconds in needUpdateConfigFromNet; updateConfigFromNet
   * raises any value below 600 to 600.
   */
  private volatile long mFetchSettingInterval = 0;
  private volatile long mLastFetchSettingTime = 0;
  private volatile int mReportInterval;
  private volatile long mLastReportLogDailyTime = 0;
  private volatile int mReportCount;
  private volatile int mDisableReportApiError;
  private volatile int mReportSLA;
  @SuppressWarnings("FieldCanBeLocal")
  private volatile int mCommonSwitch = 1;
  private volatile int mDebugRealSwitch;
  private volatile int mLogSendSwitch = 1;
  private volatile int mReportFailRepeatCount;
  private volatile int mReportFailBaseTime;
  /**
   * In seconds; stopMoreChannelInterval converts it to milliseconds.
   */
  private volatile long mStopMoreChannelInterval;
  /**
   * Set by a 503/509 response in sendLog and cleared in handleEvent once mStopCollectInterval has
   * passed; while set it overrides mLogRemoveSwitch in getRemoveSwitch.
   */
  private volatile boolean mLogRemoveNet;
  private volatile boolean mLogRemoveSwitch;
  /**
   * For this object and the next two, only the presence of a key counts as enabled; the values are
   * never read.
   */
  private volatile JSONObject mAllowLogType;
  private volatile JSONObject mMetricType;
  private volatile JSONObject mAllowService;
  private volatile boolean mHasUploadUsedStorage;// 是否已处理存储占用上报
  private volatile int mInitTraceModule;
  /**
   * Trace file size limit; values of 10 or less make initConfig use the TraceManager default.
   */
  private volatile long mFileLimitedSize = 0;
  private volatile int mUploadTraceLog = 0;
  private volatile int mStoreTraceLog;
  /**
   * Upload types for the "monitor" report type, returned by getUploadTypeByReportType and used by
   * the cloud-message consumer when no upload_type is given.
   */
  private List<String> mUploadTypeListInDefaultReportType = Arrays.asList("timer", "count",
      "debug_real", "disk", "memory", "cpu", "fps", "traffic", "start", "page_load",
      "image_monitor", "api_all", "api_error", "common_log", "service_monitor",
      "performance_monitor", "ui_action");// 默认上报类型下的监控类型
  private volatile IGetCommonParams mGetCommonParams;
  /**
   * The next three fields are the 503/509 backoff state: when uploading was stopped, how long the
   * pause lasts in ms, and how many consecutive stops have happened.
   */
  private volatile long mStopCollectLogTime = 0;
  private volatile long mStopCollectInterval = 0;
  private volatile int mStopIntervalTimes = 0;
  private Context mContext;
  private volatile JSONObject mHeaderInfo;
  private volatile MonitorManager mMonitorManager;
  private volatile DebugLogUpload mDebugLogManager;
  private volatile FileUpload mFileUploadManager;
  private volatile LocalLogUpload mLocalLogUpload;
  private volatile boolean mIsEncrypt = true;
  private volatile boolean mUploadDebugLogSwitch;
  private volatile MonitorCPU mCpuMonitor;
  private volatile MonitorMem mMemMonitor;
  private volatile MonitorTraffic mTrafficMonitor;
  private volatile String mFileUploadUrl;
  private volatile long mImageInterval = 0;
  private volatile long mBlockInterval;
  /**
   * Passed to MonitorManager through getMonitorLogMaxSaveCount.
   */
  private volatile long mMonitorMaxRowCount;// 本地监控日志最大保存条数
  /**
   * In megabytes; checkFreeDiskForLocalMonitor multiplies it by 1024 * 1024 before comparing with
   * free bytes.
   */
  private volatile long mLocalMonitorFreeDiskThreshold;
  private volatile boolean mLocalMonitorSwitch = true;
  private volatile boolean mDynamicLogSwitch = false;
  /**
   * Millisecond timestamp that limits the free-disk check to once every 10 minutes.
   */
  private long mLastCheckFreeDiskTime = 0;
  private volatile boolean mUploadFileSwitch;

  /**
   * The order matters. The header is completed before the common params because
   * completeCommonParams copies aid, device_id and version fields from it. The CPU and memory
   * monitors and the manager must exist before initConfig, because updateConfig calls into them,
   * and a failure there would be swallowed and the cached config lost.
   */
  private MonitorCommon(Context context, JSONObject headerInfo, IGetCommonParams commonParams) {
    // Set first so the static URL setters reject changes from the moment construction starts.
    mHasInit = true;
    mContext = context.getApplicationContext();
    mHeaderInfo = headerInfo;// 必须初始化此参数集合
    completeHeaderInfo();
    mGetCommonParams = commonParams;
    completeCommonParams();
    MonitorConfigure.setCommonConfig(this);
    MonitorLogSender.setISendLog(this);
    initLogLib();
    mMonitorManager = new MonitorManager(context.getApplicationContext(), this);
    // Supplies the user id to MonitorManager lazily; it returns 0 when no params callback was
    // given.
    MonitorManager.setExtraParamsCallBack(new MonitorManager.IExtraParamsCallBack() {
      @Override
      public long getUid() {
        if (commonParams == null) {
          return 0;
        } else {
          return commonParams.getUid();
        }
      }
    });
    mDebugLogManager = new DebugLogUpload(context);
    mFileUploadManager = new FileUpload(context);
    mLocalLogUpload = new LocalLogUpload(context);
    mCpuMonitor = new MonitorCPU();
    mMemMonitor = new MonitorMem(context);
    mTrafficMonitor = new MonitorTraffic(context);
    initConfig();
    initLocalMonitorLog();
  }

  /**
   * Duplicate callbacks are skipped, and callbacks added after the notification has run are
   * dropped without being called.
   */
  public static void addInitCompleteCallback(InitCompleteCallback initCompleteCallback) {
    if (initCompleteCallback != null && !isNotifyInitComplete) {
      if (sInitCompleteCallbackList == null) {
        sInitCompleteCallbackList = new CopyOnWriteArrayList<>();
      }
      if (!sInitCompleteCallbackList.contains(initCompleteCallback)) {
        sInitCompleteCallbackList.add(initCompleteCallback);
      }
    }
  }

  public static void removeInitCompleteCallback(InitCompleteCallback initCompleteCallback) {
    if (initCompleteCallback == null) {
      return;
    }
    if (sInitCompleteCallbackList != null) {
      sInitCompleteCallbackList.remove(initCompleteCallback);
    }
  }

  /**
   * Calls each pending callback once, then discards the list and sets the flag so later calls do
   * nothing. It runs from init when config already exists, or from updateConfig once sInstance is
   * set.
   */
  private static void notifyInitComplete() {
    if (!isNotifyInitComplete && sInitCompleteCallbackList != null) {
      for (InitCompleteCallback initCompleteCallback : sInitCompleteCallbackList) {
        initCompleteCallback.onComplete();
      }
      sInitCompleteCallbackList = null;
      isNotifyInitComplete = true;
    }
  }

  /**
   * Duplicate registrations are ignored, and any error while adding is swallowed.
   */
  public static void registerTimer(ITimer timer) {
    try {
      if (timer != null && !sAllTimers.contains(timer)) {
        sAllTimers.add(timer);
      }
    } catch (Throwable ignored) {
    }
  }

  public static void unRegisterTimer(ITimer timer) {
    if (timer != null && !sAllTimers.isEmpty() && sAllTimers.contains(timer)) {
      sAllTimers.remove(timer);
    }
  }

  /**
   * Lets cloud-message pulls read stored logs. parseLogType picks the types, handleLogData reads
   * one type over a time range, and notifyLogDataConsumed then deletes that same range.
   */
  public void registerMonitorLogForCloudMessage() {
    CloudMessageManager.setMonitorLogConsumerSafely(new IMonitorLogConsumer() {
      @Override
      public String[] parseLogType(JSONObject extra) {
        // 解析出要处理的监控类型
        JSONArray uploadType = extra.optJSONArray("upload_type");
        // With no upload_type array, every default monitor type is requested; for example
        // {"upload_type":["cpu"]} yields just {"cpu"}.
        if (uploadType == null) {
          String[] logType = new String[mUploadTypeListInDefaultReportType.size()];
          for (int i = 0; i < mUploadTypeListInDefaultReportType.size(); i++) {
            logType[i] = mUploadTypeListInDefaultReportType.get(i);
          }
          return logType;
        } else {
          String[] logType = new String[uploadType.length()];
          for (int i = 0; i < uploadType.length(); i++) {
            logType[i] = uploadType.optString(i);
          }
          return logType;
        }
      }

      @Override
      public String handleLogData(long start, long end, String logType) {
        // 处理数据
        return getMonitorManager().getLegacyLogSyncLimit(start, end, logType);
      }

      @Override
      public void notifyLogDataConsumed(long start, long end, String logType) {
        // 通知数据使用完成
        getMonitorManager().deleteLegacyLogSync(start, end, logType);
      }
    });
  }

  /**
   * 设置主域名列表,在init方法调用前执行
   *
   * @param urlList
   */
  public static void setDefaultReportUrlList(@NonNull List<String> urlList) {
    // Calls after init are ignored, and an empty list keeps the current defaults.
    if (mHasInit) {
      return;
    }
    if (!urlList.isEmpty()) {
      sDefaultReportUrlList.clear();
      sDefaultReportUrlList.addAll(urlList);
    }
  }

  /**
   * 设置配置拉取主域名列表,在init方法调用前执行
   *
   * @param urlList
   */
  public static void setConfigUrl(@NonNull List<String> urlList) {
    if (mHasInit) {
      return;
    }
    // A null or empty list keeps the current config URLs.
    if (urlList == null || urlList.size() <= 0) {
      return;
    }
    sConfigUrls.clear();
    for (String url : urlList) {
      sConfigUrls.add(url);
    }
  }

  /**
   * 设置单独的异常上报域名,在init方法调用前执行
   *
   * @param uploadUrl
   */
  public static void setExceptionUploadUrl(String uploadUrl) {
    // The same override URL goes to both block and exception reporting; empty values are ignored.
    if (mHasInit) {
      return;
    }
    if (!TextUtils.isEmpty(uploadUrl)) {
      BlockMonitor.setUploadUrl(uploadUrl);
      ExceptionMonitor.setUploadUrl(uploadUrl);
    }
  }

  /**
   * Returns null even after construction until a config is available, so callers must handle null,
   * as monitorNetSLAForCDN does by buffering.
   */
  public static MonitorCommon getInstance() {
    if (sConfigExit) {
      return sInstance;
    } else {
      return null;
    }
  }

  /**
   * 监控工具初始化方法。<br/>
   * 会启动卡顿监控等功能，请尽早调用
   *
   * @param context 自带的Application Context类型
   * @param headerInfo 上报头部信息，比如:version_code, version_name, channel, aid, device_id等
   * @param commonParams 利用接口添加公共参数
   * @return 参数有效时返回true
   */
  public static boolean init(@NonNull final Context context, @NonNull final JSONObject headerInfo,
      @NonNull final IGetCommonParams commonParams) {
    // Double-checked locking: the instance is built at most once, and later calls skip straight to
    // the config check.
    if (sInstance == null) {
      synchronized (MonitorCommon.class) {
        if (sInstance == null) {
          // Invalid or empty arguments return false without creating anything, so a later call can
          // still initialize.
          if (context == null || headerInfo == null || headerInfo.length() <= 0
              || commonParams == null) {
            return false;
          }
          sInstance = new MonitorCommon(context, headerInfo, commonParams);
          // Block monitoring and the cloud-message consumer start only after the constructor has
          // loaded config.
          sInstance.initBlockMonitor();
          // Dynamic log client setup is deferred by 5000 ms on the main thread.
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              DYLogClient.init(context, headerInfo);
            }
          }, 5000);
          CloudMessageManager.init(context);
          sInstance.registerMonitorLogForCloudMessage();
        }
      }
    }
    if (MonitorUtils.isDebugMode()) {
      DebugLogger.i(DebugLogger.TAG_SETTING,
          "init successed, and config got status is " + sConfigExit);
    }
    // When config is already present (for example from the cache), buffered data is replayed and
    // callbacks run now; otherwise this happens later when config arrives.
    if (sConfigExit) {
      CacheData.getInstance().handleCacheData();
      notifyInitComplete();
    }
    // Also returns true on repeat calls once an instance exists, whatever the arguments.
    return true;
  }

  @Deprecated
  public static boolean Init(Context context, JSONObject headerInfo,
      IGetCommonParams commonParams) {
    return init(context, headerInfo, commonParams);
  }

  /**
   * The OS and device fields are always overwritten. Version and package fields are filled only
   * when absent, and package info is fetched at most once. Any exception stops filling the
   * remaining keys.
   */
  private void completeHeaderInfo() {
    try {
      mHeaderInfo.put("os", "Android");// 强制处理
      mHeaderInfo.put("device_platform", "android");// 强制处理
      mHeaderInfo.put("os_version", Build.VERSION.RELEASE);
      mHeaderInfo.put("os_api", Build.VERSION.SDK_INT);
      mHeaderInfo.put("device_model", Build.MODEL);
      mHeaderInfo.put("device_brand", Build.BRAND);
      mHeaderInfo.put("device_manufacturer", Build.MANUFACTURER);
      PackageInfo pi = null;
      if (TextUtils.isEmpty(mHeaderInfo.optString("version_name"))) {
        pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 1);
        mHeaderInfo.put("version_name", pi.versionName);
      }
      if (TextUtils.isEmpty(mHeaderInfo.optString("app_version"))) {
        // Falls back to version_name, which the step above has just ensured is filled when package
        // info was available.
        mHeaderInfo.put("app_version", mHeaderInfo.optString("version_name"));
      }
      if (TextUtils.isEmpty(mHeaderInfo.optString("version_code"))) {
        pi = pi != null ? pi
            : mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 1);
        mHeaderInfo.put("version_code", pi.versionCode);
      }
      if (TextUtils.isEmpty(mHeaderInfo.optString("package"))) {
        mHeaderInfo.put("package", mContext.getPackageName());
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Changes the shared header that reportJsonHeaderInfo hands to every report; empty keys or
   * values are rejected with false.
   */
  public boolean addHeaderInfo(String key, String value) {
    if (mHeaderInfo != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
      try {
        mHeaderInfo.put(key, value);
        return true;
      } catch (Exception e) {
        return false;
      }
    } else {
      return false;
    }
  }

  public Context getContext() {
    return mContext;
  }

  /**
   * Keeps the map returned by the callback, if non-null, and adds to that same map only the keys
   * it lacks. Missing header values become empty strings through optString.
   */
  private void completeCommonParams() {
    // 设置公共参数
    if (mGetCommonParams != null && (mGetCommonParams.getCommonParams() != null)) {
      mCommonParams = mGetCommonParams.getCommonParams();
    }
    if (!mCommonParams.containsKey("aid")) {
      mCommonParams.put("aid", mHeaderInfo.optString("aid"));
    }
    if (!mCommonParams.containsKey("device_id")) {
      mCommonParams.put("device_id", mHeaderInfo.optString("device_id"));
    }
    if (!mCommonParams.containsKey("device_platform")) {
      mCommonParams.put("device_platform", "android");
    }
    if (!mCommonParams.containsKey("update_version_code")) {
      mCommonParams.put("update_version_code", mHeaderInfo.optString("update_version_code"));
    }
    if (!mCommonParams.containsKey("version_code")) {
      mCommonParams.put("version_code", mHeaderInfo.optString("version_code"));
    }
    if (!mCommonParams.containsKey("channel")) {
      mCommonParams.put("channel", mHeaderInfo.optString("channel"));
    }
  }

  /**
   * Works out the start mode, applies any cached settings, starts the trace module when enabled,
   * and then requests a non-forced network refresh.
   */
  private void initConfig() {
    SharedPreferences sp = mContext.getSharedPreferences("monitor_config", Context.MODE_PRIVATE);
    String config = sp.getString("monitor_net_config", null);
    final int lastVersionCode = sp.getInt("app_version_code", -1);
    final String appVersionCode = mCommonParams.get("version_code");
    try {
      // An empty or non-numeric version_code throws here and leaves startMode at -1. For example,
      // stored 100 and current 101 gives 1 and saves 101; 101 again gives 2.
      int versionCode = Integer.parseInt(appVersionCode);
      if (versionCode != lastVersionCode) {
        startMode = 1;// 首次启动
        sp.edit().putInt("app_version_code", versionCode).apply();
      } else {
        startMode = 2;// 非首次启动
      }
    } catch (Exception e) {
      // ignore
    }
    // With no cached config, sConfigExit stays false and getInstance returns null until a fetch
    // attempt completes.
    if (config == null || TextUtils.isEmpty(config)) {
    } else {
      try {
        // Set before parsing, so even an unreadable cached string makes getInstance available.
        sConfigExit = true;
        JSONObject json = new JSONObject(config);
        updateConfig(json);
        if (MonitorUtils.isDebugMode()) {
          DebugLogger.i(DebugLogger.TAG_SETTING,
              "config got is succeeded, which from local cache ");
        }
      } catch (Exception e) {
        Log.e("monitor_config", "配置信息读取失败");
      }
    }
    // mInitTraceModule is still 0 unless the cached config was applied above, where its default is
    // 1, so the trace module starts on this path only when a cached config exists.
    if (mInitTraceModule == 1) {
      if (mFileLimitedSize <= 10) {
        TraceManager.initTraceLog(mContext);
      } else {
        TraceManager.initTraceLog(mContext, mFileLimitedSize);
      }
      TraceManager.getTraceManager().setHeaderInfo(mHeaderInfo);
      uploadTraceLogs();
    }
    // Not forced: because mLastFetchSettingTime starts at 0, the first call passes the interval
    // check and fetches when the network is up.
    updateConfigFromNet(false);
  }

  @VisibleForTesting
  void updateConfigFromNet(boolean force) {
    // Enforces a 600 s minimum poll, so a configured 300 is raised to 600. The field itself is
    // changed, which also affects the handleEvent early return.
    if (mFetchSettingInterval < 600) {
      mFetchSettingInterval = 600;// 最小轮询时间
    }
    if (MonitorUtils.isDebugMode())
      DebugLogger.i(DebugLogger.TAG_SETTING, "config will query from net ");
    if ((force || needUpdateConfigFromNet()) && MonitorNetUtil.isNetworkAvailable(mContext)) {
      synchronized (MonitorCommon.class) {
        // Stamped before the task runs, so ticks that happen while the request is in flight, or
        // after it fails, wait a full interval instead of starting duplicate fetches.
        mLastFetchSettingTime = System.currentTimeMillis();
      }
      try {
        TTExecutor.getTTExecutor().executeApiTask(new TTRunnable() {
          @Override
          public void run() {
            try {
              if (mCommonParams != null) {
                for (String configUrl : sConfigUrls) {
                  // addParamsToURL always leaves a query string, so appending with "&" yields a
                  // valid URL.
                  String url = addParamsToURL(configUrl) + "&encrypt=close";// 不加密
                  try {
                    // GET(访问)
                    byte[] configBytes = MonitorNetUtil.getRequest(url, null, mIsEncrypt);
                    if (configBytes != null) {
                      updateToSP(new JSONObject(new String(configBytes)));
                    }
                    if (MonitorUtils.isDebugMode()) {
                      DebugLogger.i(DebugLogger.TAG_SETTING, "config is got from net ");
                    }
                    // Stops after the first URL that does not throw, even if it returned no bytes;
                    // an exception moves on to the next URL.
                    break;
                  } catch (Throwable e) {
                    e.printStackTrace();
                  }
                }
              }
              // Marks config available even when every URL failed, so CacheData is not held back
              // indefinitely.
              if (!sConfigExit) {
                sConfigExit = true;
                CacheData.getInstance().handleCacheData();
              }
            } catch (Throwable e) {
              if (!sConfigExit) {
                sConfigExit = true;
                CacheData.getInstance().handleCacheData();
              }
              e.printStackTrace();
            }
          }
        });
      } catch (Throwable ignored) {
      }
    }
  }

  /**
   * Compares whole elapsed seconds with the interval; for example, 700000 ms since the last fetch
   * is 700 s, which exceeds 600 and returns true.
   */
  private boolean needUpdateConfigFromNet() {
    return (System.currentTimeMillis() - mLastFetchSettingTime) / 1000 > mFetchSettingInterval;
  }

  /**
   * Expects a top-level "data" object. It is applied before being saved, and a missing "data"
   * throws, so nothing is saved. Only the data object and the refresh time are persisted.
   */
  private void updateToSP(JSONObject json) {
    if (json != null && json.length() > 0) {
      try {
        updateConfig(json.getJSONObject("data"));
        if (!sConfigExit) {
          sConfigExit = true;
          CacheData.getInstance().handleCacheData();
        }
        SharedPreferences sp =
            mContext.getSharedPreferences("monitor_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("monitor_configure_refresh_time", System.currentTimeMillis());
        editor.putString("monitor_net_config", json.getJSONObject("data").toString());
        editor.apply();
      } catch (Throwable ignored) {
      }
    }
  }

  /**
   * 从json直接获取配置调用
   *
   * @param configJson 配置json
   */
  void updateConfig(JSONObject configJson) {
    synchronized (this) {
      if (configJson == null || configJson.length() <= 0) {
        mBlackReportList = null;
        mAllowReportList = null;// 为空
        mReportUrlList = null;
        return;
      } else {
        mBlackReportList = ParseUtils.parseList(configJson, "api_black_list");
        mBlackReportPatterns = ParseUtils.parsePatterns(configJson, "api_black_list");
        mAllowReportList = ParseUtils.parseList(configJson, "api_allow_list");
        mAllowReportPatterns = ParseUtils.parsePatterns(configJson, "api_allow_list");
        mImagePatternList = ParseUtils.parseList(configJson, "image_allow_list");
        // 只保留格式有效的上报域名
        List<String> reportUrlList = new ArrayList<>();
        try {
          // A host is kept only when it is non-empty and has a '.' after its first character; for
          // example, "a.b" is kept and ".ab" or "ab" is dropped.
          JSONArray hostList = configJson.optJSONArray("report_host_new");
          if (hostList != null && hostList.length() > 0) {
            for (int i = 0, size = hostList.length(); i < size; i++) {
              String item = hostList.getString(i);
              if (!TextUtils.isEmpty(item) && item.indexOf('.') > 0) {
                reportUrlList.add(item);
              }
            }
          }
        } catch (Exception ignored) {
        }
        // An empty result resets to null so reportUrl falls back to the default hosts.
        if (!reportUrlList.isEmpty()) {// 下发了新的列表
          mReportUrlList = reportUrlList;
        } else {// 清空
          mReportUrlList = null;
        }
        // Defaults: 1200 s fetch interval, 120 s polling, 100 items per batch, 4 retries with a
        // base time of 15.
        mFetchSettingInterval = configJson.optLong("fetch_setting_interval", 20 * 60);
        mReportInterval = configJson.optInt("polling_interval", 120);
        mReportCount = configJson.optInt("once_max_count", 100);
        mReportFailRepeatCount = configJson.optInt("max_retry_count", 4);
        mReportFailBaseTime = configJson.optInt("report_fail_base_time", 15);
        mDisableReportApiError = configJson.optInt("disable_report_error", 0);
        mReportSLA = configJson.optInt("enable_net_stats", 0);
        mCommonSwitch = configJson.optInt("common_monitor_switch", 1);
        mDebugRealSwitch = configJson.optInt("debug_real_switch", 1);
        mLogSendSwitch = configJson.optInt("log_send_switch", 1);
        // Seconds; the default is 1800, which stopMoreChannelInterval turns into milliseconds.
        mStopMoreChannelInterval = configJson.optLong("more_channel_stop_interval", 30 * 60);
        mLogRemoveSwitch = configJson.optBoolean("log_remvove_switch", false);
        mAllowLogType = configJson.optJSONObject("allow_log_type");// 允许的监控类型
        mMetricType = configJson.optJSONObject("allow_metric_type");// 允许的监控类型
        mAllowService = configJson.optJSONObject("allow_service_name");// 允许的监控服务列表
        mInitTraceModule = configJson.optInt("is_init_trace_module_switch", 1);
        mFileLimitedSize = configJson.optLong("every_file_limited_size", 0);
        mUploadTraceLog = configJson.optInt("upload_trace_log_switch", 0);
        mStoreTraceLog = configJson.optInt("store_trace_log", 1);
        mIsEncrypt = configJson.optBoolean("monitor_encrypt_switch", true);
        mImageInterval = configJson.optLong("image_sample_interval", 2 * 60);
        mUploadDebugLogSwitch = configJson.optBoolean("upload_debug_switch", true);
        mUploadFileSwitch = configJson.optBoolean("upload_file_switch", true);
        mFileUploadUrl = configJson.optString("file_upload_url", null);
        mBlockInterval = configJson.optLong("caton_interval", 70);
        // cpu
        long cpuInterval = configJson.optLong("cpu_monitor_interval", 5 * 60);
        long cpuSampleInterval = configJson.optLong("cpu_sample_interval", 60);
        mCpuMonitor.updateMonitorConfig(cpuInterval, cpuSampleInterval);
        // mem
        long memTime = configJson.optLong("mem_monitor_interval", 30L);
        mMemMonitor.updateConfig(memTime);

        mMonitorMaxRowCount = configJson.optLong("monitor_log_max_save_count", 40000L);
        mLocalMonitorFreeDiskThreshold = configJson.optLong("local_monitor_min_free_disk", 150L);
        mLocalMonitorSwitch = configJson.optBoolean("local_monitor_switch", true);
        mDynamicLogSwitch = configJson.optBoolean("dynamic_log_switch", false);
        // The dynamic log client is force-disabled whenever the switch is off, including when the
        // key is absent.
        DYLogClient.setForseDisable(!mDynamicLogSwitch);
        if (mMonitorManager != null) {
          mMonitorManager.updateConfig();
        }
      }
      if (!sConfigExit) {
        sConfigExit = true;
        CacheData.getInstance().handleCacheData();
      }
      // During the constructor's initConfig, sInstance is still null, so the notification is left
      // to init.
      if (sInstance != null) {
        notifyInitComplete();
      }
      // Re-runs the trace upload after each applied config; it does nothing unless
      // upload_trace_log_switch is 1.
      uploadTraceLogs();
    }
  }

  public long getBlockInterval() {
    return mBlockInterval;
  }

  /**
   * Hands the header's version fields to the manager; missing fields become empty strings.
   */
  private void initLocalMonitorLog() {
    if (mMonitorManager == null) {
      return;
    }
    try {
      LocalVersionInfo localVersionInfo =
          new LocalVersionInfo(mHeaderInfo.optString("version_code"),
              mHeaderInfo.optString("version_name"), mHeaderInfo.optString("manifest_version_code"),
              mHeaderInfo.optString("update_version_code"));
      mMonitorManager.setCurrentVersionInfo(localVersionInfo);
    } catch (Exception ignored) {
    }
  }

  private void reportLogCountDayIfNeed() {
    // The flag is cleared before the report so each set flag produces a single daily-count report.
    if (isNeedReportDailyLogCount) {// 过天上报
      isNeedReportDailyLogCount = false;
      mMonitorManager.reportLogCountDaily(getServiceSwitch("local_monitor_count_day"));
    }
  }

  /**
   * Block monitoring is started only on API level 21 and above, and its failures are swallowed.
   */
  private void initBlockMonitor() {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        BlockMonitor.getInstance().startMonitor();
      }
    } catch (Throwable ignored) {
    }
  }

  public MonitorManager getMonitorManager() {
    return mMonitorManager;
  }

  public long getImageInterval() {
    return mImageInterval;
  }

  /**
   * True when the URL matches an entry of the allow list or one of its patterns; the matching rule
   * is in ParseUtils.
   */
  @VisibleForTesting
  boolean isMatchAllowURI(String url) {
    return ParseUtils.isMatch(url, mAllowReportList, mAllowReportPatterns);
  }

  @VisibleForTesting
  boolean isMatchBlackURI(String url) {
    return ParseUtils.isMatch(url, mBlackReportList, mBlackReportPatterns);
  }

  /**
   * Without a config, every type is off. "block_monitor" is looked up under the config key
   * "caton_monitor".
   */
  public boolean getLogTypeSwitch(String logType) {
    if (mAllowLogType == null || TextUtils.isEmpty(logType)) {
      return false;
    }
    if (TextUtils.equals(logType, "block_monitor")) {
      logType = "caton_monitor";
    }
    return mAllowLogType.opt(logType) != null;
  }

  boolean getMetricTypeSwitch(String metricType) {
    if (mMetricType == null || TextUtils.isEmpty(metricType)) {
      return false;
    }
    return mMetricType.opt(metricType) != null;
  }

  /**
   * 服务名在下发的允许列表中时返回true
   *
   * @param serviceName 服务名
   */
  boolean getServiceSwitch(String serviceName) {
    if (mAllowService == null || TextUtils.isEmpty(serviceName)) {
      return false;
    }
    return mAllowService.opt(serviceName) != null;
  }

  /**
   * On only when the config value is exactly 1, which is also the default when the key is missing.
   */
  boolean getDebugRealSwitch() {
    return mDebugRealSwitch == 1;
  }

  boolean getLogSendSwitch() {
    return mLogSendSwitch == 1;
  }

  public int getNetWorkType() {
    return NetworkUtils.getNetworkTypeFast(mContext.getApplicationContext()).getValue();
  }

  /**
   * Timer tick. It lifts a 503/509 pause once its interval has passed, samples memory and CPU,
   * runs registered timers, reports storage once, then checks disk space and refreshes config. The
   * pause state starts at 0, so the report switch is reapplied from config on every tick until a
   * pause begins.
   */
  @Override
  public void handleEvent() {
    if (System.currentTimeMillis() - mStopCollectLogTime > mStopCollectInterval) {
      mLogRemoveNet = false;
      // 恢复监控
      if (mMonitorManager != null) {
        mMonitorManager.setReportLogSwitch(getLogSendSwitch());
      }
    }
    handleMemMonitor();
    handleCpuMonitor();
    // A timer that throws ends the loop, so the timers after it are skipped for this tick.
    try {
      for (ITimer timer : sAllTimers) {
        timer.run();
      }
    } catch (Throwable ignored) {
    }
    handleUsedStorage();
    // A fetch_setting_interval of 0 or less applied from config skips the disk check and any
    // further config refresh on every later tick.
    if (mFetchSettingInterval <= 0) {
      return;
    }
    checkFreeDiskForLocalMonitor();
    updateConfigFromNet(false);
  }

  /**
   * At most every 10 minutes, and only while local monitoring is on. With the default 150 MB
   * threshold, free space below 157286400 bytes turns local monitoring off, logs the free MB, and
   * deletes logs older than the start of the day five days back.
   */
  private void checkFreeDiskForLocalMonitor() {
    long now = System.currentTimeMillis();
    if (now - mLastCheckFreeDiskTime > 10 * 60 * 1000L) {// 10分钟一次即可
      mLastCheckFreeDiskTime = now;
      try {
        if (mLocalMonitorSwitch) {
          File file = Environment.getDataDirectory();// 获取应用程序使用的目录，一般/data
          // 获取空闲的存储空间大小
          long freeSpace = file.getFreeSpace();
          // 空闲容量低于配置的最小值时，关闭本地监控并清理旧数据
          if (freeSpace < mLocalMonitorFreeDiskThreshold * 1024 * 1024) {// 关闭本地监控
            mLocalMonitorSwitch = false;
            JSONObject log = new JSONObject();
            log.put("romFree", freeSpace / 1024 / 1024);
            MonitorUtils.monitorDuration("check_local_monitor_switch_off", log, null);
            getMonitorManager().cleanExpiredLog(TimeUtils.getNDayAgoStart(5));// 默认保存
                                                                              // 5天的数据，其余全部删除
          }
        }
      } catch (Exception ignored) {
      }
    }
  }

  protected boolean isLocalMonitorSwitch() {
    return mLocalMonitorSwitch;
  }

  private void handleCpuMonitor() {
    if (mCpuMonitor != null) {
      mCpuMonitor.handleCpuMonitor();
    }
  }

  private void handleMemMonitor() {
    if (mMemMonitor != null) {
      mMemMonitor.handleMemMonitor();
    }
  }

  /**
   * Runs once per instance: the flag is set before the call, so a failing call is not retried.
   */
  private void handleUsedStorage() {
    if (mHasUploadUsedStorage) {
      return;
    }
    mHasUploadUsedStorage = true;
    MonitorStorage.handleUsedStorage(mContext);
  }

  @Override
  public boolean isLogSendSwitch() {
    return mLogSendSwitch == 1;
  }

  /**
   * Zero or negative config values fall back to 120.
   */
  @Override
  public int reportInterval() {
    if (mReportInterval <= 0) {
      return 120;
    } else {
      return mReportInterval;
    }
  }

  @Override
  public int reportCount() {
    if (mReportCount <= 0) {
      return 100;
    } else {
      return mReportCount;
    }
  }

  /**
   * Empty or "monitor" types use the configured hosts, and the default list is stored into the
   * field when none are configured. "exception" uses a fixed single host; other types get an empty
   * list.
   */
  @Override
  public List<String> reportUrl(String type) {
    if (TextUtils.isEmpty(type) || TextUtils.equals(type, "monitor")) {
      if (mReportUrlList == null || mReportUrlList.isEmpty()) {
        mReportUrlList = sDefaultReportUrlList;
      }
      return mReportUrlList;
    } else if (TextUtils.equals(type, "exception")) {
      return Arrays.asList("https://abn.service-a.example/collect/");
    } else {
      return Collections.emptyList();
    }
  }

  @Override
  public List<String> getReportTypeList() {
    if (mReportTypeList == null) {
      mReportTypeList = Arrays.asList("monitor", "exception");
    }
    return mReportTypeList;
  }

  /**
   * Returns null for any type other than "monitor", empty or "exception".
   */
  @Override
  public List<String> getUploadTypeByReportType(String reportType) {
    if (TextUtils.isEmpty(reportType) || TextUtils.equals(reportType, "monitor")) {
      return mUploadTypeListInDefaultReportType;
    } else if (TextUtils.equals(reportType, "exception")) {
      return Arrays.asList("block_monitor");
    } else {
      return null;
    }
  }

  /**
   * Inverse of getUploadTypeByReportType: only block_monitor maps to "exception".
   */
  @Override
  public String getReportTypeByUploadType(String uploadType) {
    if (TextUtils.equals(uploadType, "block_monitor")) {
      return "exception";
    } else {
      return "monitor";
    }
  }

  @Override
  public long getMonitorLogMaxSaveCount() {
    return mMonitorMaxRowCount;
  }

  @Override
  public JSONObject reportJsonHeaderInfo() {
    return mHeaderInfo;
  }

  @Override
  public int reportFailRepeatCount() {
    if (mReportFailRepeatCount <= 0) {
      return 4;
    } else {
      return mReportFailRepeatCount;
    }
  }

  @Override
  public int reportFailRepeatBaseTime() {
    if (mReportFailBaseTime <= 0) {
      return 15;
    } else {
      return mReportFailBaseTime;
    }
  }

  /**
   * Converts seconds to milliseconds; for example, 600 becomes 600000, and 0 means 30 minutes.
   */
  @Override
  public long stopMoreChannelInterval() {
    if (mStopMoreChannelInterval == 0) {
      return 30 * 60 * 1000;
    } else {
      return mStopMoreChannelInterval * 1000;
    }
  }

  /**
   * A server-requested stop takes precedence over the configured removal switch.
   */
  @Override
  public boolean getRemoveSwitch() {
    if (mLogRemoveNet) {
      return mLogRemoveNet;
    } else {
      return mLogRemoveSwitch;
    }
  }

  /**
   * Appends the common params and posts, gzip-compressed when saveCompress is 1. A response means
   * success: the pause backoff resets, and the "data" field is decoded and its configs handled. If
   * the outer body is not JSON, the outer catch replaces the 200 with -1. If decoding fails,
   * responseMsg keeps the outer JSON.
   */
  @Override
  public NetResponse sendLog(long id, String url, byte[] sendLog, int saveCompress,
      String tags) {
    NetResponse res = new NetResponse();
    try {
      url = addParamsToURL(url);// 添加公共参数
      byte[] response = saveCompress == 1
          ? MonitorNetUtil.excutePost(id, url, sendLog, MonitorNetUtil.CompressType.GZIP, tags, mIsEncrypt)
          : MonitorNetUtil.excutePost(id, url, sendLog, MonitorNetUtil.CompressType.NONE, tags, mIsEncrypt);
      mStopIntervalTimes = 0;
      mStopCollectInterval = 0;
      res.stateCode = 200;
      JSONObject json = new JSONObject(new String(response));
      try {
        String data = json.optString("data");
        json = new JSONObject(DecodeUtils.decodeData(data.getBytes()));
        handleResponseResult(json);
      } catch (Throwable e) {
        e.printStackTrace();
      }
      res.responseMsg = json;
    } catch (Throwable e) {
      if (e instanceof HttpResponseException) {
        res.stateCode = ((HttpResponseException) e).getStatusCode();
      } else {
        res.stateCode = -1;
      }
      // A 503 or 509 pauses uploading and sets the removal flag. Consecutive pauses last 5, 15,
      // then 30 minutes, and stay at 30 until a successful send resets the count. Debug log
      // handling also stays off until a config update turns it back on.
      if (res.stateCode == 503 || res.stateCode == 509) {
        Log.e("monitor_response_code", "response code " + res.stateCode);
        mLogRemoveNet = true;// 服务器通知不要上传日志
        mStopCollectLogTime = System.currentTimeMillis();
        if (mMonitorManager != null) {
          mMonitorManager.setReportLogSwitch(false);
        }
        // 重置停止采集间隔
        if (mStopIntervalTimes == 0) {
          mStopCollectInterval = 5 * 60 * 1000;
        } else if (mStopIntervalTimes == 1) {
          mStopCollectInterval = 15 * 60 * 1000;
        } else {
          mStopCollectInterval = 30 * 60 * 1000;
        }
        mStopIntervalTimes++;
        mUploadDebugLogSwitch = false;
      }
    }
    return res;
  }

  /**
   * Each file fetch runs only when the "type" field names it and its own boolean flag is true. The
   * whole file_settings object is still passed to the file upload manager. Cloud commands are
   * handled here only when the cloud-message manager is not fetching over a socket.
   */
  private void handleResponseResult(JSONObject response) {
    if (response != null && response.length() > 0) {
      JSONObject configs = response.optJSONObject("configs");
      if (configs != null && configs.length() > 0) {
        JSONObject debugSettings = configs.optJSONObject("debug_settings");
        if (debugSettings != null && debugSettings.length() > 0 && mUploadDebugLogSwitch) {
          mDebugLogManager.updateConfig(debugSettings);
          mLocalLogUpload.updateConfig(debugSettings);
        }
        JSONObject fileSettings = configs.optJSONObject("file_settings");
        if (fileSettings != null && fileSettings.length() > 0 && mUploadFileSwitch) {
          String type = fileSettings.optString("type");
          boolean dynamicFileBack = fileSettings.optBoolean("dynamic_file_back");
          if ("dynamic_file_back".equals(type) && dynamicFileBack) {
            DYUpload
                .uploadDynamicLogFiles(fileSettings.optString("dynamic_file_pattern"));
          }
          boolean spFileBack = fileSettings.optBoolean("sp_file_back");
          if ("sp_file_back".equals(type) && spFileBack) {
            PrefFetch.uploadSpFiles(mContext);
          }
          boolean sdCardFileBack = fileSettings.optBoolean("sd_card_dir_back");
          if ("sd_card_dir_back".equals(type) && sdCardFileBack) {
            SDCardDirFetch.uplaodSDCardDirFile(mContext);

          }
          boolean permissionFileBack = fileSettings.optBoolean("permission_back");
          if ("permission_back".equals(type) && permissionFileBack) {
            PermissionFetch.uploadPermissionFile(mContext);
          }
          boolean dbFileBack = fileSettings.optBoolean("db_file_back");
          String dbFileName = fileSettings.optString("db_file_name");
          if ("db_file_back".equals(type) && dbFileBack) {
            DbFetch.uploadDBFiles(mContext, dbFileName);
          }
          mFileUploadManager.handleConfig(fileSettings);
        }
        if (!CloudMessageManager.getInstance().isFetchDataWithSocket()) {
          // 处理内部策略请求
          JSONArray cloudCommands = configs.optJSONArray("cloud_commands");
          if (cloudCommands != null) {
            for (int i = 0; i < cloudCommands.length(); i++) {
              String command = cloudCommands.optString(i);
              CloudMessageManager.getInstance().handleCloudMessage(command);
            }
          }
        }
      }
    }
  }

  /**
   * Drops empty URLs, blacklisted URLs and image hosts. When error reporting is disabled and local
   * monitoring is off, the record is dropped; otherwise it is logged and marked for upload only
   * when reporting is enabled.
   */
  void handleApiError(long duration, long timeStamp, String url, String ip,
      String trace_code, int status, JSONObject extra) {
    if (url == null || url.length() == 0) {
      return;
    }
    if (isMatchBlackURI(url) || matchImagePattern(url)) {
      return;
    }
    JSONObject apiError = packLog("api_error", duration, timeStamp, url, ip, trace_code, status);
    combineJson(apiError, extra);
    if (apiError != null && apiError.length() > 0 && mMonitorManager != null) {
      if (mDisableReportApiError != 0 && !isLocalMonitorSwitch()) {
        return;
      }
      mMonitorManager.logSend("api_error", apiError.toString(), mDisableReportApiError == 0);
    }
  }

  /**
   * Needs network. A record is kept when its URL is allowed, SLA reporting is enabled or local
   * monitoring is on; it is uploaded only in the first two cases.
   */
  void handleNetSLA(long duration, long timeStamp, String url, String ip,
      String trace_code, int status, JSONObject extra) {
    if (isMatchBlackURI(url) || matchImagePattern(url)) {
      return;
    }
    if (!MonitorNetUtil.isNetworkAvailable(mContext)) {// 无网络不记录sla
      return;
    }
    JSONObject netSLA = packLog("api_all", duration, timeStamp, url, ip, trace_code, status);
    combineJson(netSLA, extra);
    if (netSLA != null && mMonitorManager != null) {
      if (!isMatchAllowURI(url) && mReportSLA == 0 && !isLocalMonitorSwitch()) {
        return;
      }
      mMonitorManager.logSend("api_all", netSLA.toString(),
          isMatchAllowURI(url) || mReportSLA != 0);
    }
  }

  /**
   * Before config is available, the measurement is queued in CacheData and replayed when it is
   * flushed.
   */
  public static void monitorNetSLAForCDN(long duration, long timeStamp, String url, String ip,
      String trace_code, int status, JSONObject extra) {
    try {
      if (MonitorCommon.getInstance() == null) {
        CacheData.getInstance().insertApiData(new CacheData.ApiData("api_all", duration, timeStamp,
            url, ip, trace_code, status, extra));
      } else {
        MonitorCommon.getInstance().handleNetSLAForCDN(duration, timeStamp, url, ip, trace_code,
            status, extra);
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Unlike handleNetSLA, image hosts are not filtered. A record is kept only for allowed URLs or
   * when "image_sla_switch" is present in allow_log_type, and kept records are always marked for
   * upload.
   */
  void handleNetSLAForCDN(long duration, long timeStamp, String url, String ip,
      String trace_code, int status, JSONObject extra) {
    if (isMatchBlackURI(url)) {
      return;
    }
    if (!MonitorNetUtil.isNetworkAvailable(mContext)) {// 无网络不记录sla
      return;
    }
    JSONObject netSLA = packLog("api_all", duration, timeStamp, url, ip, trace_code, status);
    combineJson(netSLA, extra);
    if (netSLA != null && mMonitorManager != null) {
      if (!isMatchAllowURI(url) && !getLogTypeSwitch("image_sla_switch")) {
        return;
      }
      mMonitorManager.logSend("api_all", netSLA.toString(), true);
    }
  }

  /**
   * Copies every key of the extra object into the record, replacing packed fields with the same
   * name; for example, an extra "status" overrides the packed status.
   */
  private void combineJson(JSONObject json, JSONObject combined) {
    if (json == null || combined == null || combined.length() <= 0) {
      return;
    }
    try {
      for (Iterator<String> it = combined.keys(); it.hasNext();) {
        String key = it.next();
        json.put(key, combined.get(key));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the common network record. uri, timestamp (only when greater than 0), ip and session_id
   * are added only when present. trace_code is always present, empty by default. It returns null
   * for an empty type or on any exception, and callers null-check before logging.
   */
  private JSONObject packLog(String logType, long duration, long timeStamp, String url, String ip,
      String trace_code, int status) {
    if (TextUtils.isEmpty(logType)) {
      return null;
    }
    try {
      JSONObject netSLA = new JSONObject();
      netSLA.put("log_type", logType);
      netSLA.put("duration", duration);
      if (!TextUtils.isEmpty(url)) {
        netSLA.put("uri", Uri.parse(url));
      }
      if (timeStamp > 0) {
        netSLA.put("timestamp", timeStamp);
      }
      netSLA.put("status", status);
      if (!TextUtils.isEmpty(ip)) {
        netSLA.put("ip", ip);
      }
      if (!TextUtils.isEmpty(trace_code)) {
        netSLA.put("trace_code", trace_code);
      } else {
        netSLA.put("trace_code", "");// 补充字段
      }
      netSLA.put("network_type", NetworkUtils.getNetworkTypeFast(mContext.getApplicationContext()).getValue());
      if (getInstance() != null && !TextUtils.isEmpty(getInstance().getSessionId())) {
        netSLA.put("session_id", getInstance().getSessionId());
      }
      return netSLA;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * 前后台切换时调用，切到后台时会把缓存日志写入数据库。
   *
   * @param enable true代表切换到后台运行，false代表在前台运行。
   */
  void setBackGroundSwitch(boolean enable) {
    mTrafficMonitor.initTrafficInfo(enable);
    if (enable) {
      getMonitorManager().flushBuffer2DB();
    }
    DYLogClient.enableMethodTrace(!enable);
  }

  public String addParamsToURL(String url) {// 添加公共参数
    if (TextUtils.isDigitsOnly(url)) {// 纯数字不拼接参数
      return url;
    }
    if (mCommonParams == null)
      return url;
    StringBuilder urlBuilder = new StringBuilder(url);
    if (urlBuilder.indexOf("?") < 0) {
      urlBuilder.append("?");
    }
    String format = "UTF-8";
    if (urlBuilder.toString().endsWith("?")) {
      urlBuilder.append(encode("sdk_version", format)).append("=").append(encode(String.valueOf(SDK_VERSION), format));
    } else {
      urlBuilder.append("&").append(encode("sdk_version", format)).append("=").append(encode(String.valueOf(SDK_VERSION), format));
    }
    Map<String, String> commonParames = mCommonParams;
    if (commonParames != null && commonParames.size() > 0) {
      for (Map.Entry<String, String> entry : commonParames.entrySet()) {
        if (commonParames.get(entry.getKey()) == null) {
          continue;
        }
        if (urlBuilder.toString().endsWith("?")) {
          urlBuilder.append(encode(entry.getKey().toString(), format)).append("=").append(encode(commonParames.get(entry.getKey()).toString(), format));
        } else {
          urlBuilder.append("&");
          urlBuilder.append(encode(entry.getKey().toString(), format)).append("=").append(encode(commonParames.get(entry.getKey()).toString(), format));
        }
      }
    }
    return urlBuilder.toString();
  }

  /**
   * UTF-8 is always supported on the platform, so the checked exception is only rethrown as
   * unchecked for form's sake.
   */
  private static String encode(String str, String charset) {
    try {
      return URLEncoder.encode(str, charset == null ? "UTF-8" : charset);
    } catch (UnsupportedEncodingException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * LogLib decides network availability with the same check used by the rest of this class.
   */
  private void initLogLib() {
    LogLib.init(new LogLib.ILogDelegate() {
      @Override
      public boolean isNetworkAvailable(Context context) {
        return MonitorNetUtil.isNetworkAvailable(context);
      }
    });
  }

  private void uploadTraceLogs() {
    if (mUploadTraceLog != 1) {
      return;
    }
    TraceLogUtils.uploadTraceLog();
  }

  // 发送图片监控信息
  public void sendImageMonitor(String data) {
    if (mMonitorManager == null) {
      return;
    }
    mMonitorManager.logSend("image_monitor", data, getLogTypeSwitch("image_monitor"));
  }

  /**
   * Compares the URL's host with each configured entry exactly, ignoring case; there is no
   * wildcard or suffix matching. Any parse or lookup error yields false.
   */
  public boolean matchImagePattern(@NonNull String url) {
    if (mImagePatternList == null || mImagePatternList.size() == 0 || TextUtils.isEmpty(url)) {
      return false;
    }
    try {
      Uri uri = Uri.parse(url);
      String host = uri.getHost();
      for (String pattern : mImagePatternList) {
        if (host.equalsIgnoreCase(pattern))
          return true;
      }
    } catch (Throwable ignored) {
    }
    return false;
  }

  /**
   * Returns a new JSONObject holding every top-level key, so a caller's puts do not change the
   * header used for reports.
   */
  public JSONObject getHeaderInfo() {
    try {
      if (mHeaderInfo != null) {
        Set<String> set = new HashSet<>();
        Iterator<String> keys = mHeaderInfo.keys();
        while (keys.hasNext()) {
          String s = keys.next();
          set.add(s);
        }
        String[] array = set.toArray(new String[set.size()]);
        return new JSONObject(mHeaderInfo, array);
      } else {
        return null;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return null;
  }

  public String getFileUploadUrl() {
    return mFileUploadUrl;
  }

  /**
   * Null when no params callback was set; packLog skips session_id when this is empty.
   */
  public String getSessionId() {
    if (mGetCommonParams != null) {
      return mGetCommonParams.getSessionId();
    }
    return null;
  }

  public int getStartMode() {
    return startMode;
  }

  // 通过接口动态添加公共参数
  public interface IGetCommonParams {
    Map<String, String> getCommonParams();

    long getUid();

    String getSessionId();
  }

  /**
   * Called once, after init has completed and config is available.
   */
  public interface InitCompleteCallback {
    void onComplete();
  }
}

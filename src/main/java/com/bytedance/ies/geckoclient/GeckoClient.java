/*
 * Manages packages keyed by channel, checks a server for newer versions, starts downloads and
 * reports progress. init must set the static access key and app version before with(). The
 * Builder's constructor validates the root directory, and create() schedules a device registration
 * at most once a day plus a load of local info. checkUpdate queues CheckUpdateTasks until
 * onLocalInfoUpdate sets a flag and the main-thread handler drains the queue. Callbacks from pool
 * threads become Messages handled on the main looper, which send StatisticsTask reports and call
 * IGeckoListener. A synchronized counter decides when OnCheckDoneListener fires.
 */
package com.bytedance.ies.geckoclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * gecko client
 */

public class GeckoClient implements ICheckListener, ILocalInfoListener, IUpdateListener {

    /**
     * 一天的毫秒数
     */
    static final int TIME_ONE_DAY = 1000 * 60 * 60 * 24;
    /**
     * Local store for package records; it receives status changes and the final package info after
     * each update.
     */
    private LocalInfoHelper mLocalInfoHelper;
    /**
     * 更新包列表
     */
    private Map<String, GeckoPackage> mPackages = new ConcurrentHashMap<>();
    /**
     * Check tasks created before local info has loaded; MSG_PENDING_TASK drains them.
     */
    private Queue<CheckUpdateTask> mPendingTask = new LinkedBlockingQueue<>();
    private Api mApi;
    private IGeckoListener mGeckoListener;
    /**
     * 更新结束回调
     */
    private OnCheckDoneListener mOnCheckDoneListener = null;


    /**
     * Static, so they are shared by every client; CheckUpdateTask reads them when it builds the
     * request URL.
     */
    private static String sAccessKey;
    private static String sAppVersion;
    private static String sDeviceId;
    private Context mContext;
    /**
     * gecko包的存储根目录
     */
    private String mRootDir;
    /**
     * One static pool of three threads shared by all clients; it runs registration, local-info,
     * check, update and statistics tasks.
     */
    private static ExecutorService mThreadPool = Executors.newScheduledThreadPool(3);
    /**
     * Bound to the main looper, so every IGeckoListener callback runs on the main thread.
     */
    private Handler mMainHandler;

    /**
     * Becomes true in onLocalInfoUpdate and is never reset; until then checkUpdate queues instead
     * of executing.
     */
    private boolean isLocalInfoUpdate;

    /**
     * Stage codes passed through IUpdateListener; only DOWNLOAD and ZIP produce messages.
     */
    static final int UPDATE_STATUS_BEGIN = 0;
    static final int UPDATE_STATUS_DOWNLOAD = 1;
    static final int UPDATE_STATUS_ZIP = 2;

    /**
     * Expected and finished update tasks for the latest successful check; both are guarded by this
     * object's monitor.
     */
    private int mTotalUpdateTasks = 0;
    private int mUpdateTaskCounter = 0;

    /**
     * Message what codes dispatched by processMessage.
     */
    private final int MSG_PENDING_TASK = 0;
    private final int MSG_CHECK_UPDATE = 1;
    private final int MSG_DOWNLOAD_PACKAGE = 2;
    private final int MSG_UNZIP_PACKAGE = 3;


    /**
     * Checks run in order: empty path, then creating a missing directory, then directory type,
     * then read and write access; any failure throws IllegalArgumentException. A trailing "/" is
     * added only after validation, so "/data/gecko" is stored as "/data/gecko/".
     */
    private GeckoClient(String rootDir, String deviceId, Context context) {
        if (TextUtils.isEmpty(rootDir)) {
            throw new IllegalArgumentException("invalid gecko dir:" + rootDir);
        }
        File dir = new File(rootDir);
        if (!dir.exists()) {
            boolean mkdirs = dir.mkdirs();
            if (!mkdirs) {
                throw new IllegalArgumentException("invalid gecko dir:" + rootDir + ", can't create directory at this path");
            }
        }
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException("invalid gecko dir:" + rootDir + " is not a directory");
        }
        if (!dir.canWrite() || !dir.canRead()) {
            throw new IllegalArgumentException("invalid gecko dir:" + rootDir + " , can't" +
                    " read or write");
        }

        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                processMessage(msg);
            }
        };

        if (!rootDir.endsWith("/")) {
            rootDir += "/";
        }
        this.mApi = new Api();
        this.mContext = context;

        this.mRootDir = rootDir;
        this.mLocalInfoHelper = new LocalInfoHelper(context, deviceId, mRootDir);
    }

    /**
     * 开启debug模式.此接口影响全局,推荐在Application创建时调用
     */
    public static void debug() {
        GLog.debug();
    }

    /**
     * Global for the whole process; accessKey and appVersion must be non-empty, while deviceId may
     * be empty.
     */
    public static void init(String accessKey, String appVersion,
                            String deviceId) {
        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(appVersion)) {
            throw new IllegalArgumentException("empty access key or app version");
        }
        GeckoClient.sAccessKey = accessKey;
        GeckoClient.sAppVersion = appVersion;
        GeckoClient.sDeviceId = deviceId;
    }

    /**
     * Fails fast when init has not run, because the check request needs the static values.
     */
    public static Builder with(Context context, String rootDir, String deviceId) {
        if (TextUtils.isEmpty(sAccessKey) || TextUtils.isEmpty(sAppVersion)) {
            throw new IllegalStateException("must invoke GeckoClient.init() first!");
        }
        return new Builder(rootDir, context, deviceId);
    }

    /**
     * 配置Client实例的构建器
     */
    public static class Builder {
        private GeckoClient mClient;

        /**
         * The client is constructed here, so directory errors are thrown by the Builder
         * constructor, not by create().
         */
        public Builder(String rootDir, Context context, String deviceId) {
            mClient = new GeckoClient(rootDir, deviceId, context);
        }

        public Builder addGeckoPackage(GeckoPackage geckoPackage) {
            mClient.addGeckoPackage(geckoPackage);
            return this;
        }

        /**
         * With cover false, a package whose channel is already configured is ignored; with cover
         * true, it replaces the earlier one.
         */
        public Builder addGeckoPackage(GeckoPackage geckoPackage, boolean cover) {
            mClient.addGeckoPackage(geckoPackage, cover);
            return this;
        }

        public Builder setGeckoListener(IGeckoListener listener) {
            mClient.setGeckoListener(listener);
            return this;
        }

        public Builder setApiHost(String host) {
            mClient.getApi().setApiHost(host);
            return this;
        }

        public Builder setDownloadTimeout(long timeout, TimeUnit timeUnit) {
            mClient.getApi().setDownloadTimeout(timeout, timeUnit);
            return this;
        }

        public Builder setApiTimeout(long timeout, TimeUnit timeUnit) {
            mClient.getApi().setApiTimeout(timeout, timeUnit);
            return this;
        }

        /**
         * Packages must be added before this call, because updateLocalInfo only loads the packages
         * present at that moment.
         */
        public GeckoClient create() {
            mClient.registerDevice();
            mClient.updateLocalInfo();
            return mClient;
        }


    }

    /**
     * 触发更新
     *
     * @param channels 为空时检测全部已配置的channel
     */
    public void checkUpdate(String... channels) {
        // No channels means every configured package. Otherwise unknown channels are skipped and
        // repeated ones are repeated in the request, so checkUpdate("a", "a") sends channel a
        // twice.
        List<GeckoPackage> tasks = new ArrayList<>();
        if (channels == null || channels.length == 0) {
            for (Map.Entry<String, GeckoPackage> entry : mPackages.entrySet()) {
                if (entry.getValue() != null) {
                    tasks.add(entry.getValue());
                }
            }
        } else {
            for (int i = 0; i < channels.length; i++) {
                if (mPackages.get(channels[i]) != null) {
                    tasks.add(mPackages.get(channels[i]));
                }
            }
        }
        if (tasks.size() == 0) {
            Log.w("GeckoClient", "no gecko package found, invoke addGeckoPackage() to add package.");
            return;
        }

        CheckUpdateTask task = new CheckUpdateTask(getApi(), tasks, this);
        // Checks wait until local info has loaded; processMessage submits them later on the main
        // thread.
        if (!isLocalInfoUpdate) {
            mPendingTask.add(task);
            return;
        }
        mThreadPool.execute(task);
    }


    /**
     * 获取本地配置的channel
     *
     * @param channel channel名
     * @return channel对应的GeckoPackage
     */
    public GeckoPackage getPackageInfo(String channel) {
        return mPackages.get(channel);
    }

    /**
     * 获取本地配置的channel
     *
     * @param channels channel名
     * @return channel与对应GeckoPackage的映射，channels为空时返回null
     */
    public Map<String, GeckoPackage> getPackageInfo(String... channels) {
        // Returns null for no channels, otherwise a new map holding only the channels that are
        // configured. A call with exactly one String argument resolves to the single-argument
        // overload instead.
        Map<String, GeckoPackage> map = null;
        if (channels == null || channels.length == 0) {
            return null;
        }
        map = new HashMap<>();
        for (int i = 0; i < channels.length; i++) {
            GeckoPackage pkg = mPackages.get(channels[i]);
            if (pkg != null) {
                map.put(channels[i], pkg);
            }
        }
        return map;
    }

    /**
     * 获取gecko每个channel文件夹的父系文件夹
     */
    public String getRootDir() {
        return mRootDir;
    }

    static String getAccessKey() {
        return sAccessKey;
    }

    static String getAppVersion() {
        return sAppVersion;
    }

    static String getDeviceId() {
        return sDeviceId;
    }

    GeckoClient addGeckoPackage(GeckoPackage geckoPackage) {
        return addGeckoPackage(geckoPackage, false);
    }

    /**
     * 配置GeckoPackage
     *
     * @param geckoPackage GeckoPackage实例
     * @param cover        是否覆盖已配置同channel的GeckoPackage
     * @return GeckoClient本身
     */
    GeckoClient addGeckoPackage(GeckoPackage geckoPackage, boolean cover) {
        // Null is ignored, and the channel is the map key.
        if (geckoPackage == null) {
            return this;
        }
        if (!cover && mPackages.containsKey(geckoPackage.getChannel())) {
            return this;
        }
        mPackages.put(geckoPackage.getChannel(), geckoPackage);
        return this;
    }

    GeckoClient setGeckoListener(IGeckoListener listener) {
        this.mGeckoListener = listener;
        return this;
    }

    Api getApi() {
        return mApi;
    }

    /**
     * Registration is throttled by a timestamp in the "gecko_local_sp" preferences: with a time 10
     * hours old, nothing is sent. The timestamp is written as soon as the task is scheduled, not
     * when it finishes. A null context skips registration.
     */
    private void registerDevice() {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences("gecko_local_sp",
                    Context.MODE_PRIVATE);
            long lastRegisterTime = sp.getLong("last_register_device", 0);
            if (System.currentTimeMillis() - lastRegisterTime < TIME_ONE_DAY) {
                return;
            }
            DeviceRegisterTask deviceRegisterTask = new DeviceRegisterTask(getApi());
            mThreadPool.execute(deviceRegisterTask);
            sp.edit().putLong("last_register_device", System.currentTimeMillis()).apply();
        }

    }

    /**
     * With no packages, no task runs, so isLocalInfoUpdate stays false.
     */
    private void updateLocalInfo() {
        if (!mPackages.isEmpty()) {
            LocalInfoTask task = new LocalInfoTask(mLocalInfoHelper, mPackages, this);
            mThreadPool.execute(task);
        }

    }

    @Override
    public void onLocalInfoUpdate() {
        // The flag is set before the message is posted, so checkUpdate calls made after this run
        // at once while the handler submits the queued ones.
        isLocalInfoUpdate = true;
        Message msg = Message.obtain();
        msg.what = MSG_PENDING_TASK;
        mMainHandler.sendMessage(msg);
    }

    @Override
    public void onCheckUpdateSuccess(List<UpdatePackage> list) {
        GLog.d("on check update done:" + list.size());
        Message msg = Message.obtain();
        msg.what = MSG_CHECK_UPDATE;
        mMainHandler.sendMessage(msg);
        if (list.size() == 0) {
            if (mOnCheckDoneListener != null) {
                mOnCheckDoneListener.onUpdateDone(true);
            }
            return;
        }
        // Only entries with a fullPackage get an UpdateTask, so only those are counted. For
        // example, 3 entries with 2 full packages give a total of 2, and the done callback fires
        // when the second of them completes.
        int total = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).fullPackage != null) {
                total++;
            }
        }
        // The counters are reset before any UpdateTask starts, so every completion counts toward
        // this batch.
        synchronized (this) {
            mTotalUpdateTasks = total;
            mUpdateTaskCounter = 0;
        }
        for (int i = 0; i < list.size(); i++) {
            UpdatePackage updatePackage = list.get(i);
            GeckoPackage geckoPackage = mPackages.get(updatePackage.channel);
            if (geckoPackage != null) {
                geckoPackage.setUpdatePackage(updatePackage);
            }

            if (updatePackage.fullPackage != null) {
                UpdateTask task = new UpdateTask(getApi(), geckoPackage, getRootDir(), this);
                mThreadPool.execute(task);
            }

        }
        // When nothing needs downloading, the check itself finishes the batch.
        if (total == 0 && mOnCheckDoneListener != null) {
            mOnCheckDoneListener.onUpdateDone(true);
        }


    }

    @Override
    public void onCheckUpdateFail(Exception e) {
        Message msg = Message.obtain();
        msg.what = MSG_CHECK_UPDATE;
        msg.obj = e;
        mMainHandler.sendMessage(msg);
        if (mOnCheckDoneListener != null) {
            mOnCheckDoneListener.onUpdateDone(false);
        }
    }

    @Override
    public void onUpdatePackageStatus(int status, GeckoPackage geckoPackage) {
        mLocalInfoHelper.updateStatus(status, geckoPackage);

    }

    @Override
    public void onUpdateDone(GeckoPackage geckoPackage) {
        if (geckoPackage == null) {
            return;
        }
        GLog.d("update done:" + geckoPackage.getChannel());

        if (geckoPackage.isLocalInfoStored()) {
            mLocalInfoHelper.updateGeckoInfo(geckoPackage);
        } else {
            mLocalInfoHelper.insertGeckoPackage(geckoPackage);
        }
        if (countUpdateTask()) {
            if (mOnCheckDoneListener != null) {
                mOnCheckDoneListener.onUpdateDone(true);
            }
        }
    }

    /**
     * arg2 carries the full package id and arg1 the statistics code. Other status values send
     * nothing, and success here does not advance the counter.
     */
    @Override
    public void onUpdateStatusSuccess(int status, UpdatePackage updatePackage) {
        Message msg = Message.obtain();
        msg.arg2 = updatePackage.fullPackage.id;
        switch (status) {
            case UPDATE_STATUS_DOWNLOAD:
                msg.what = MSG_DOWNLOAD_PACKAGE;
                msg.arg1 = StatisticsTask.DOWNLOAD_SUCCESS;
                mMainHandler.sendMessage(msg);
                break;
            case UPDATE_STATUS_ZIP:
                msg.what = MSG_UNZIP_PACKAGE;
                msg.arg1 = StatisticsTask.ACTIVATE_SUCCESS;
                mMainHandler.sendMessage(msg);
                break;
            default:
                break;
        }

    }

    @Override
    public void onUpdateStatusFail(int status, UpdatePackage updatePackage, Exception e) {
        Message msg = Message.obtain();
        msg.arg2 = updatePackage.fullPackage.id;
        switch (status) {
            case UPDATE_STATUS_DOWNLOAD:
                msg.what = MSG_DOWNLOAD_PACKAGE;
                msg.arg1 = StatisticsTask.DOWNLOAD_FAIL;
                msg.obj = e;
                mMainHandler.sendMessage(msg);
                break;
            case UPDATE_STATUS_ZIP:
                msg.what = MSG_UNZIP_PACKAGE;
                msg.arg1 = StatisticsTask.ACTIVATE_FAIL;
                msg.obj = e;
                mMainHandler.sendMessage(msg);
                break;
            default:
                break;
        }
        // A failed download or unzip still counts as completion, so the done listener fires with
        // true even when some packages failed.
        if (countUpdateTask()) {
            if (mOnCheckDoneListener != null) {
                mOnCheckDoneListener.onUpdateDone(true);
            }
        }

    }

    /**
     * Synchronized with the reset in onCheckUpdateSuccess. Returns true only when the counter
     * equals the total exactly: with a total of 2, the first call returns false and the second
     * true. Later calls go past the total and return false.
     */
    private synchronized boolean countUpdateTask() {
        mUpdateTaskCounter++;
        return mUpdateTaskCounter == mTotalUpdateTasks;
    }

    /**
     * Runs on the main thread through mMainHandler.
     */
    private void processMessage(Message msg) {
        switch (msg.what) {
            case MSG_PENDING_TASK:
                // Drains the queue in insertion order, submitting each task to the pool.
                if (!mPendingTask.isEmpty()) {
                    while (mPendingTask.peek() != null) {
                        mThreadPool.execute(mPendingTask.poll());
                    }
                }
                break;
            case MSG_CHECK_UPDATE:
                if (mGeckoListener != null) {
                    if (msg.obj instanceof Exception) {
                        mGeckoListener.onCheckServerVersionFail((Exception) msg.obj);
                    } else {
                        mGeckoListener.onCheckServerVersionSuccess();
                    }
                }
                break;
            case MSG_DOWNLOAD_PACKAGE:
                // The statistics report is sent whether or not a listener is set.
                mThreadPool.execute(new StatisticsTask(getApi(), msg.arg1, msg.arg2));
                if (mGeckoListener != null) {
                    if (msg.obj instanceof Exception) {
                        mGeckoListener.onDownloadPackageFail(msg.arg2, (Exception) msg.obj);
                    } else {
                        mGeckoListener.onDownloadPackageSuccess(msg.arg2);
                    }
                }
                break;
            case MSG_UNZIP_PACKAGE:
                mThreadPool.execute(new StatisticsTask(getApi(), msg.arg1, msg.arg2));
                if (mGeckoListener != null) {
                    if (msg.obj instanceof Exception) {
                        mGeckoListener.onActivatePackageFail(msg.arg2, (Exception) msg.obj);
                    } else {
                        mGeckoListener.onActivatePackageSuccess(msg.arg2);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新结束，需确保更新和激活都完成
     */
    public void setOnCheckDoneListener(OnCheckDoneListener onCheckDoneListener) {
        this.mOnCheckDoneListener = onCheckDoneListener;
    }

    /**
     * Called from pool threads, once per check batch.
     */
    public interface OnCheckDoneListener {
        /**
         * 更新结束回调
         *
         * @param result 更新结果（检查更新请求失败时为false，否则为true)
         */
        void onUpdateDone(boolean result);
    }
}

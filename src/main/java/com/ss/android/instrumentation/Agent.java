/*
 * Connects an Application to crash reporting and performance monitoring. One shared Agent holds
 * the Application given to init; registerAPM then passes the same device and app values to
 * registerCrashHandler and registerMonitor, which give them to Npth and MonitorCommon as callback
 * objects the libraries query later. registerMonitor also installs memory and activity callbacks
 * that switch the monitor's background flag. init must run before any register or network method,
 * since all of them use the stored context.
 */
package com.ss.android.instrumentation;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Build;

import com.bytedance.crash.ICommonParams;
import com.bytedance.crash.Npth;
import com.bytedance.framwork.core.monitor.MonitorCommon;
import com.bytedance.framwork.core.monitor.MonitorNetUtil;
import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.ss.android.common.LifecycleCallbacksAdapter;
import com.ss.android.instrumentation.util.Connectivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class Agent {
    /**
     * Created eagerly; init and INSTANCE both return this same object, so init only replaces its
     * context.
     */
    private static final Agent agent = new Agent();
    /**
     * Null until init is called, and the register methods call methods on it directly.
     */
    private Application context;

    public static final Agent INSTANCE() {
        return agent;
    }

    /**
     * Overwrites the context on each call, so a second call moves all later registrations to the
     * new Application.
     */
    public static Agent init(Application context) {
        agent.context = context;
        return agent;
    }

    /**
     * Crash reporting is set up first, then monitoring, both from the same identifiers; AccessId
     * goes only to the crash handler.
     */
    public void registerAPM(final String deviceId, final int appId, final String appVersion, final String versionName, final int versionCode, final String resolution, final String language, final String libVersion, final String installId, final String mac, final String udid, final String channel,final int AccessId) {
        registerCrashHandler(deviceId, appId, appVersion,versionName,versionCode, resolution, language, libVersion, installId, mac, udid, channel,AccessId);
        registerMonitor(deviceId,appId, appVersion, versionName, versionCode, resolution, language, libVersion, installId, mac, udid, channel);
    }

    public void registerMonitor(final String deviceId, final int appId, String appVersion, String versionName, int versionCode, String resolution, String language, final String libVersion, String installId, String mac, String udid, final String channel) {
        // Device description built once and passed to MonitorCommon.init; a failed put is printed
        // and the partly filled object is still used.
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("aid", appId);
            deviceInfo.put("appkey", "YOUR_APP_KEY");
            deviceInfo.put("device_id", deviceId);
            deviceInfo.put("os", "Android");
            deviceInfo.put("os_version", Build.VERSION.RELEASE);
            deviceInfo.put("os_api", Build.VERSION.SDK_INT);
            deviceInfo.put("device_model", Build.MODEL);
            deviceInfo.put("device_manufacturer", Build.MANUFACTURER);
            deviceInfo.put("device_brand", Build.BRAND);
            deviceInfo.put("version_code", versionCode);
            deviceInfo.put("version_name", versionName);
            deviceInfo.put("package", "com.ss.android.evvidex");
            deviceInfo.put("language", language);
            deviceInfo.put("app_version", versionName);
            deviceInfo.put("timezone", TimeZone.getDefault().getID());
            deviceInfo.put("access", libVersion);
            deviceInfo.put("install_id", installId);
            deviceInfo.put("resolution", resolution);
            deviceInfo.put("mc", mac);
            deviceInfo.put("udid", udid);
            // carrier comes from the monitor library's network type for the stored context, not
            // from getNetworkCarrier below.
            deviceInfo.put("carrier", MonitorNetUtil.getNetWorkType(context));
            deviceInfo.put("channel", channel);
            deviceInfo.put("sdk_version", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The monitor library queries this callback rather than a snapshot, so each call builds a
        // fresh map from the captured appId and deviceId; aid is sent as a string, e.g. appId 42
        // becomes "42", while uid is always 0 and the session id always null.
        MonitorCommon.init(context, deviceInfo, new MonitorCommon.IGetCommonParams() {
            @Override
            public Map<String, String> getCommonParams() {
                final Map<String, String> params = new HashMap<>();
                params.put("aid", "" + appId);
                params.put("device_platform", "android");
                params.put("device_id", deviceId);
                return params;
            }

            @Override
            public long getUid() {
                return 0;
            }

            @Override
            public String getSessionId() {
                return null;
            }
        });

        // Works with the activity callback below: TRIM_MEMORY_UI_HIDDEN sets the background flag,
        // the next activity start clears it, and other trim levels, configuration changes and low
        // memory leave it as it is.
        context.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
            }

            @Override
            public void onTrimMemory(int level) {
                if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    // 界面隐藏，应用进入后台
                    MonitorUtils.setIsBackGround(true);
                }
            }
        });

        // Any activity start, including the first after launch, marks the app as in the
        // foreground.
        context.registerActivityLifecycleCallbacks(new LifecycleCallbacksAdapter() {
            @Override
            public void onActivityStarted(Activity activity) {
                MonitorUtils.setIsBackGround(false);
            }
        });
    }


    /**
     * Initializes Npth crash reporting with the app's common parameters.
     */
    public void registerCrashHandler(String deviceId, final int appId, String appVersion, String versionName, int versionCode, final String resolution, final String language, final String libVersion, final String installId, final String mac, final String udid, final String channel,int AccessId) {
        // Npth gets a callback rather than a snapshot, so the map is rebuilt each time it asks;
        // here aid and version_code stay numbers, unlike the string aid in the monitor params, and
        // update_version_code repeats versionCode.
        Npth.init(context, new ICommonParams() {
            @Override
            public Map<String, Object> getCommonParams() {
                final Map<String, Object> params = new HashMap<>();
                params.put("aid", appId);
                params.put("device_id", deviceId);
                params.put("os", "Android");
                params.put("os_version", Build.VERSION.RELEASE);
                params.put("os_api", Build.VERSION.SDK_INT);
                params.put("device_model", Build.MODEL);
                params.put("language", language);
                params.put("package", "com.ss.android.evvidex");
                params.put("version_code", versionCode);
                params.put("app_version", versionName);
                params.put("install_id", installId);
                params.put("resolution", resolution);
                params.put("mc", mac);
                params.put("udid", udid);
                params.put("channel", channel);
                params.put("sdk_version", Build.VERSION.SDK_INT);
                params.put("update_version_code", versionCode);
                return params;
            }

            @Override
            public String getSessionId() {
                return null;
            }

            //通过callback自定义上报的userId
            @Override
            public long getUserId() {
                return 0;
            }

            //通过callback自定义上报的deviceId
            @Override
            public String getDeviceId() {
                return deviceId;
            }

            //获得补丁信息
            @Override
            public List<String> getPatchInfo() {
                return null;
            }

            //获得插件列表
            @Override
            public Map<String, Integer> getPluginInfo() {
                return null;
            }
        }, false, true, true,true);
    }

    /**
     * 当前网络运营商
     */
    public String getNetworkCarrier() {
        // Both network queries pass the stored context to Connectivity, so they also need init to
        // have run.
        return Connectivity.carrierNameFromContext(context);
    }

    /**
     * 当前网络类型
     */
    public String getNetworkWanType() {
        return Connectivity.wanType(context);
    }
}

/*
 * Fills crash bodies with runtime context before upload, as a process-wide singleton created once
 * by init. Each pack method adds the common context (activity trace, start time, battery, storage,
 * logcat, session, business, tags), then the user data registered for its crash type, then a
 * header built from the common params map and the device and user ids. The attach-data map,
 * business, mini-app flag and tag map are static, so values set before or after init apply to
 * every later pack call. Launch crashes are wrapped in a new envelope object; the other types get
 * the header on the body they passed in.
 */
package com.bytedance.crash.runtime;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bytedance.crash.AttachUserData;
import com.bytedance.crash.CrashType;
import com.bytedance.crash.ICommonParams;
import com.bytedance.crash.NpthState;
import com.bytedance.crash.entity.CrashBody;
import com.bytedance.crash.entity.Header;
import com.bytedance.crash.launch.DeviceUuidFactory;
import com.bytedance.crash.util.App;
import com.bytedance.crash.util.Storage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashContextWatcher {

    @SuppressLint("StaticFieldLeak")
    private static volatile CrashContextWatcher sIns;

    /**
     * Holds at most one AttachUserData per CrashType; a later registration for the same type
     * replaces the earlier one.
     */
    private static Map<CrashType, AttachUserData> sCrashAttachContextMap = new HashMap<>();
    private static String sBusiness = "default";
    private static boolean mIsCurrentMiniAppProcess = false;
    private Context mContext;
    private BatteryWatcher mBatteryWatcher;
    private ActivityDataManager mActivityDataManager;
    private ICommonParams iCommonParams;

    /**
     * Tags accumulate across addTags calls, a repeated key keeping its latest value, and are sent
     * as filters with every crash.
     */
    private static Map<String, String> sTagMap = new HashMap<>();

    private CrashContextWatcher(@NonNull Context context, @NonNull ICommonParams commonParams) {
        mContext = context;
        iCommonParams = commonParams;
        mActivityDataManager = new ActivityDataManager(mContext);
        mBatteryWatcher = new BatteryWatcher(mContext);
    }

    public static void setAttachUserData(AttachUserData data, CrashType crashType) {
        // ALL stores the same data under each of the six concrete types, so a later call for a
        // single type overrides only that type.
        if (crashType == CrashType.ALL) {
            sCrashAttachContextMap.put(CrashType.LAUNCH, data);
            sCrashAttachContextMap.put(CrashType.JAVA, data);
            sCrashAttachContextMap.put(CrashType.CUSTOM_JAVA, data);
            sCrashAttachContextMap.put(CrashType.NATIVE, data);
            sCrashAttachContextMap.put(CrashType.ANR, data);
            sCrashAttachContextMap.put(CrashType.DART, data);
        } else {
            sCrashAttachContextMap.put(crashType, data);
        }
    }

    public static void removeAttachCrashContext(CrashType crashType) {
        // ALL clears every type, including ones registered one by one.
        if (crashType == CrashType.ALL) {
            sCrashAttachContextMap.clear();
        } else {
            sCrashAttachContextMap.remove(crashType);
        }
    }

    public static void setBusiness(String business) {
        sBusiness = business;
    }

    public static void setCurrentMiniAppProcess(boolean isMiniAPPProcess) {
        mIsCurrentMiniAppProcess = isMiniAPPProcess;
    }

    public static boolean isCurrentMiniAppProcess() {
        return mIsCurrentMiniAppProcess;
    }

    public static void addTags(Map<? extends String, ? extends String> sTag) {
        sTagMap.putAll(sTag);
    }

    public static CrashContextWatcher getInstance() {
        // Throws when init hasn't run, so pack methods can't be used before the watcher is set up.
        if (sIns == null) {
            throw new IllegalArgumentException("CrashContextWatcher not init");
        }
        return sIns;
    }

    public static void init(Context context, ICommonParams commonParams) {
        // Only the first init takes effect; later contexts and params are ignored.
        if (sIns != null) {
            return;
        }
        sIns = new CrashContextWatcher(context, commonParams);
    }

    public JSONObject packCustomCrashContext(JSONObject customCrashJson) {
        // A null or empty input yields a new empty object, with no context added.
        if (customCrashJson == null || customCrashJson.length() <= 0) {
            return new JSONObject();
        }

        final CrashBody customCrashBody = new CrashBody(customCrashJson);
        packCommonContext(customCrashBody);
        attachCrashContext(customCrashBody, CrashType.CUSTOM_JAVA);
        final Header header = Header.createHeader(mContext);
        header.expandHeader(NpthState.getCommonParams().getParamsMap());
        header.setDeviceId(iCommonParams.getDeviceId());
        header.setUserId(iCommonParams.getUserId());
        customCrashBody.setHeader(header);

        // Returns the JSON passed in, not a copy, so the caller sees the context written through
        // the wrapping CrashBody.
        return customCrashJson;
    }

    public CrashBody packJavaCrashContext(CrashBody body) {
        body.put("app_count", 1);
        body.put("magic_tag", "ss_app_log");
        addVersionInfo(body);
        packCommonContext(body);
        attachCrashContext(body, CrashType.JAVA);

        final Header header = Header.createHeader(mContext);
        header.expandHeader(NpthState.getCommonParams().getParamsMap());
        header.setDeviceId(iCommonParams.getDeviceId());
        header.setUserId(iCommonParams.getUserId());
        body.setHeader(header);
        return body;
    }

    /**
     * Copies version fields from the common params under crash-side names: app_version becomes
     * crash_version, and version_name becomes app_version. A null map leaves the body unchanged.
     */
    private void addVersionInfo(CrashBody body) {
        Map<String, Object> commonParamMap = NpthState.getCommonParams().getParamsMap();
        if (commonParamMap == null) {
            return;
        }
        if (commonParamMap.containsKey("app_version")) {
            body.put("crash_version", commonParamMap.get("app_version"));
        }
        //version_name ：上层给的是哪个，存的就是哪个
        if (commonParamMap.containsKey("version_name")) {
            body.put("app_version", commonParamMap.get("version_name"));
        }
        if (commonParamMap.containsKey("version_code")) {
            // Numeric text is stored as an int, so "123" becomes 123; anything parseInt rejects,
            // such as "1.2", makes the catch store the raw value.
            try {
                body.put("crash_version_code", Integer.parseInt(commonParamMap.get("version_code").toString()));
            } catch (Exception e) {
                body.put("crash_version_code", commonParamMap.get("version_code"));
            }
        }
        if (commonParamMap.containsKey("update_version_code")) {
            try {
                body.put("crash_update_version_code", Integer.parseInt(commonParamMap.get("update_version_code").toString()));
            } catch (Exception e) {
                body.put("crash_update_version_code", commonParamMap.get("update_version_code"));
            }
        }
    }

    /**
     * Only a type with registered data gets a "custom" entry; with no registration the body has no
     * such key.
     */
    private void attachCrashContext(CrashBody body, CrashType type) {
        AttachUserData data = sCrashAttachContextMap.get(type);
        if (data != null) {
            Map map = data.getUserData(type);
            JSONObject j = new JSONObject();
            if (map != null) {
                // Entries are copied one by one into a JSON object; if a copy throws, the entries
                // copied so far are kept and the rest are dropped.
                try {
                    Set<String> keys = (Set<String>) map.keySet();
                    for (String key : keys) {
                        j.put(key, map.get(key));
                    }
                } catch (Throwable e) {

                }
            }
            // A null user-data map still puts an empty "custom" object.
            body.put("custom", j);
        }
    }

    /**
     * Builds a new envelope instead of returning the body: {"data": [body], "header": header}. The
     * body is packed and attached first, then placed in the array, so it carries its context
     * inside the envelope.
     */
    public CrashBody packLaunchCrashContext(CrashBody body) {
        packCommonContext(body);
        attachCrashContext(body, CrashType.LAUNCH);

        JSONObject object = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(body.getJson());

        try {
            object.put("data", jsonArray);
            final Header header = Header.createHeader(mContext);
            header.expandHeader(NpthState.getCommonParams().getParamsMap());
            // The launch header carries two ids: the host's device id and a launch_did from
            // DeviceUuidFactory, which stays the same between runs because it is kept in
            // preferences.
            header.setDeviceId(iCommonParams.getDeviceId()).put("launch_did", DeviceUuidFactory.getDeviceId(mContext));

            header.setUserId(iCommonParams.getUserId());

            object.put("header", header.getHeaderJson());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return new CrashBody(object);
    }

    public CrashBody packNativeCrashContext(CrashBody body) {
        packCommonContext(body);

        attachCrashContext(body, CrashType.NATIVE);

        final Header header = Header.createHeader(mContext);
        header.expandHeader(NpthState.getCommonParams().getParamsMap());
        header.setDeviceId(iCommonParams.getDeviceId());
        header.setUserId(iCommonParams.getUserId());
        body.setHeader(header);
        return body;

    }

    public CrashBody packANRContext(CrashBody body) {
        packCommonContext(body);

        attachCrashContext(body, CrashType.ANR);

        final Header header = Header.createHeader(mContext);
        header.expandHeader(NpthState.getCommonParams().getParamsMap());
        header.setDeviceId(iCommonParams.getDeviceId());
        header.setUserId(iCommonParams.getUserId());
        body.setHeader(header);

        // Unlike the other pack methods, ANR bodies also record the current process name.
        body.put("process_name", App.getCurProcessName(mContext));

        return body;
    }

    public CrashBody packDartCrashContext(CrashBody body) {
        packCommonContext(body);
        attachCrashContext(body, CrashType.DART);

        final Header header = Header.createHeader(mContext);
        header.expandHeader(NpthState.getCommonParams().getParamsMap());
        header.setDeviceId(iCommonParams.getDeviceId());
        header.setUserId(iCommonParams.getUserId());
        body.setHeader(header);
        return body;
    }

    /**
     * Shared by every pack method, so a field added here reaches all crash types.
     */
    private void packCommonContext(CrashBody body) {
        if (mActivityDataManager != null) {
            body.setActivityTrace(mActivityDataManager);
        }
        body.setAppStartTime(NpthState.getAppStartTime());
        // Stored as the inverse of App.isApplicationForeground, so true means the app wasn't in
        // the foreground when the crash was packed.
        body.put("is_background", !App.isApplicationForeground(mContext));
        body.put("battery", mBatteryWatcher.getBatterLevel());
        body.setPluginInfo(iCommonParams.getPluginInfo());
        body.setPatchInfo(iCommonParams.getPatchInfo());
        body.setStorageInfo(Storage.getStorageData(mContext));
        // Runs an external logcat process with the configured line count and level, so packing can
        // wait a few seconds here.
        body.setLogcatInfo(LogcatDump.getRecentLogcat(
                NpthState.getConfigManager().getLogcatDumpCount(),
                NpthState.getConfigManager().getLogcatLevel()));

        if (iCommonParams != null) {
            body.setSessionId(iCommonParams.getSessionId());
        }

        // A null business, set through setBusiness, leaves out the key; by default "default" is
        // sent.
        if (sBusiness != null) {
            body.put("business", sBusiness);
        }

        //miniapp的进程里面设置为1
        if (mIsCurrentMiniAppProcess) {
            // Set only when the flag is on; other processes get no "is_mp" key at all.
            body.put("is_mp", 1);
        }
        body.setFilters(sTagMap);
    }
}

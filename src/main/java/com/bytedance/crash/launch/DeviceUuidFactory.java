package com.bytedance.crash.launch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bytedance.crash.util.App;

import java.util.UUID;

/**
 * Derives one UUID per process and persists it in a per-process prefs file, so later launches of
 * that process return the same value.
 */
public class DeviceUuidFactory {


    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static volatile UUID uuid;

    private static String mDeviceId = "";


    /**
     * Caches the string form after the first non-null UUID. While the UUID stays null, every call
     * builds a new factory and tries again.
     */
    public static synchronized String getDeviceId(Context context) {
        if (TextUtils.isEmpty(mDeviceId)) {
            DeviceUuidFactory factory = new DeviceUuidFactory(context);
            UUID uuid = factory.getDeviceUuid();
            if (uuid != null) {
                mDeviceId = uuid.toString();
            }
        }
        return mDeviceId;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private DeviceUuidFactory(Context context) {

        // Double-checked initialisation on the class lock. The volatile field makes a UUID set by
        // one thread visible to the others.
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    // 文件名包含进程信息
                    String curProcessName = App.getCurProcessName(context);
                    // Prefixing the process name gives each process its own file, so two processes
                    // can hold different ids. An empty or null name falls back to the bare file
                    // name.
                    final SharedPreferences prefs = context.getSharedPreferences(
                            (TextUtils.isEmpty(curProcessName) ? "" : curProcessName) + PREFS_FILE,
                            Context.MODE_PRIVATE);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);
                    // A stored id always wins over deriving a fresh one, which keeps the value
                    // stable even when the random fallback produced it.
                    if (id != null) {
                        // Use the ids previously computed and stored in the
                        // prefs file
                        uuid = UUID.fromString(id);

                    } else {

                        final String androidId = Settings.Secure
                                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        // Use the Android ID unless it's broken, in which case
                        // fallback on deviceId,
                        // unless it's not available, then fallback on a random
                        // number which we store
                        // to a prefs file
                        try {
                            // Any ANDROID_ID other than this one constant is hashed into a
                            // name-based UUID, so the same input always yields the same UUID.
                            if (!"9774d56d682e549c".equals(androidId)) {
                                uuid = UUID.nameUUIDFromBytes(androidId
                                        .getBytes("utf8"));
                            } else {
                                String deviceId = null;
                                final TelephonyManager telephonyManager = (TelephonyManager) context
                                        .getSystemService(Context.TELEPHONY_SERVICE);
                                if (telephonyManager != null) {
                                    deviceId = telephonyManager.getDeviceId();
                                }
                                // Without a telephony id the result is random, and it stays stable
                                // only through the prefs write below.
                                uuid = deviceId != null ? UUID
                                        .nameUUIDFromBytes(deviceId.getBytes("utf8"))
                                        : UUID.randomUUID();
                            }
                        } catch (Exception e) {
                        }
                        if (uuid == null) {
                            uuid = UUID.randomUUID();
                        }
                        // Write the value out to the prefs file
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
                    }
                }
            }
        }
    }


    /**
     * Returns the UUID derived from ANDROID_ID, falling back on TelephonyManager.getDeviceId()
     * when ANDROID_ID is the known broken value, and finally on a random UUID that is
     * persisted to SharedPreferences.
     *
     * @return UUID of device.
     */
    public UUID getDeviceUuid() {
        return uuid;
    }

}

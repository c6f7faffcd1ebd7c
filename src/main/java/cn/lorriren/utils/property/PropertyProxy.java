/*
 * Process-wide holder of a PropertyStore backed by the "ep_sp_config" shared preferences file. It
 * exposes the access token and device id as string properties and can wipe every stored value.
 */
package cn.lorriren.utils.property;

import android.content.Context;

import androidx.annotation.NonNull;

public class PropertyProxy {

    private static volatile PropertyProxy INSTANCE;

    private final String SP_CONFIG = "ep_sp_config";
    private final PropertyStore configStore;

    private PropertyProxy(Context context) {
        configStore = new PropertyStore(new SharePreferenceStorage(context, SP_CONFIG));
    }

    /**
     * Double-checked lazy initialisation on the volatile INSTANCE. The context is checked and used
     * only on the first call; later calls return the existing instance, whatever context they
     * pass, even null.
     */
    public static PropertyProxy getInstance(@NonNull final Context context) {
        if (INSTANCE == null) {
            synchronized (PropertyProxy.class) {
                if (INSTANCE == null) {
                    if (context == null) {
                        throw new IllegalArgumentException("context cannot be null!");
                    }
                    INSTANCE = new PropertyProxy(context);
                }
            }
        }

        return INSTANCE;
    }

    public void setAccessToken(@NonNull String token) {
        configStore.setStringProperty(Property.ACCESS_TOKEN, token);
    }

    public String getAccessToken() {
        return configStore.getStringProperty(Property.ACCESS_TOKEN);
    }

    public void setDeviceId(@NonNull String deviceId) {
        configStore.setStringProperty(Property.DEVICE_ID, deviceId);
    }

    public String getDeviceId() {
        return configStore.getStringProperty(Property.DEVICE_ID);
    }

    /**
     * Empties both the cache and the whole preferences file, not just these two keys.
     */
    public void clearAll() {
        configStore.reset();
    }
}

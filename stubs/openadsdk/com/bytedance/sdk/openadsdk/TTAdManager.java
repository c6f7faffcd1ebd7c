// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served: no ad service is here, so every load
// answers that no ad is there.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    private final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    /** Asks for no permission: there is no ad service to need one. */
    public void requestPermissionIfNecessary(Context context) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}

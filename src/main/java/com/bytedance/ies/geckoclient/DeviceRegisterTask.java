/*
 * Runs on the client's pool and registers the device id through Api. A failed request is only
 * logged, and this task does not retry it.
 */
package com.bytedance.ies.geckoclient;

import java.io.IOException;

/**
 * Registers this device with the gecko server.
 */
class DeviceRegisterTask extends BaseTask {
    DeviceRegisterTask(Api api) {
        super(api);
    }

    @Override
    public void run() {
        try {
            api().registerDevice(GeckoClient.getDeviceId());
        } catch (IOException e) {
            GLog.e("register device fail:" + e.toString());
        }
    }
}

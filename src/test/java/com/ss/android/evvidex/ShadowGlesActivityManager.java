package com.ss.android.evvidex;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The host device reports OpenGL ES 2.0, as phones do (robolectric.properties names this shadow);
 * Robolectric's default device reports none, and GPUImage refuses to start without it.
 */
@Implements(ActivityManager.class)
public class ShadowGlesActivityManager extends ShadowActivityManager {

    @Implementation
    @Override
    protected ConfigurationInfo getDeviceConfigurationInfo() {
        ConfigurationInfo info = super.getDeviceConfigurationInfo();
        info.reqGlEsVersion = Math.max(info.reqGlEsVersion, 0x20000);
        return info;
    }
}

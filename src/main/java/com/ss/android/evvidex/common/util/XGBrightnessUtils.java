/*
 * Scales the system brightness setting (0 to 255) to a 0..1 fraction; an unset value reads as 255,
 * giving 1.0, and 128 gives about 0.5.
 */
package com.ss.android.evvidex.common.util;

import android.content.Context;
import android.provider.Settings;

public class XGBrightnessUtils {

    /** The system screen brightness as a window brightness, 0..1. */
    public static float getScreenBrightness(Context context) {
        int value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        return Math.max(0f, Math.min(1f, value / 255f));
    }
}

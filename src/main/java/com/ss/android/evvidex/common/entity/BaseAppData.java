package com.ss.android.evvidex.common.entity;

/**
 * The app-wide data holder; the application sets the one instance at start-up.
 */
public abstract class BaseAppData {

    private static BaseAppData sInstance;

    public static void setInstance(BaseAppData instance) {
        sInstance = instance;
    }

    public static BaseAppData getInstance() {
        return sInstance;
    }
}

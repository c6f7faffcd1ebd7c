package cn.lorriren.utils;

import android.content.Context;

/**
 * Holds the application context that the host hands in (LorrirenClient.create,
 * LorriRenDependManager.setLorriRenDependImpl) for the stores, databases and network helpers.
 */
public final class CtxUtil {
    private static volatile Context sAppContext;

    private CtxUtil() {
    }

    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    public static Context appContext() {
        return sAppContext;
    }
}

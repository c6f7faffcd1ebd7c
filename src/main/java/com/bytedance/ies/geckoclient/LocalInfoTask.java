/*
 * Runs in the background: asks the helper to fill the shared package map with locally stored
 * package info, then tells the listener the update is finished.
 */
package com.bytedance.ies.geckoclient;

import java.util.Map;

class LocalInfoTask extends BaseTask {
    private LocalInfoHelper mHelper;
    private ILocalInfoListener mListener;
    private Map<String, GeckoPackage> packageMap;

    public LocalInfoTask(LocalInfoHelper helper, Map<String, GeckoPackage> map, ILocalInfoListener iLocalInfoListener) {
        // Passes null as the Api because run never calls api().
        super(null);
        this.mHelper = helper;
        this.packageMap = map;
        this.mListener = iLocalInfoListener;
    }

    public void run() {
        GLog.d("try to update local package info");
        this.mHelper.getGeckoPackageInfo(this.packageMap);
        // The listener is notified only after the helper returns, so the map is already filled.
        this.mListener.onLocalInfoUpdate();
    }
}

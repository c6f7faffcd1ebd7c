// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.article.common.monitor.local;

import android.content.Context;

import org.json.JSONObject;

public class LocalLogUpload {
    private JSONObject config;

    public LocalLogUpload(Context context) {
    }

    /** Keeps the server's settings; with no monitor server no upload is started. */
    public void updateConfig(JSONObject settings) {
        this.config = settings;
    }
}

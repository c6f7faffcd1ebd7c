// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. The Toutiao app's sign-in.
package com.bytedance.sdk.account.open.tt.api;

import android.content.Context;
import android.content.Intent;

import com.bytedance.sdk.account.common.api.BDApiEventHandler;
import com.bytedance.sdk.account.common.impl.OpenIntents;
import com.bytedance.sdk.account.common.model.SendAuth;

public class TTOpenApi {
    public static final String TOUTIAO_PACKAGE = "com.ss.android.article.news";

    private final Context context;
    private final String clientKey;

    public TTOpenApi(Context context, String clientKey) {
        this.context = context;
        this.clientKey = clientKey;
    }

    public boolean isAppInstalled() {
        return OpenIntents.isInstalled(context, TOUTIAO_PACKAGE);
    }

    public boolean authorize(SendAuth.Request request) {
        return OpenIntents.send(context, TOUTIAO_PACKAGE, clientKey, request);
    }

    public boolean handleIntent(Intent intent, BDApiEventHandler handler) {
        return OpenIntents.handle(intent, handler);
    }
}

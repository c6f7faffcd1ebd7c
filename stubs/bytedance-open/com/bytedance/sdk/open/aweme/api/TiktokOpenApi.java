// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. The Douyin app's share.
package com.bytedance.sdk.open.aweme.api;

import android.content.Context;
import android.content.Intent;

import com.bytedance.sdk.account.common.api.BDApiEventHandler;
import com.bytedance.sdk.account.common.impl.OpenIntents;
import com.bytedance.sdk.open.aweme.share.Share;

public class TiktokOpenApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";

    private final Context context;
    private final String clientKey;

    public TiktokOpenApi(Context context, String clientKey) {
        this.context = context;
        this.clientKey = clientKey;
    }

    public boolean isAppInstalled(int appType) {
        return OpenIntents.isInstalled(context, DOUYIN_PACKAGE);
    }

    /** Any Douyin that is installed takes shares here. */
    public boolean isAppSupportShare(int appType) {
        return isAppInstalled(appType);
    }

    public boolean share(Share.Request request) {
        return OpenIntents.send(context, DOUYIN_PACKAGE, clientKey, request);
    }

    public boolean handleIntent(Intent intent, BDApiEventHandler handler) {
        return OpenIntents.handle(intent, handler, new Share.Response());
    }
}

// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. Makes the Douyin API with the client key given at start.
package com.bytedance.sdk.open.aweme.impl;

import android.content.Context;

import com.bytedance.sdk.account.bdopen.impl.BDOpenConfig;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;

public class TikTokOpenApiFactory {
    private static BDOpenConfig sConfig;

    public static void init(BDOpenConfig config) {
        sConfig = config;
    }

    public static TiktokOpenApi create(Context context) {
        return new TiktokOpenApi(context, sConfig == null ? null : sConfig.clientKey);
    }
}

// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. Makes the Toutiao API with the client key given at start.
package com.bytedance.sdk.account.open.tt.impl;

import android.content.Context;

import com.bytedance.sdk.account.bdopen.impl.BDOpenConfig;
import com.bytedance.sdk.account.open.tt.api.TTOpenApi;

public class TTOpenApiFactory {
    private static BDOpenConfig sConfig;

    public static void init(BDOpenConfig config) {
        sConfig = config;
    }

    public static TTOpenApi create(Context context) {
        return new TTOpenApi(context, sConfig == null ? null : sConfig.clientKey);
    }
}

// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. What the app's entry activity implements to hear the partner app's answer.
package com.bytedance.sdk.account.common.api;

import android.content.Intent;

import com.bytedance.sdk.account.common.model.BaseReq;
import com.bytedance.sdk.account.common.model.BaseResp;

public interface BDApiEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    void onErrorIntent(Intent intent);
}

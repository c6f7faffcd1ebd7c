// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. The intents between the app and the partner app: the request goes out to the partner app's
// package; its answer comes back to the caller's entry activity.
package com.bytedance.sdk.account.common.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.sdk.account.common.api.BDApiEventHandler;
import com.bytedance.sdk.account.common.model.BaseReq;
import com.bytedance.sdk.account.common.model.BaseResp;
import com.bytedance.sdk.account.common.model.SendAuth;

public class OpenIntents {
    public static final String KEY_TYPE = "_bytedance_params_type";
    public static final String KEY_ERROR_CODE = "_bytedance_params_error_code";
    public static final String KEY_ERROR_MSG = "_bytedance_params_error_msg";

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** False when the partner app is missing or won't take the request. */
    public static boolean send(Context context, String packageName, String clientKey, BaseReq req) {
        if (!isInstalled(context, packageName)) {
            return false;
        }
        Bundle extras = new Bundle();
        req.toBundle(extras);
        Intent intent = new Intent(packageName + ".OPEN_SDK")
                .setPackage(packageName)
                .putExtras(extras)
                .putExtra(KEY_TYPE, req.getType())
                .putExtra("_bytedance_params_client_key", clientKey)
                .putExtra("_bytedance_params_from_package", context.getPackageName())
                .putExtra("_bytedance_params_from_entry", req.callerLocalEntry)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Hands the answer in the intent to the handler; an intent that holds none goes to
     * onErrorIntent.
     */
    public static boolean handle(Intent intent, BDApiEventHandler handler, BaseResp... kinds) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null && extras.containsKey(KEY_TYPE)) {
            int type = extras.getInt(KEY_TYPE);
            BaseResp resp = type == 2 ? new SendAuth.Response() : null;
            for (BaseResp kind : kinds) {
                if (kind.getType() == type) {
                    resp = kind;
                }
            }
            if (resp != null) {
                resp.errorCode = extras.getInt(KEY_ERROR_CODE);
                resp.errorMsg = extras.getString(KEY_ERROR_MSG);
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
        }
        handler.onErrorIntent(intent);
        return false;
    }
}

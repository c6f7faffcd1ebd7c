// Stand-in for the QQ open SDK (com.tencent.tauth), which is not served. The QQ app does the
// sign-in and the share; this stand-in hands the request to the QQ app as an intent for a result
// and turns the result the page passes back (onActivityResultData) into the listener's callback.
// Without the QQ app installed, the listener gets an error at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    /** The JSON answer the QQ app puts in its result. */
    public static final String KEY_RESPONSE = "key_response";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        return start(activity, "login", params, REQUEST_LOGIN, listener) ? 0 : -1;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "share", params, REQUEST_QQ_SHARE, listener);
    }

    private boolean start(Activity activity, String action, Bundle params, int requestCode, IUiListener listener) {
        if (!isQQInstalled(activity)) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return false;
        }
        Intent intent = new Intent(QQ_PACKAGE + ".OPEN_SDK_" + action.toUpperCase())
                .setPackage(QQ_PACKAGE)
                .putExtra("app_id", appId)
                .putExtras(params);
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (RuntimeException e) {
            listener.onError(new UiError(-1, e.toString(), null));
            return false;
        }
    }

    /**
     * True when the result was a QQ request's, which then reaches the listener.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        try {
            listener.onComplete(new JSONObject(response == null ? "{}" : response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.toString(), response));
        }
        return true;
    }
}

/*
 * Default IBridge whose handlers do nothing, so a subclass overrides only the actions its page
 * uses. Only statistic has a built-in behavior: it forwards page events to LogFacade.logV3.
 * runJSCallBack sends a fixed success reply back into the page for a given response id.
 */
package com.ss.android.evvidex.common.base.JSBridge;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ss.android.evvidex.common.base.BaseWebView;
import com.ss.android.evvidex.common.entity.ReferenceEntity;
import com.ss.android.evvidex.common.util.LogFacade;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSBridge implements IBridge {
    @Override
    public void share(BridgeResult<ReferenceEntity> shareModel) {
    }

    @Override
    public void statistic(BridgeResult<StatisticModel> model) {
        // A missing message, a missing payload or an empty event name ends the call with nothing
        // logged.
        if (model == null || model.data == null) {
            return;
        }
        try {
            if (TextUtils.isEmpty(model.data.event_name)) {
                return;
            }

            // params comes in as a JSON string and is parsed here. A null string logs the event
            // with an empty object. A malformed string throws JSONException, and the event is then
            // not logged.
            JSONObject params = model.data.params == null ? new JSONObject() : new JSONObject(model.data.params);

            LogFacade.logV3(model.data.event_name,params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void wxpay(BridgeResult<WXPayModel> payModel) {
    }

    @Override
    public void appPay(BridgeResult<AppPayModel> payModel) {
    }

    @Override
    public void openTTRd(BridgeResult<AppTTRdModel> appTTRdModel) {
    }

    @Override
    public void open(BridgeResult<ReferenceEntity> openModel) {
    }

    @Override
    public void preview(BridgeResult<ImageListModel> imageListModel) {

    }

    @Override
    public void reward(BridgeResult<PostModel> postModel) {

    }

    @Override
    public void login(BridgeResult callBack) {

    }

    @Override
    public void pageRefresh(BridgeResult callBack) {

    }

    /**
     * A responseId of 0 or below means the page asked for no reply. For responseId 7 the script
     * run is JSBridge.runJs(7,{"code":0,"message":""}). Every call reports code 0, whatever the
     * outcome of the action.
     */
    public void runJSCallBack(BaseWebView webView, int responseId) {
        if (responseId <= 0) {
            return;
        }
        JsonObject callBackData = new JsonObject();
        callBackData.addProperty("code", 0);
        callBackData.addProperty("message", "");
        final String resultTemplate = "JSBridge.runJs(" + responseId + "," + callBackData.toString() + ")";
        // evaluateJavascript exists from KitKat on; older systems run the same script through a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(resultTemplate, null);
        } else {
            webView.loadUrl("javascript:" + resultTemplate);
        }
    }

    @Override
    public void feishuAuthSuccess() {

    }
    @Override
    public void config(BridgeResult<ConfigModel> configModel) {

    }

    @Override
    public void runNative(BridgeResult<JsonObject> js) {

    }

    @Override
    public void close(BridgeResult closeModel) {

    }
}

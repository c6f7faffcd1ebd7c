/*
 * Native actions a web page can ask for through the bridge. Each method gets the whole message
 * wrapper, and its payload type matches the action. login, pageRefresh and close take the wrapper
 * raw, leaving their payload untyped.
 */
package com.ss.android.evvidex.common.base.JSBridge;

import com.google.gson.JsonObject;
import com.ss.android.evvidex.common.entity.ReferenceEntity;

public interface IBridge {
    void config(BridgeResult<ConfigModel> configModel);//配置页面
    void feishuAuthSuccess();
    void login(BridgeResult jsCallBack);
    void statistic(BridgeResult<StatisticModel> model); //埋点
    void appPay(BridgeResult<AppPayModel> model);
    void wxpay(BridgeResult<WXPayModel> model);
    void openTTRd(BridgeResult<AppTTRdModel> model);
    void pageRefresh(BridgeResult jsCallBack);
    void share(BridgeResult<ReferenceEntity> shareModel);

    void open(BridgeResult<ReferenceEntity> openModel);
    void preview(BridgeResult<ImageListModel> urls);
    void reward(BridgeResult<PostModel> postModel);
    void runNative(BridgeResult<JsonObject> js);
    void close(BridgeResult closeModel);
}

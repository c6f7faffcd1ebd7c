/*
 * Contract the host supplies for monitoring, event reporting, fresh tokens, the network client,
 * the application context and the device id.
 */
package cn.lorriren.sdkdepend;

import android.content.Context;

import cn.lorriren.network.NetworkClient;

import org.json.JSONObject;

public interface ILorriRenDepend {

    void sendMonitor(Context context, String monitorService, JSONObject monitorInfo);

    String getNewToken();

    void onEventV3(String eventName, JSONObject jsonObject);

    NetworkClient getNetworkClient();

    Context getApplicationContext();

    String getDeviceId();
}

/*
 * Supplies the SDK's host dependencies from the app: the application context, the device id from
 * app settings, a token from LorrirenManager and an HTTP client.
 */
package com.bytedance.bdtracker

import android.content.Context
import cn.lorriren.network.NetworkClient
import cn.lorriren.sdkdepend.ILorriRenDepend
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AppSettingManager
import org.json.JSONObject

public class LorriRenDependImpl : ILorriRenDepend {

    public override fun getApplicationContext(): Context {
        return getApp()
    }

    public fun getApp(): EvviDexApplication {
        return EvviDexApplication.instance()
    }

    public override fun sendMonitor(context: Context?, logType: String?, json: JSONObject?) {
    }

    public override fun onEventV3(eventName: String?, jsonObject: JSONObject?) {
    }

    public override fun getDeviceId(): String {
        return AppSettingManager.instance().deviceId
    }

    /**
     * Never returns null: a null token from LorrirenManager becomes an empty string.
     */
    public override fun getNewToken(): String {
        val token = LorrirenManager.fetchToken()
        return token ?: ""
    }

    /**
     * Each call builds a new HttpNetworkClient instead of reusing one.
     */
    public override fun getNetworkClient(): NetworkClient {
        return HttpNetworkClient()
    }
}

/*
 * Keeps one lazily created instance that sets up push behaviour and updates the push service when
 * app log config changes. configSetting sends a fixed set of flags to PushSettingManager.
 * onConfigUpdate is the AppLog listener callback and runs tryConfigPush on a new thread.
 * tryConfigPush broadcasts the current ids and passes the SSID map to the push service.
 * getAppSettingSp caches the private "app_setting" preferences after the first call.
 */
package com.ss.android.evvidex.push.model

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.bytedance.common.utility.concurrent.ThreadPlus
import com.bytedance.push.BDPush
import com.ss.android.pushmanager.client.PushSettingManager
import com.ss.android.tea.common.applog.AppLog
import com.ss.android.tea.common.applog.TeaAgent
import com.ss.android.evvidex.common.app.EvviDexDeviceHelper
import com.ss.android.evvidex.common.applog.LogUtil

import platform.nanoinject.NanoInject

/**
 * 消息配置
 */
class MessageConfig private constructor() : AppLog.ConfigUpdateListener {
    private val mUninstallQuestionUrl = "http://www.uninstall.example/"
    private val mContext: Context = NanoInject.instance().get(Application::class.java)
    private var mAppSettingSp: SharedPreferences? = null

    fun configSetting() {
        PushSettingManager.getInstance().notifyAllowNetwork(mContext, true)
        PushSettingManager.getInstance().notifyUninstallQuestionUrl(mContext, mUninstallQuestionUrl)
        PushSettingManager.getInstance().notifyShutPushOnStopService(mContext, false)
        PushSettingManager.getInstance().notifyAllowPushJobService(mContext, true)
        PushSettingManager.getInstance().notifyAllowPushDaemonMonitor(mContext, false)
        PushSettingManager.getInstance().notifyAllowOffAlive(mContext, false)
    }

    override fun onConfigUpdate() {
        Log.e(TAG, "onConfigUpdate: ")
        // Does the work on a worker thread so that the id lookups, the broadcast and the push
        // update stay off the thread that delivered the callback.
        object : ThreadPlus() {
            override fun run() {
                tryConfigPush()
            }
        }.start()
    }

    fun tryConfigPush() {
        val deviceId: String? = TeaAgent.getServerDeviceId()
        val installId: String? = TeaAgent.getInstallId()
        EvviDexDeviceHelper.sendBroadcast(mContext, deviceId, installId)
        LogUtil.i("onConfigUpdate installId=" + installId)
        LogUtil.i("onConfigUpdate serverDeviceId=" + deviceId)
        // The broadcast and logs above run even when the ids are null. The push service gets the
        // SSID map only once a server device id exists.
        if (!deviceId.isNullOrEmpty()) {
            val map = HashMap<String, String>()
            TeaAgent.getSSIDs(map)
            BDPush.getService().handleAppLogUpdate(mContext, map)
        }
    }

    /**
     * Opens the preferences on the first call and stores them, so later calls return the cached
     * object.
     */
    fun getAppSettingSp(): SharedPreferences {
        var sp = mAppSettingSp
        if(sp == null) {
            sp = mContext.getSharedPreferences("app_setting", Context.MODE_PRIVATE)
            mAppSettingSp = sp
        }
        return sp!!
    }

    companion object {
        private var TAG = "MessageConfig"
        private var sIns: MessageConfig? = null
            /**
             * The getter creates the instance on its first read under the companion's lock, so
             * getIns receives a non-null value.
             */
            @Synchronized
            get() {
                if (null == field) field = MessageConfig()
                return field
            }

        @Synchronized
        fun getIns(): MessageConfig {
            return sIns!!
        }
    }
}

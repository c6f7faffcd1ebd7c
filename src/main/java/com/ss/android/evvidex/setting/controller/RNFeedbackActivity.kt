/*
 * Hosts the React Native "feedback" module and passes it the user's identity and device details as
 * launch properties. init gets a React instance manager for the module and channel, fills a
 * TTFeedback, turns it into JSON with the injected Gson and starts the React application with that
 * bundle. Storage read and write are declared as necessary permissions. Activity results are
 * forwarded to the same instance manager.
 */
package com.ss.android.evvidex.setting.controller

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AccountRedDotInfo
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.app.EvviDexDeviceHelper
import com.ss.android.evvidex.common.base.BaseRnActivity
import com.ss.android.evvidex.common.rn.RnInstanceManager
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import platform.nanoinject.NanoInject

class RNFeedbackActivity : BaseRnActivity() {
    companion object {}

    override fun getViewLayout(): Int {
        return R.layout.activity_rn_common
    }

    override fun necessaryPermissions(): Array<String> {
        return arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    // init() starts the React application; there is nothing else to load.
    override fun firstLoad() {
    }

    override fun getModuleName(): String {
        return "feedback"
    }

    override fun init() {
        super.init()
        // moduleName resolves through getModuleName to "feedback". The manager stored here is the
        // one onActivityResult later forwards to.
        val mInstance = RnInstanceManager.getReactInstanceManager( moduleName, channelName, this)
        mReactInstanceManager = mInstance
        val bundle = Bundle()
        val data = TTFeedback()
        // When logged out, token, userId and avatar keep their empty-string defaults.
        if (AccountManager.instance().isLogin()) {
            data.token = AccountManager.instance().getToken()
            data.userId = AccountManager.instance().getUserId()
            data.avatar = AccountManager.instance().getIcon()
        }
        data.deviceId = EvviDexDeviceHelper.getDeviceId()
        data.iid = EvviDexDeviceHelper.getInstallId()
        // Gson writes annotated fields under their SerializedName keys, such as userId as
        // "tc_user_id". Unannotated fields like appkey, platform and iid keep their Kotlin names.
        bundle.putString("TT_feedback", NanoInject.instance().get(Gson::class.java).toJson(data))
        bundle.putBoolean("isHasHeader", true)
        // Passes the current feedback total from the red-dot info so that the module can show the
        // count.
        bundle.putInt("feedback_count", AccountRedDotInfo.getInstance().feedbackTotal)
        mReactRootView.startReactApplication(mReactInstanceManager, moduleName, bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded after the superclass has handled the result.
        mReactInstanceManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Every default is evaluated when an instance is built, reading the app context and Build at
     * that moment. channel is fixed to "feedback".
     */
    @KeepClassAndMembers
    class TTFeedback {
        @SerializedName("app_name")
        var appName = EvviDexAppContext.instance().getKAppName()
        @SerializedName("channel")
        var channel = "feedback"
        @SerializedName("aid")
        var aid = EvviDexAppContext.instance().getKAid()
        var appkey = EvviDexAppContext.instance().getAPPKEY()
        var platform = "android"
        var token = ""
        @SerializedName("tc_user_id")
        var userId = ""
        var avatar = ""
        @SerializedName("device_id")
        var deviceId = ""
        var iid = ""
        @SerializedName("app_version")
        var appVersion = EvviDexAppContext.instance().getMVersionName()
        @SerializedName("os_version")
        var osVersion = Build.VERSION.RELEASE
        /**
         * Manufacturer and model joined by a single space.
         */
        var device = Build.MANUFACTURER + " " + Build.MODEL
        @SerializedName("update_version_code")
        var updateVersionCode = EvviDexAppContext.instance().getVersionCode()
    }
}

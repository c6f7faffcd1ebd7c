/*
 * Holds process-wide values in one object. initInternal fills the context, channel and version
 * from the EvviDexApplication instance and the package manager. Every other getter except the
 * context returns what is stored, so calls before initInternal give the defaults: channel "",
 * version code 0 and version name "". Paired getters such as getChannel/getMChannel return the
 * same field.
 */
package com.ss.android.evvidex.common.app

import android.content.Context
import android.content.pm.PackageManager
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.ChannelHelper

/**
 * The app's identity for the whole process: its context, app id and name, channel and version.
 * initInternal() reads them once the Application is created.
 */
object EvviDexAppContext {

    const val APPKEY = "evvidex_android"

    private var mContext: Context? = null

    /**
     * JvmName avoids a clash with the explicit getContext(). The same renaming keeps kAid,
     * kAppName, appName and mChannel from clashing with getKAid, getKAppName, getAppName and
     * getMChannel.
     */
    @get:JvmName("appContext")
    val context: Context
        get() = getContext()

    /**
     * The private setter is never used here, so kAid and kAppName keep their initial values.
     */
    @get:JvmName("aidValue")
    var kAid: Int = 1128
        private set

    @get:JvmName("appNameValue")
    var kAppName: String = "evvidex"
        private set

    @get:JvmName("appNameText")
    val appName: String
        get() = kAppName

    @get:JvmName("channelValue")
    var mChannel: String = ""
        private set

    @get:JvmName("versionCodeValue")
    var mVersionCode: Int = 0
        private set

    private var mVersionName: String = ""

    @JvmStatic
    fun instance(): EvviDexAppContext = this

    @JvmStatic
    fun initInternal() {
        val app: Context = EvviDexApplication.instance()
        mContext = app
        mChannel = ChannelHelper.getInstance().get()
        // If the package is not found, both version fields fall back to their empty values instead
        // of failing start-up.
        try {
            val info = app.packageManager.getPackageInfo(app.packageName, 0)
            mVersionCode = info.versionCode
            // PackageInfo.versionName can be null, and it is stored as "".
            mVersionName = info.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            mVersionCode = 0
            mVersionName = ""
        }
    }

    @JvmStatic
    fun getContext(): Context = mContext ?: EvviDexApplication.instance().also { mContext = it }

    @JvmStatic
    fun getAid(): Int = kAid

    @JvmStatic
    fun getKAid(): Int = kAid

    @JvmStatic
    fun getAppName(): String = kAppName

    @JvmStatic
    fun getKAppName(): String = kAppName

    @JvmStatic
    fun getAPPKEY(): String = APPKEY

    @JvmStatic
    fun getChannel(): String = mChannel

    @JvmStatic
    fun getMChannel(): String = mChannel

    @JvmStatic
    fun getVersionCode(): Int = mVersionCode

    @JvmStatic
    fun getVersion(): String = mVersionName

    @JvmStatic
    fun getMVersionName(): String = mVersionName
}

package com.ss.android.evvidex.common.base

import android.content.Context
import com.bytedance.ies.geckoclient.GeckoClient
import com.bytedance.ies.geckoclient.GeckoPackage
import com.ss.android.evvidex.common.app.EvviDexDeviceHelper
import com.ss.android.evvidex.common.app.TestingEnvManager
import com.ss.android.evvidex.common.rn.EvvidexGeckoListener
import java.io.File

/**
 * Keeps the React Native bundles up to date through Gecko: the hot-fix bundles live under
 * buildHotFixPath(), one folder per channel; checkingUpdate is true while a check runs.
 */
object TCReactNativeObject {

    private const val HOT_FIX_DIR = "rn_hotfix"

    /** The channels of the React Native pages: each page's module name with "_android" (BaseRnActivity). */
    private val CHANNELS = arrayOf("feedback_android", "tags_android", "course_android", "groups_android", "vision_android")

    @JvmStatic
    @Volatile
    var checkingUpdate = false

    private var geckoClient: GeckoClient? = null

    @JvmStatic
    fun buildHotFixPath(context: Context): String? {
        val dir = File(context.filesDir, HOT_FIX_DIR)
        if (!dir.exists() && !dir.mkdirs()) {
            return null
        }
        return dir.absolutePath
    }

    @JvmStatic
    fun initializeGecko(context: Context) {
        if (geckoClient != null) {
            return
        }
        val path = buildHotFixPath(context) ?: return
        geckoClient = try {
            GeckoClient.with(context.applicationContext, path, EvviDexDeviceHelper.getDeviceId())
                    .setGeckoListener(EvvidexGeckoListener())
                    .setApiHost(TestingEnvManager.getProtocol("https://") + TestingEnvManager.getHost("gecko", "gecko.app-service.example"))
                    .apply { CHANNELS.forEach { addGeckoPackage(GeckoPackage(it)) } }
                    .create()
                    .also { client -> client.setOnCheckDoneListener { checkingUpdate = false } }
        } catch (e: IllegalStateException) {
            null
        }
    }

    @JvmStatic
    @JvmOverloads
    fun checkUpdate(channels: Array<String> = arrayOf()) {
        val client = geckoClient ?: return
        // A check of channels that have no package sends nothing and never ends, so it isn't begun.
        if (channels.isNotEmpty() && channels.none { client.getPackageInfo(it) != null }) return
        checkingUpdate = true
        client.checkUpdate(*channels)
    }
}

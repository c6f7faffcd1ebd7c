package com.ss.android.evvidex.common.base

import android.content.Context
import com.bytedance.ies.geckoclient.GeckoClient
import com.ss.android.evvidex.common.app.EvviDexDeviceHelper
import com.ss.android.evvidex.common.rn.EvvidexGeckoListener
import java.io.File

/**
 * Keeps the React Native bundles up to date through Gecko: the hot-fix bundles live under
 * buildHotFixPath(), one folder per channel; checkingUpdate is true while a check runs.
 */
object TCReactNativeObject {

    private const val HOT_FIX_DIR = "rn_hotfix"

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
        checkingUpdate = true
        client.checkUpdate(*channels)
    }
}

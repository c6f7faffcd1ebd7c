/*
 * Builds ReactInstanceManager objects for a named React Native module and provides helpers for the
 * cache directory. getReactInstanceManager asks confirmBundlePath whether to load a downloaded
 * bundle file or the bundled asset. It then registers the app's packages, one of which receives
 * the RNCallback, with settings that depend on whether the testing environment is enabled. The
 * private constructor means all use goes through the companion functions.
 */
package com.ss.android.evvidex.common.rn

import android.content.Context
import android.os.Build
import android.os.Environment

import com.facebook.react.ReactInstanceManager
import com.facebook.react.LifecycleState
import com.facebook.react.shell.MainReactPackage
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.TestingEnvManager
import com.ss.android.evvidex.common.base.TCReactNativeObject
import com.ss.android.evvidex.rncomponent.gradient.LinearGradientPackage
import com.ss.android.evvidex.rncomponent.webview.RNCWebViewPackage

import java.io.File

class RnInstanceManager private constructor() {

    companion object {

        @JvmStatic
        fun isCanUseSDCard(): Boolean {
            // "mounted" is the value of Environment.MEDIA_MOUNTED, so storage mounted read-only
            // does not count as usable.
            return Environment.getExternalStorageState() == "mounted"
        }

        @JvmStatic
        fun getCacheDir(context: Context): File? {
            // When storage is mounted, the external app cache is used on API 8 and above, and a
            // hand-built path below that. Otherwise the internal cache is used. externalCacheDir
            // can be null, so the result can be null too.
            val appCacheDir: File? = if (isCanUseSDCard())
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    context.externalCacheDir
                else
                    getCacheDirFile(context)
            else
                context.cacheDir
            // Missing directories are created before the File is returned.
            if (appCacheDir != null && !appCacheDir.exists())
                appCacheDir.mkdirs()
            return appCacheDir
        }

        @JvmStatic
        private fun getCacheDirFile(context: Context): File {
            // For package "a.b" this gives <external storage>/Android/data/a.b/cache/.
            return File(Environment.getExternalStorageDirectory(), "/Android/data/" + context.applicationInfo.packageName + "/cache/")
        }

        // Prefers a downloaded hot-fix bundle; otherwise falls back to the bundled asset.
        private fun confirmBundlePath(moduleName: String, channelName: String): Pair<Boolean, String> {
            val applicationContext = EvviDexApplication.instance().applicationContext
            val cachePath = TCReactNativeObject.buildHotFixPath(applicationContext)
            // The downloaded file is used only when a hot-fix path exists, no update check is
            // running and upgrades are not limited by the testing settings. For example, channel
            // "home" looks for <cachePath>/home/index.android.bundle.
            if (cachePath != null && cachePath.isNotEmpty() && !TCReactNativeObject.checkingUpdate && !TestingEnvManager.getLimitRnUpgrade()) {
                val file = File(cachePath + "/" + channelName + "/index.android.bundle")
                if (file.exists())
                    return Pair(false, file.absolutePath)
            }
            // true marks an asset name inside the APK. For example, module "home" gives
            // "home/index.android.bundle".
            return Pair(true, "$moduleName/index.android.bundle")
        }

        @JvmStatic
        fun getReactInstanceManager(moduleName: String, channelName: String, rnCallback: RNCallback): ReactInstanceManager {

            val builder = ReactInstanceManager.builder()
                    .setApplication(EvviDexApplication.instance())
            val (first, second) = confirmBundlePath(moduleName, channelName)
            // true loads the bundle from the APK assets, and false loads it from the absolute file
            // path returned.
            if (first) {
                builder.setBundleAssetName(second)
            } else {
                builder.setJSBundleFile(second)
            }
            if (TestingEnvManager.isTestingEnvEnable()) {
                // For module "home" the main module name is "entry/home/index.android".
                val jsMainModuleUrl = "entry/$moduleName/index.android"
                // In the testing environment, developer support is on, so the module is fetched from
                // the development server set in React Native's developer settings.
                builder.setJSMainModuleName(jsMainModuleUrl)
                        .addPackage(MainReactPackage())
                        .addPackage(EvvidexReactPackage(rnCallback))
                        .addPackage(LinearGradientPackage())
                        .addPackage(RNCWebViewPackage())
                        .setUseDeveloperSupport(true)
                        .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
            } else {
                // Both branches register the same packages and start in BEFORE_RESUME. Only their
                // order and the loader differ.
                builder.addPackage(MainReactPackage())
                        .addPackage(LinearGradientPackage())
                        .addPackage(EvvidexReactPackage(rnCallback))
                        .addPackage(RNCWebViewPackage())
                        .setUseDeveloperSupport(false)
                        .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
            }
            // Each call builds a new instance, and nothing is cached here.
            return builder.build()

        }

    }

}

/*
 * Receives Gecko client callbacks for the server version check and for package download and
 * activation. Each one is only logged under the "GeckoListener" tag: successes at debug level, and
 * failures at error level with the package id and the exception text. No state is kept and nothing
 * is retried.
 */
package com.ss.android.evvidex.common.rn

import com.bytedance.ies.geckoclient.IGeckoListener
import com.ss.android.evvidex.common.applog.LogUtil

class EvvidexGeckoListener : IGeckoListener {
    override fun onCheckServerVersionSuccess() {
        LogUtil.d("GeckoListener", "check server version success")
    }

    override fun onCheckServerVersionFail(e: Exception) {
        LogUtil.e("GeckoListener", "check server version fail:" + e.toString())
    }

    override fun onDownloadPackageSuccess(id: Int) {
        LogUtil.d("GeckoListener", "download package success:" + id)
    }

    override fun onDownloadPackageFail(id: Int, e: Exception) {
        LogUtil.e("GeckoListener", "download package fail:" + id + " e:" + e.toString())
    }

    override fun onActivatePackageSuccess(id: Int) {
        LogUtil.d("GeckoListener", "activate package success:" + id)
    }

    override fun onActivatePackageFail(id: Int, e: Exception) {
        LogUtil.e("GeckoListener", "activate package fail:" + id + " e:" + e.toString())
    }

}

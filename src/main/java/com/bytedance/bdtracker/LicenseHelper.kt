/*
 * Fetches a license image URL from the server and caches it in the tip_settings preferences under
 * "license". getLicenseUrl reads that cache and falls back to a built-in default until a fetch has
 * stored a value. A fetched URL is written only when it is non-null and differs from what
 * getLicenseUrl currently returns. Failures run the default handling and are then marked handled.
 */
package com.bytedance.bdtracker

import androidx.collection.ArrayMap

import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import com.ss.android.evvidex.setting.model.LicenseResultModel

import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult

object LicenseHelper {

    @JvmStatic
    fun fetchLicense() {
        val params = ArrayMap<String, String>()
        HttpAgent.get(Urls.TC_LICENSE, params, object : JsonResponseHandler<LicenseResultModel>() {
            override fun success(data: LicenseResultModel) {
                handleLicenseResult(data)
            }

            fun handleLicenseResult(data: LicenseResultModel) {
                val licenseUrl = data.licenseUrl
                // Because the comparison is against getLicenseUrl, a server value equal to the
                // built-in default is never written.
                if (licenseUrl != null && licenseUrl != getLicenseUrl()) {
                    saveLicenseUrl(licenseUrl)
                }
            }

            override fun failed(r: FailedResult) {
                super.failed(r)
                r.setIsHandled(true)
            }
        })
    }

    @JvmStatic
    fun saveLicenseUrl(picUrl: String) {
        SharedPrefHelper.getInstance().getSp("tip_settings")?.edit()?.putString("license", picUrl)?.apply()
    }

    @JvmStatic
    fun getLicenseUrl(): String {
        return SharedPrefHelper.getInstance().getString("tip_settings", "license", "https://images.example/content-image/201907/539769605d46630074087f9eb48abbeb.jpg")
    }
}

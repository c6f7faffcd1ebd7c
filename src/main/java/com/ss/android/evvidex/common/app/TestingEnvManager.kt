package com.ss.android.evvidex.common.app

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper

/**
 * The switches of the testing environment, kept in the "testing_env" preferences (or given as
 * system properties "evvidex.testing.<key>"), and the hosts that Urls builds its addresses from:
 * a host setting "evvidex.host.<name>" (system property or the same preferences) replaces the
 * host of that name, and "evvidex.protocol" the scheme, so the endpoints can point at any
 * server.
 */
object TestingEnvManager {

    private const val FILE_NAME = "testing_env"

    private fun flag(key: String): Boolean {
        System.getProperty("evvidex.testing.$key")?.let { return it.toBoolean() }
        return try {
            SharedPrefHelper.getInstance().getSp(FILE_NAME).getBoolean(key, false)
        } catch (e: Throwable) {
            false
        }
    }

    private fun setting(key: String): String? {
        System.getProperty(key)?.let { if (it.isNotBlank()) return it }
        return try {
            SharedPrefHelper.getInstance().getSp(FILE_NAME).getString(key, null)?.takeIf { it.isNotBlank() }
        } catch (e: Throwable) {
            null
        }
    }

    /** The host named name ("api", "log", "web", "mobile", "top", "photo"), or defaultHost. */
    @JvmStatic
    fun getHost(name: String, defaultHost: String): String = setting("evvidex.host.$name") ?: defaultHost

    /** The scheme put in front of the hosts, "https://" unless set. */
    @JvmStatic
    fun getProtocol(defaultProtocol: String): String = setting("evvidex.protocol") ?: defaultProtocol

    @JvmStatic
    fun isTestingEnvEnable(): Boolean = flag("testing_env")

    @JvmStatic
    fun isTestingDomainEnable(): Boolean = flag("testing_domain")

    @JvmStatic
    fun isBubbleAlways(): Boolean = flag("bubble_always")

    @JvmStatic
    fun isPostAppLogOpen(): Boolean = flag("post_app_log")

    @JvmStatic
    fun isTestingVeTemplatesEnable(): Boolean = flag("ve_templates")

    @JvmStatic
    fun getLimitRnUpgrade(): Boolean = flag("limit_rn_upgrade")

    /** Opens the developer options, where "don't keep activities" is switched off. */
    @JvmStatic
    fun startDontKeepActivityPage(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
    }
}

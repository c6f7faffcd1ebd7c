/*
 * Opens this app's details page in an app store so the user can rate it, and tracks whether that
 * prompt should be offered. score builds a market URI intent and hands it to scoreForSystemMarket,
 * which prefers a system-installed store, then any store, then shows a toast. showScore and
 * resetState read and write the score_done setting, where -1 makes showScore return true.
 */
package com.ss.android.evvidex.common.util

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.TestingEnvManager
import platform.android.util.ToastUtils

object ScoreUtil {

    fun score(context: Context) {
        val uri = Uri.parse("market://details?id=" + context.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            scoreForSystemMarket(context, goToMarket)
        } catch (e: ActivityNotFoundException) {
            // Reached only if startActivity throws; the toast suggests installing an app market
            // and trying again.
            ToastUtils.show("您的手机可能暂未安装应用市场，建议安装主流应用市场之后再试")
        }

    }

    private fun scoreForSystemMarket(context: Context, goToMarket: Intent) {
        // MATCH_DEFAULT_ONLY limits the list to activities that accept the default category, as an
        // implicit startActivity would.
        val apps = context.packageManager.queryIntentActivities(goToMarket, PackageManager.MATCH_DEFAULT_ONLY)
        var isFind = false
        // Because run is inline, the return inside it exits scoreForSystemMarket itself, so the
        // when below never sees isFind as true.
        run {
            for (packageInfo in apps) {
                val info = packageInfo.activityInfo.applicationInfo
                //判断该应用是否是系统应用
                if (isSystemApp(info)) {
                    isFind = true
                    // Setting the component launches that store directly, with no chooser.
                    goToMarket.component = ComponentName(packageInfo.activityInfo.packageName, packageInfo.activityInfo.name)
                    context.startActivity(goToMarket)
                    return
                }
            }
        }
        when {
            // With no system store found, an implicit start lets the platform choose among the
            // stores found, possibly through a chooser.
            !isFind && apps.size > 0 -> context.startActivity(goToMarket)
            !isFind -> ToastUtils.show("您的手机可能暂未安装应用市场，建议安装主流应用市场之后再试")
        }
    }


    fun isSystemApp(applicationInfo: ApplicationInfo): Boolean {
        // FLAG_UPDATED_SYSTEM_APP covers preinstalled apps the user has since updated, which still
        // count as system apps here.
        val isSysApp = applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0

        val isSysUpd = applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0

        return isSysApp || isSysUpd
    }

    fun showScore(): Boolean {
        // When the testing environment is enabled, the prompt shows whatever the saved state is.
        return AppSettingManager.scoreDone == -1 || TestingEnvManager.isTestingEnvEnable()
    }

    fun resetState() {
        // Writing -1 makes showScore return true again.
        AppSettingManager.modify("score_done", -1)
    }
}

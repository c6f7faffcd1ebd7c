/*
 * Starts MigrationService only when a stored boolean flag has not yet been cleared.
 * isFirstLaunchSinceV2_5 reads the flag with a default of true and writes false as soon as it sees
 * true. Only the first call returns true, and later calls return false until the preference is
 * removed.
 */
package com.ss.android.evvidex.common.receivers

import android.content.Context
import android.content.Intent
import com.ss.android.evvidex.common.service.MigrationService

import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper

class LargeImageMigrationManager {
    companion object {
        val FIRST_LAUNCH_SINCE_V2_5 = "isFirstLaunchSinceV2_5"
        @JvmStatic
        fun migrate(context: Context?) {
            // On the first launch since 2.5 the large images move to the photo folder.
            if (context != null && isFirstLaunchSinceV2_5()) {
                context.startService(Intent(context, MigrationService::class.java))
            }
        }

        fun isFirstLaunchSinceV2_5(): Boolean {
            val sharedPrefHelper = SharedPrefHelper.getInstance()
            val isFirsthit = sharedPrefHelper.getBoolean(FIRST_LAUNCH_SINCE_V2_5, true)
            if (isFirsthit) {
                // Reading has a side effect. commit() stores false before the result is returned,
                // so any other caller of this method would use up the single true that migrate()
                // depends on.
                SharedPrefHelper.getInstance().getEditor().putBoolean(FIRST_LAUNCH_SINCE_V2_5, false).commit()
            }
            return isFirsthit
        }
    }
}

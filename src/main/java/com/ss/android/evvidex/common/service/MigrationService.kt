/*
 * Copies every file from the large-image directory into the image save directory, then deletes the
 * large-image directory, on the service's worker thread whenever an intent arrives.
 */
package com.ss.android.evvidex.common.service

import android.app.IntentService
import android.content.Intent
import com.bytedance.bdtracker.AppUtils
import com.ss.android.evvidex.common.applog.LogUtil
import com.ss.android.evvidex.common.util.FileUtil

class MigrationService(name: String?) : IntentService(name) {
    override fun onHandleIntent(intent: Intent?) {
        migration()
    }

    constructor(): this("MigrationService")

    fun migration() {
        migrationLargeImage()
    }

    fun migrationLargeImage() {
        LogUtil.i("cut large image to DCIM")
        // The copy runs before the delete, so the files are only removed after they exist at the
        // destination.
        FileUtil.copyDirectory(AppUtils.getLargeImageDirPath(), AppUtils.getImageSaveDirPath(true))
        FileUtil.deleteFolderFile(AppUtils.getLargeImageDirPath(), true)
    }
}

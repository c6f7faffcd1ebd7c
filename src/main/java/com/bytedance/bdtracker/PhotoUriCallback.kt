/*
 * Resolves a saved image's content Uri to its file path, id and size through the application's
 * content resolver, stores them in a shared reference and then releases a latch. A caller can pass
 * this as the completion function, block on the latch and read saveResult afterwards; saveResult
 * stays untouched when the Uri is null, no cursor or row comes back, or the path is empty.
 */
package com.bytedance.bdtracker

import android.net.Uri
import android.text.TextUtils
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class PhotoUriCallback(val saveResult: Ref.ObjectRef<PhotoUpImageItem?>, val countDownLatch: CountDownLatch)
    : Function2<String?, Uri?, Unit> {

    override fun invoke(path: String?, uri: Uri?) {
        try {
        if (uri != null) {
            val context = EvviDexApplication.instance().applicationContext
            // The column order of this projection fixes the indexes read below: 0 is the id, 1 the
            // path, 2 the size.
            val cursor = context.contentResolver.query(uri, arrayOf(
                    android.provider.MediaStore.Images.Media._ID,
                    android.provider.MediaStore.Images.Media.DATA,
                    android.provider.MediaStore.Images.Media.SIZE), null, null, null)
            cursor?.apply {
                try {
                if (!moveToFirst()) return@apply
                var dataPath = cursor.getString(1)
                if (!TextUtils.isEmpty(dataPath)) {
                    saveResult.element = PhotoUpImageItem()
                    saveResult.element?.apply {
                        filePath = dataPath
                        fileId = cursor.getString(0)
                        fileSize = cursor.getLong(2)
                    }
                }
                } finally {
                    close()
                }
            }
        }
        } finally {
            // The latch is counted down on every path so a waiting thread is always released.
            countDownLatch.countDown()
        }
    }

}

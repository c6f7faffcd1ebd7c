/*
 * Loads the device's external videos through a LoaderManager cursor loader and groups them into
 * MediaBucket lists for an OnGetVideoListListener. The loader callbacks push each finished cursor
 * into a PublishSubject, and load() subscribes a chain that builds the buckets on an IO thread,
 * throttles the results and hands the newest list to the listener on the main thread. The listener
 * is held weakly, and delivery is skipped once it is gone or its activity is finishing. The
 * subject does not replay cursors sent before load() subscribes, and unsubscribe() ends delivery.
 */
package com.bytedance.bdtracker

import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.entity.MediaBucket
import com.ss.android.evvidex.common.entity.OnGetVideoListListener
import com.ss.android.evvidex.common.entity.VideoUpItem
import com.ss.android.evvidex.common.util.LogcatUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class VideoListLoader(private val allVideoName: String, listener: OnGetVideoListListener) {

    /**
     * Held weakly so this loader does not keep the listener, and through it its activity, alive;
     * every use re-reads it and tolerates null.
     */
    private val listenerRef = WeakReference(listener)

    private val loaderCallbacks = VideoCursorCallbacks()

    /**
     * Bridges the loader callbacks to the Rx chain built in load(); as a PublishSubject it drops
     * cursors emitted while nothing is subscribed.
     */
    private val cursorSubject = PublishSubject.create<Cursor>()
    private var subscription: Disposable? = null

    /**
     * Set only after a live listener let initLoader run, so a load() without a listener can be
     * retried.
     */
    private var loaderStarted = false

    /**
     * Returns the all-videos bucket first, then one bucket per distinct folder in order of first
     * appearance. Example: accepted rows in folders A, A, B give [all(3), A(2), B(1)]. A closed or
     * empty cursor yields an empty list, not one holding an empty all-videos bucket.
     */
    private fun buildBuckets(cur: Cursor): ArrayList<MediaBucket> {
        val buckets = ArrayList<MediaBucket>()
        if (cur.isClosed || !cur.moveToFirst()) {
            return buckets
        }
        //所有视频
        val allVideoBucket = MediaBucket()
        buckets.add(allVideoBucket)
        allVideoBucket.bucketName = allVideoName
        allVideoBucket.mediaList = ArrayList()

        // Positions follow the projection order in VideoCursorCallbacks, and the fallback numbers
        // repeat them, so the projection, the map and these defaults must change together.
        val columnIndexMap = loaderCallbacks.getColumnIndexMap()

        val idIndex = columnIndexMap[MediaStore.Video.Media._ID] ?: 0
        val bucketIdIndex = columnIndexMap[MediaStore.Video.Media.BUCKET_ID] ?: 1
        val durationIndex = columnIndexMap[MediaStore.Video.Media.DURATION] ?: 2
        val dataIndex = columnIndexMap[MediaStore.Video.Media.DATA] ?: 3
        val displayNameIndex = columnIndexMap[MediaStore.Video.Media.DISPLAY_NAME] ?: 4
        val titleIndex = columnIndexMap[MediaStore.Video.Media.TITLE] ?: 5
        val sizeIndex = columnIndexMap[MediaStore.Video.Media.SIZE] ?: 6
        val bucketNameIndex = columnIndexMap[MediaStore.Video.Media.BUCKET_DISPLAY_NAME] ?: 7
        val mimeTypeIndex = columnIndexMap[MediaStore.Video.Media.MIME_TYPE] ?: 8
        val widthIndex = columnIndexMap[MediaStore.Video.Media.WIDTH] ?: 9
        val heightIndex = columnIndexMap[MediaStore.Video.Media.HEIGHT] ?: 10
        val dateModifiedIndex = columnIndexMap[MediaStore.Video.Media.DATE_MODIFIED] ?: 11

        // Each row has its own try block, so a bad row is logged and skipped while the rest still
        // load; continue jumps to the while check, which still advances the cursor.
        do {

            try {
                val path = cur.getString(dataIndex)

                val title = cur.getString(titleIndex)

                val displayName = cur.getString(displayNameIndex)

                // Rows with a missing or blank path, title or display name are skipped
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(path.trim { it <= ' ' })
                    || TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim { it <= ' ' })
                    || TextUtils.isEmpty(displayName) || TextUtils.isEmpty(displayName.trim { it <= ' ' })
                ) {
                    // The trim lambda strips spaces and control characters, so a value made only
                    // of whitespace counts as blank.
                    LogcatUtils.i("", "出现了异常图片的地址：cur.getString(photoPathIndex)=" + path)
                    continue
                }

                val mediaId = cur.getString(idIndex)
                val bucketName = cur.getString(bucketNameIndex)
                val bucketId = cur.getString(bucketIdIndex)
                val videoDuration = cur.getLong(durationIndex)
                val fileSize = cur.getLong(sizeIndex)
                val mimeType = cur.getString(mimeTypeIndex)
                val width = cur.getInt(widthIndex)
                val height = cur.getInt(heightIndex)

                val videoUpItem = VideoUpItem()
                videoUpItem.fileId = mediaId
                videoUpItem.filePath = path
                videoUpItem.fileSize = fileSize
                videoUpItem.mimeType = mimeType
                videoUpItem.duration = videoDuration
                videoUpItem.width = width
                videoUpItem.height = height

                videoUpItem.modifiedTime = cur.getLong(dateModifiedIndex)

                val bucket = MediaBucket()
                bucket.bucketName = bucketName
                bucket.bucketId = bucketId

                // A fresh instance is matched through MediaBucket.equals, so grouping depends
                // entirely on that method; it is added only when no equal bucket exists yet.
                val existIndex = buckets.indexOf(bucket)

                if (existIndex >= 0) {
                    val existBucket = buckets[existIndex]
                    existBucket.mediaList!!.add(videoUpItem)
                } else {
                    // The all-videos bucket receives the same VideoUpItem instance, so both lists
                    // share one object per row.
                    bucket.mediaList = ArrayList()
                    bucket.mediaList!!.add(videoUpItem)

                    buckets.add(bucket)
                }

                //添加到所有视频中
                allVideoBucket.mediaList!!.add(videoUpItem)
            } catch (e: Exception) {
                LogcatUtils.logException(e)
            }

        } while (!cur.isClosed && cur.moveToNext())
        return buckets
    }

    /**
     * Repeated calls after a successful start do nothing. With the listener already gone, no
     * loader starts, yet a subscription is still made and loaderStarted stays false.
     */
    fun load() {
        if (!loaderStarted) {
            val listener = listenerRef.get()
            if (listener != null) {
                LoaderManager.getInstance(listener.activity).initLoader(CURSOR_LOADER_ID, null, loaderCallbacks)
                loaderStarted = true
            }

            // Every cursor is still converted by buildBuckets; throttleLatest only limits
            // delivery, passing the first list at once and then at most one per 2000 ms, keeping
            // the newest.
            subscription = cursorSubject.observeOn(Schedulers.io()).map { cur -> buildBuckets(cur) }
                .throttleLatest(2000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { buckets ->
                    val l = listenerRef.get()
                    // Re-reads the weak reference on the main thread, after the throttle delay.
                    if (l != null && !l.activity.isFinishing) {
                        l.onGetVideoList(buckets)
                    }
                }, ErrorLogger)

        }
    }

    /**
     * Stops delivery only; the loader stays registered with the activity's LoaderManager, and
     * later cursors reach a subject with no subscriber.
     */
    fun unsubscribe() {
        subscription?.dispose()
    }

    internal inner class VideoCursorCallbacks : LoaderManager.LoaderCallbacks<Cursor> {
        private val columnIndexMap = HashMap<String, Int>()

        private val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DATE_MODIFIED
        )

        init {
            //Let's cache the column index
            columnIndexMap[MediaStore.Video.Media._ID] = 0
            columnIndexMap[MediaStore.Video.Media.BUCKET_ID] = 1
            columnIndexMap[MediaStore.Video.Media.DURATION] = 2
            columnIndexMap[MediaStore.Video.Media.DATA] = 3
            columnIndexMap[MediaStore.Video.Media.DISPLAY_NAME] = 4
            columnIndexMap[MediaStore.Video.Media.TITLE] = 5
            columnIndexMap[MediaStore.Video.Media.SIZE] = 6
            columnIndexMap[MediaStore.Video.Media.BUCKET_DISPLAY_NAME] = 7
            columnIndexMap[MediaStore.Video.Media.MIME_TYPE] = 8
            columnIndexMap[MediaStore.Video.Media.WIDTH] = 9
            columnIndexMap[MediaStore.Video.Media.HEIGHT] = 10
            columnIndexMap[MediaStore.Video.Media.DATE_MODIFIED] = 11
        }

        fun getColumnIndexMap(): Map<String, Int> {
            return columnIndexMap
        }

        /**
         * Asks for external-storage videos with SIZE > 0, newest DATE_MODIFIED first, so every
         * bucket list keeps newest-first order.
         */
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            return CursorLoader(
                EvviDexApplication.instance(),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Video.Media.SIZE + " > ?",
                arrayOf("0"),
                "${MediaStore.Video.Media.DATE_MODIFIED} desc"
            )
        }

        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            handleCursor(loader, data)
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {

        }

        /**
         * Drops null or already closed cursors and any arriving after the listener was collected.
         */
        fun handleCursor(loader: Loader<Cursor>, cur: Cursor?) {
            if (cur == null || cur.isClosed) {
                return
            }
            if (listenerRef.get() == null) {
                return
            }

            cursorSubject.onNext(cur)
        }
    }


    companion object {

        private const val CURSOR_LOADER_ID: Int = 1
    }
}

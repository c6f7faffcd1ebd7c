/*
 * Loads device images from the media store into buckets grouped by folder name, plus a leading
 * bucket that holds every image, and hands the result to registered callbacks. setActivity must
 * come before startLoading, which starts a loader whose callbacks receive the cursor on the main
 * thread. buildBuckets then runs on an IO thread, and the result comes back to the main thread,
 * where it is stored and copied to each callback. buildBuckets reads columns by the positions in
 * columnIndexMap, which must match the order of the loader's projection.
 */
package com.bytedance.bdtracker;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.core.content.ContentResolverCompat;

import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.common.entity.MediaBucket;
import com.ss.android.evvidex.common.entity.MediaItem;
import com.ss.android.evvidex.common.entity.PhotoUpImageItem;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.publish.controller.BaseLocalPhotoFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import platform.http.PageLifecycle;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PhotoAlbumHelper {
    /**
     * Held weakly so the helper does not keep the activity alive; once it is collected,
     * handleCursor does nothing and callbacks are skipped.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Holds one callback per lifecycle, and registering again replaces it. An entry goes away once
     * its lifecycle is no longer strongly referenced.
     */
    private WeakHashMap<PageLifecycle, BucketsCallback> callbacks;
    private AlbumLoaderCallbacks loaderCallbacks = new AlbumLoaderCallbacks();
    @Nullable
    private ArrayList<MediaBucket> buckets;
    private SparseArray<String> tempStrings = new SparseArray<>();
    /**
     * Stops a second startLoading from initialising the loader again while this flag is set.
     */
    private boolean loading = false;
    public boolean loaded = false;

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    public void registerCallback(PageLifecycle lifecycle, BucketsCallback callback) {
        if (callbacks == null) {
            callbacks = new WeakHashMap<>();
        }
        callbacks.put(lifecycle, callback);
    }

    /**
     * Pre-seeds one empty bucket per distinct folder name, each list sized from its group count,
     * in name-descending order. names must stay index-aligned with buckets, because buildBuckets
     * finds a bucket by its name's position. A query failure is logged and keeps whatever was
     * added before it.
     */
    private void collectBuckets(ArrayList<MediaBucket> buckets, ArrayList<String> names){
        Cursor cursor = null;
            try {
                // The selection closes the WHERE clause early to append a GROUP BY on the bucket name
                cursor = ContentResolverCompat.query(EvviDexApplication.instance().getContentResolver(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"COUNT(bucket_display_name)", MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.MIME_TYPE},
                        "bucket_display_name NOT NULL AND mime_type NOT LIKE '%gif%' AND " + "bucket_display_name != \"\" ) GROUP BY (bucket_display_name",
                        null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " desc", null);
                if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int bucket_id_Index = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    do {
                        int count = cursor.getInt(0);
                        String bucketName = cursor.getString(nameIndex);
                        String bucket_id = cursor.getString(bucket_id_Index);
                        // A name already collected is skipped, so a repeated name still yields one
                        // bucket.
                        if (count >= 0 && !names.contains(bucketName)) {
                            MediaBucket mediaBucket = new MediaBucket();
                            mediaBucket.bucketId = bucket_id;
                            mediaBucket.bucketName = bucketName;
                            mediaBucket.mediaList = new ArrayList<>(count);
                            buckets.add(mediaBucket);
                            names.add(bucketName);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                LogcatUtils.logException(e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable e) {
                        LogcatUtils.logException(e);
                    }
                }
            }
    }

    /**
     * Walks the cursor once, adding each valid image to the catch-all bucket and to its folder
     * bucket, then sorts every bucket with the shared comparator. The cursor is sorted by folder
     * name, so the lookup is cached in lastBucketName and nameIndex and redone only when the name
     * changes. For example, rows named B, B, A look up B once and A once.
     */
    private ArrayList<MediaBucket> buildBuckets(Cursor cursor){
        ArrayList<MediaBucket> buckets = new ArrayList<>();
        System.currentTimeMillis();
        if (!cursor.isClosed() && cursor.moveToFirst()) {
            ArrayList<String> names = new ArrayList<>();
            // For more than 5000 rows, folder buckets are created up front from a grouped query so
            // their lists are presized. Otherwise they are created as rows arrive.
            if (cursor.getCount() > 5000) {
                collectBuckets(buckets, names);
            }
            //所有图片
            MediaBucket allMedias = new MediaBucket();
            allMedias.bucketName = "\u6240\u6709\u56fe\u7247";
            allMedias.mediaList = new ArrayList<>(cursor.getCount() > 0 ? cursor.getCount() : 0);
            // Inserting at index 0 in both lists shifts every pre-seeded bucket by one in each.
            // This keeps names and buckets aligned and puts the catch-all bucket first.
            buckets.add(0, allMedias);
            names.add(0, allMedias.bucketName);

            // These positions come from the fixed map, not getColumnIndex, so they are right only
            // while the projection keeps this order.
            int photoIdIndex = loaderCallbacks.columnIndexMap.get(MediaStore.Images.Media._ID);
            int photoPathIndex = loaderCallbacks.columnIndexMap.get(MediaStore.Images.Media.DATA);
            int photoSizeIndex = loaderCallbacks.columnIndexMap.get(MediaStore.Images.Media.SIZE);
            int photoBucketIndex = loaderCallbacks.columnIndexMap.get(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int photoBucketIdIndex = loaderCallbacks.columnIndexMap.get(MediaStore.Images.Media.BUCKET_ID);
            int photoDisplayNameIndex = loaderCallbacks.columnIndexMap.get(MediaStore.Images.Media.DISPLAY_NAME);
            int photoTitleIndex = loaderCallbacks.columnIndexMap.get(MediaStore.Images.Media.TITLE);
            int mimeTypeIndex = loaderCallbacks.columnIndexMap.get(MediaStore.Images.Media.MIME_TYPE);
            int dateModifiedIndex = loaderCallbacks.columnIndexMap.get(MediaStore.Images.Media.DATE_MODIFIED);

            String lastBucketName = "";
            int nameIndex = names.indexOf(lastBucketName);
            do {
                try {
                    String photoPath = cursor.getString(photoPathIndex);
                    String photoTitle = cursor.getString(photoTitleIndex);
                    String photoDisplayName = cursor.getString(photoDisplayNameIndex);
                    // A row with a blank path, title or display name is logged and skipped. In a
                    // do-while, continue still reaches the loop condition, so the cursor advances.
                    if (TextUtils.isEmpty(photoPath) || TextUtils.isEmpty(photoPath.trim())
                            || TextUtils.isEmpty(photoTitle) || TextUtils.isEmpty(photoTitle.trim())
                            || TextUtils.isEmpty(photoDisplayName) || TextUtils.isEmpty(photoDisplayName.trim())) {
                        LogcatUtils.i("PhotoAlbumHelper", "出现了异常图片的地址：cur.getString(photoPathIndex)=" + photoPath);
                        continue;
                    }
                    String id = cursor.getString(photoIdIndex);
                    String bucketId = cursor.getString(photoBucketIdIndex);
                    String bucketName = cursor.getString(photoBucketIndex);
                    long fileSize = cursor.getLong(photoSizeIndex);
                    String mimeType = cursor.getString(mimeTypeIndex);
                    PhotoUpImageItem mediaItem = new PhotoUpImageItem();
                    mediaItem.setFileId(id);
                    mediaItem.setFilePath(photoPath);
                    mediaItem.setFileSize(fileSize);
                    mediaItem.mimeType = mimeType;
                    mediaItem.modifiedTime = cursor.getLong(dateModifiedIndex);
                    // A null name always repeats the lookup, and indexOf(null) finds an earlier
                    // null entry, so all null-named rows share one bucket.
                    if (bucketName == null || !bucketName.equals(lastBucketName)) {
                        lastBucketName = bucketName;
                        nameIndex = names.indexOf(bucketName);
                    }
                    if (nameIndex >= 0) {
                        MediaBucket bucket = buckets.get(nameIndex);
                        bucket.mediaList.add(mediaItem);
                    } else {
                        MediaBucket bucket = new MediaBucket();
                        bucket.bucketName = bucketName;
                        bucket.bucketId = bucketId;
                        bucket.mediaList = new ArrayList<>();
                        bucket.mediaList.add(mediaItem);
                        buckets.add(bucket);
                        names.add(bucketName);
                        nameIndex = names.indexOf(bucketName);
                    }
                    allMedias.mediaList.add(mediaItem);
                } catch (Exception e) {
                    LogcatUtils.logException(e);
                }
            } while (!cursor.isClosed() && cursor.moveToNext());

        }

        Comparator<MediaItem> comparator = BaseLocalPhotoFragment.getComparator();
        if (buckets.size() > 0) {
            for (MediaBucket bucket : buckets) {
                int size = bucket.mediaList.size();
                if (size > 1) {
                    // List.sort exists only from API 24. Older versions sort a copied array and
                    // wrap it in a new list.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        bucket.mediaList.sort(comparator);
                    } else {
                        MediaItem[] list = new MediaItem[size];
                        list = bucket.mediaList.toArray(list);
                        Arrays.sort(list, 0, size, comparator);
                        bucket.mediaList = new ArrayList<>(Arrays.asList(list));
                    }
                }
            }
        }

        return buckets;
    }

    /**
     * Does nothing while the loading flag is set or after the activity has been collected.
     * activityRef is read without a null check, so setActivity must run first.
     */
    public void startLoading() {
        if (!loading) {
            final Activity activity = activityRef.get();
            if (activity != null) {
                loading = true;
                loaded = false;
                // initLoader reuses an existing loader with id 0 rather than creating another.
                activity.getLoaderManager().initLoader(0, null, loaderCallbacks);
            }
        }
    }

    @Nullable
    public ArrayList<MediaBucket> getBuckets() {
        // Returns a shallow copy, so callers can reorder or trim it without touching the stored
        // list. The bucket objects themselves are shared.
        return buckets == null ? null : new ArrayList<>(buckets);
    }

    public class AlbumLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        /**
         * Gives each projected column its position in projection. buildBuckets reads cursor
         * columns only through these numbers.
         */
        final Map<String, Integer> columnIndexMap = new HashMap<String, Integer>() {
            {
                put(MediaStore.Images.Media._ID, 0);
                put(MediaStore.Images.Media.BUCKET_ID, 1);
                put(MediaStore.Images.Media.PICASA_ID, 2);
                put(MediaStore.Images.Media.DATA, 3);
                put(MediaStore.Images.Media.DISPLAY_NAME, 4);
                put(MediaStore.Images.Media.TITLE, 5);
                put(MediaStore.Images.Media.SIZE, 6);
                put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, 7);
                put(MediaStore.Images.Media.MIME_TYPE, 8);
                put(MediaStore.Images.Media.DATE_MODIFIED, 9);
            }
        };

        private final String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.PICASA_ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.TITLE, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATE_MODIFIED,};

        private AlbumLoaderCallbacks() {
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleCursor(loader, (Cursor) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Selects images larger than zero bytes whose MIME type does not contain gif. Sorting
            // by folder name descending keeps each folder's rows adjacent, which the lookup cache
            // in buildBuckets depends on.
            CursorLoader loader = new CursorLoader(EvviDexApplication.instance(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Images.Media.SIZE + " > ? and " + MediaStore.Images.Media.MIME_TYPE + " not like ?",
                    new String[]{"0", "%gif%",}, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " desc");
            // When the media store changes, reloads are spaced at least 1500 ms apart.
            loader.setUpdateThrottle(1500);
            return loader;
        }

        /**
         * Returns without work if the cursor is unusable or the activity is gone. Otherwise
         * buckets are built on an IO thread and delivered on the main thread, and any error
         * reaching the subscriber is only logged.
         */
        public void handleCursor(Loader<Cursor> loader, final Cursor cursor) {
            if (cursor == null || cursor.isClosed() || activityRef == null || activityRef.get() == null) {
                return;
            }
            Observable.create(new Observable.OnSubscribe<ArrayList<MediaBucket>>() {
                @Override
                public void call(Subscriber<? super ArrayList<MediaBucket>> subscriber) {
                    emitBuckets(cursor, subscriber);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ArrayList<MediaBucket>>() {
                        @Override
                        public void call(ArrayList<MediaBucket> mediaBuckets) {
                            dispatchBuckets(mediaBuckets);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            LogcatUtils.logException(throwable);
                        }
                    });
        }

        private void emitBuckets(Cursor cursor, Subscriber subscriber) {
            ArrayList<MediaBucket> buckets = buildBuckets(cursor);
            subscriber.onNext(buckets);
        }

        /**
         * Runs on the main thread. It stores the result, sets loaded, and while the activity is
         * alive gives each registered callback its own shallow copy.
         */
        private void dispatchBuckets(ArrayList<MediaBucket> buckets) {
            PhotoAlbumHelper.this.buckets = buckets;
            loaded = true;
            if (callbacks != null) {
                for (PageLifecycle task : callbacks.keySet()) {
                    BucketsCallback callback = callbacks.get(task);
                    if (callback != null && activityRef != null && activityRef.get() != null) {
                        ArrayList<MediaBucket> list = new ArrayList<>(buckets);
                        callback.onBucketsLoaded(list);
                    }
                }
            }
        }
    }

    /**
     * The list handed over may be changed freely, but the buckets inside it are shared with the
     * helper.
     */
    public interface BucketsCallback {
        void onBucketsLoaded(List<MediaBucket> list);
    }
}

/*
 * Reads image and video rows from the external MediaStore files table into LocalMedia entries, and
 * exposes MediaStore change notifications as an Observable. getAllMedia reads every column by
 * position, so it depends on PROJECTION's order. The query and the observer both use the
 * application context from CtxUtil, which must be set before either is used.
 */
package cn.lorriren.repository;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.lorriren.domain.core.entity.LocalMedia;
import cn.lorriren.domain.core.repository.MediaStoreRepository;
import cn.lorriren.utils.CtxUtil;
import cn.lorriren.utils.LogUtils;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The device's photos and videos as the MediaStore lists them, newest first. */
@Singleton
public class MediaStoreRepoImpl implements MediaStoreRepository {
    private static final String TAG = "EP_MediaStoreRepo";
    /**
     * Files table on external storage; both the query and the change observer use it.
     */
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    /**
     * Column order matters: getAllMedia reads index 0 as id, 1 as path, 2 as date taken and so on
     * up to 10 as longitude, so adding or reordering columns means updating those indexes.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.Images.ImageColumns.LATITUDE,
            MediaStore.Images.ImageColumns.LONGITUDE,
    };
    /**
     * Keeps only rows whose media type is image or video; the two placeholders are filled by
     * SELECTION_ARGS in order.
     */
    private static final String SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
    private static final String[] SELECTION_ARGS = {
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
    };

    @Inject
    public MediaStoreRepoImpl() {
    }

    /** Rows whose file is missing are left out. */
    @Override
    public List<LocalMedia> getAllMedia() {
        List<LocalMedia> medias = new ArrayList<>();
        ContentResolver resolver = CtxUtil.appContext().getContentResolver();
        // try-with-resources closes the cursor on every exit, including the early return when
        // query gives null.
        try (Cursor cursor = resolver.query(FILES_URI, PROJECTION, SELECTION, SELECTION_ARGS,
                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC")) {
            if (cursor == null) {
                return medias;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows whose path is null or names no regular file are skipped.
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                // Arguments follow the projection order, from id at index 0 through longitude at
                // index 10.
                medias.add(new LocalMedia(path, cursor.getLong(0), cursor.getLong(2), cursor.getInt(3),
                        cursor.getString(4), cursor.getLong(5), cursor.getInt(6), cursor.getInt(7),
                        cursor.getInt(8), cursor.getDouble(9), cursor.getDouble(10)));
            }
        }
        LogUtils.d(TAG, "getAllMedia:" + medias.size());
        return medias;
    }

    /** Emits whenever the MediaStore reports a change, until disposed. */
    @Override
    public Observable<String> observeChange() {
        // Cold: nothing is registered until subscription, and each subscriber registers its own
        // observer.
        return Observable.create(emitter -> {
            ContentResolver resolver = CtxUtil.appContext().getContentResolver();
            // Created without a Handler, so onChange runs on whichever thread delivers the
            // notification, not the main thread.
            ContentObserver observer = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    // A null uri is emitted as the string "null".
                    emitter.onNext(String.valueOf(uri));
                }
            };
            // Passing true also reports changes to any URI beneath FILES_URI.
            resolver.registerContentObserver(FILES_URI, true, observer);
            // Disposing the subscription unregisters the observer, so the observer does not
            // outlive its subscriber.
            emitter.setCancellable(() -> resolver.unregisterContentObserver(observer));
        });
    }
}

/*
 * Serves cropped face images through content URIs whose path is face followed by a numeric id.
 * Only openFile does any work: it parses the id, asks the face cut executor to produce the file if
 * needed and returns a read-only descriptor. The other ContentProvider methods return null, 0 or
 * false.
 */
package cn.lorriren.sdkcv.people;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.lorriren.dicomponent.DiComponents;
import cn.lorriren.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Face file provider
 */
public class FaceFileProvider extends ContentProvider {

    /**
     * Code the UriMatcher returns for URIs of the form face/#.
     */
    private static final int FACE_ID = 1;
    private final String TAG = "EP_FaceFileProvider";

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    @Nullable
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode)
            throws FileNotFoundException {
        // The matcher is rebuilt on each call from the running app's package name, matching the
        // URI that EpPeopleMapper builds.
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(getContext().getPackageName() + ".lorriren.facefileprovider",
                "face/#",
                FACE_ID);
        int match = uriMatcher.match(uri);
        ParcelFileDescriptor pfd = null;
        if (match == FACE_ID) {
            try {
                List<String> segments = uri.getPathSegments();
                // For .../face/42 the path segments are [face, 42], so index 1 holds the id. The #
                // pattern admits only digits, but a value beyond long range still throws and lands
                // in the catch.
                long faceId = Long.parseLong(segments.get(1));
                File file = DiComponents.getAppComponent().getFaceCutExecutor()
                        .makeFaceFileIfNeed(faceId);
                if (file != null) {
                    // The mode argument is not consulted: the file is opened read-only whatever
                    // the caller asked for.
                    pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                }
                LogUtils.d(TAG, "pfd:" + pfd);
                return pfd;
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtils.e(TAG, "e:" + e.getMessage());
            }
        }
        return pfd;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}

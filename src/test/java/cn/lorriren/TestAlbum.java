/*
 * Gives each test a clean engine state and a media library it controls. reset uses reflection to
 * clear the database singletons, puts a new component into DiComponents, empties the rows and
 * registers FakeMediaStore under the MediaStore authority. addImage and addVideo write real files
 * and append rows, locate edits those rows, and FakeMediaStore serves them to queries. The rows
 * are static, so reset has to run before a test adds its media.
 */
package cn.lorriren;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.lorriren.dicomponent.DaggerAppComponent;
import cn.lorriren.dicomponent.DiComponents;
import cn.lorriren.moment.domain.sqldb.MomentTempDatabase;
import cn.lorriren.repository.persistent.AppDatabase;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Test helper: the device's MediaStore with the media a test makes, fresh engine singletons for
 * each test, and database work off the main thread (Room refuses the main thread).
 */
public final class TestAlbum {

    private TestAlbum() {
    }

    /** Each test starts with new databases and a new component. */
    public static void reset() throws Exception {
        // Clearing the static INSTANCE fields drops the database objects held from earlier tests.
        clear(AppDatabase.class, "INSTANCE");
        clear(MomentTempDatabase.class, "INSTANCE");
        Field component = DiComponents.class.getDeclaredField("appComponent");
        component.setAccessible(true);
        // The new component is stored in the private static field appComponent.
        component.set(null, DaggerAppComponent.create());
        FakeMediaStore.rows.clear();
        // Registering under the MediaStore authority sends content resolver queries for that
        // authority to FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    public static <T> T offMain(Callable<T> callable) {
        // Runs the callable on the io scheduler and blocks the calling thread until the value
        // arrives. An error from the callable is thrown from blockingGet.
        return Single.fromCallable(callable).subscribeOn(Schedulers.io()).blockingGet();
    }

    /** Writes a JPEG of two halves (left and right colours, ARGB) and lists it in the MediaStore. */
    public static String addImage(File file, int left, int right, long taken) throws Exception {
        // A 64×48 image where columns 0 to 31 take the left colour and columns 32 to 63 take the
        // right colour.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, x < 32 ? left : right);
            }
        }
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        // The row records 64×48, the same size as the image written.
        add(file, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg", taken, 64, 48);
        return file.getAbsolutePath();
    }

    /** Gives the listed media at path the GPS position that the camera wrote. */
    public static void locate(String path, double latitude, double longitude) {
        // Every row whose data path matches gets the coordinates. If no row matches, nothing
        // changes.
        for (Map<String, Object> row : FakeMediaStore.rows) {
            if (path.equals(row.get(MediaStore.MediaColumns.DATA))) {
                row.put(MediaStore.Images.ImageColumns.LATITUDE, latitude);
                row.put(MediaStore.Images.ImageColumns.LONGITUDE, longitude);
            }
        }
    }

    /** Writes a small file standing for a video and lists it in the MediaStore. */
    public static String addVideo(File file, long taken) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The text gives the file a non-zero size that is stored in its row, and the text
            // differs for each time taken.
            out.write(("video " + taken).getBytes());
        }
        // The row claims 320×240 even though the file contains only text.
        add(file, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "video/mp4", taken, 320, 240);
        return file.getAbsolutePath();
    }

    private static void add(File file, int mediaType, String mime, long taken, int width, int height) {
        Map<String, Object> row = new HashMap<>();
        // Ids run 1, 2, 3 in the order media is added. Because reset empties the list, the ids
        // restart at 1 in each test.
        row.put(MediaStore.Files.FileColumns._ID, (long) FakeMediaStore.rows.size() + 1);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.ImageColumns.DATE_TAKEN, taken);
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // The size is read after the file has been written, so it is the real length.
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        row.put(MediaStore.MediaColumns.WIDTH, width);
        row.put(MediaStore.MediaColumns.HEIGHT, height);
        FakeMediaStore.rows.add(row);
    }

    /** The MediaStore's files table: the rows a test added, newest first. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * The list is static, so the provider instance created by Robolectric and the static
         * helpers share the same rows.
         */
        static final List<Map<String, Object>> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A query needs an explicit projection, because the cursor's columns and each row's
            // values come from it. A column missing from a row gives null.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Selection and sortOrder are ignored. Each query returns a copy of all rows sorted by
            // date taken, newest first: for times 3,000,000, 2,999,000 and 2,000,000 the order is
            // a, b, c.
            List<Map<String, Object>> sorted = new ArrayList<>(rows);
            // The cast holds because add always stores DATE_TAKEN as a long.
            sorted.sort((a, b) -> Long.compare((Long) b.get(MediaStore.Images.ImageColumns.DATE_TAKEN),
                    (Long) a.get(MediaStore.Images.ImageColumns.DATE_TAKEN)));
            for (Map<String, Object> row : sorted) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not served. insert, delete and update leave the rows unchanged, so only
            // rows added through the helpers can appear in results.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

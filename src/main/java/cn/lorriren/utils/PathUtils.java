/*
 * Builds the app's storage paths from fixed strings rooted at a folder on external storage or
 * inside the public DCIM directory, all resolved once when the class loads. Most getters call
 * FileUtils.makeSurePath before returning, so callers receive a directory that has been ensured.
 * The recycler, editor-temp and new-secret getters fall back to the app's internal files directory
 * when FileUtils.isSdCardWriteable is false. The remaining methods classify paths as hidden,
 * inside the DCIM folder, or on a removable volume found through reflection and cached in a static
 * list.
 */
package cn.lorriren.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class PathUtils {

    private static String PHOTO = "/Lorriren";

    /**
     * Resolved from Environment at class load. Every external path below is built from this root
     * by plain string concatenation, so each suffix carries its own slashes.
     */
    public static final String SD_LORRIREN = Environment.getExternalStorageDirectory() + PHOTO;
    private static final String SD_LORRIREN_DEBUG = SD_LORRIREN + "/debug";
    private static final String SD_LORRIREN_DEBUG_MEDIA_IMPORT = SD_LORRIREN + "/debug/media_import";
    public static String OEM_GIONEE_DEBUG_SWITCH = SD_LORRIREN_DEBUG + "/.debug";

    private static final String DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    private static final String RECYCLER = "/recycler/";
    /**
     * RECYCLER ends with a slash, so both this path and the one from getInternalRecyclerPath end
     * in a separator.
     */
    private static final String RECYCLER_PATH = SD_LORRIREN + RECYCLER;
    private static final String EDITOR = "/editor/temp/";
    private static final String EDITOR_TEMP_PATH = SD_LORRIREN + EDITOR;
    private static final String SECRET = "/secret/";
    private static final String SECRET_DOWNLOAD = "/加密相册下载";
    private static final String SECRET_PATH = SD_LORRIREN + SECRET;
    /**
     * Matches a slash followed by a dot anywhere, that is, any path segment starting with a dot.
     * "/sdcard/.thumbs/a.jpg" matches and "/sdcard/a.jpg" does not.
     */
    private static final java.util.regex.Pattern HIDDEN_PATTERN = java.util.regex.Pattern.compile("/\\.");
    private static final String DCIM_LORRIREN = DCIM + PHOTO;
    public static final String SECRET_DOWNLOAD_PATH = DCIM_LORRIREN + SECRET_DOWNLOAD;
    public static final String SECRET_TMP_DOWNLOAD_PATH = SD_LORRIREN + "/tmpDownload/";
    private static final String DCIM_PHOTO_1080P = DCIM_LORRIREN + "/1080P";
    /**
     * Filled lazily by getExtSDCardPath and returned directly, so callers share this same list
     * instance and can change it.
     */
    private static List<String> sExtSDCardPaths = new ArrayList<>();

    private PathUtils() {

    }

    public static String getDebugPath() {
        // Also reached during LogUtils class initialisation, which builds its log file path from
        // this directory.
        FileUtils.makeSurePath(PathUtils.SD_LORRIREN_DEBUG);
        return PathUtils.SD_LORRIREN_DEBUG;
    }

    public static String getDebugMediaImportPath(){
        FileUtils.makeSurePath(PathUtils.SD_LORRIREN_DEBUG_MEDIA_IMPORT);
        return PathUtils.SD_LORRIREN_DEBUG_MEDIA_IMPORT;
    }

    public static String getDCIMPath() {
        return DCIM;
    }

    public static String getDCIMLorrirenPath() {
        FileUtils.makeSurePath(DCIM_LORRIREN);
        return DCIM_LORRIREN;
    }

    public static String getSecretDownloadPath() {
        FileUtils.makeSurePath(SECRET_DOWNLOAD_PATH);
        return SECRET_DOWNLOAD_PATH;
    }

    /**
     * The directory is ensured first, then FileUtils.makeSureNoMedia is run on it.
     */
    public static String getTmpDownloadPath() {
        FileUtils.makeSurePath(SECRET_TMP_DOWNLOAD_PATH);
        FileUtils.makeSureNoMedia(SECRET_TMP_DOWNLOAD_PATH);
        return SECRET_TMP_DOWNLOAD_PATH;
    }

    private static final String STREAM_GIF_TEMP = DCIM_LORRIREN + "/temp";
    public static String getTempGIFPath() {
        FileUtils.makeSurePath(STREAM_GIF_TEMP);
        FileUtils.makeSureNoMedia(STREAM_GIF_TEMP);
        return STREAM_GIF_TEMP;
    }

    public static String getCameraPath() {
        // Built on demand and, unlike most getters here, never passed to makeSurePath.
        return DCIM + File.separator + "Camera";
    }

    public static boolean isInDCIMLorriren(String filePath) {
        if(TextUtils.isEmpty(filePath)) {
            return false;
        }
        // Plain string prefix test with no trailing separator, so "<DCIM>/LorrirenOld/a.jpg" also
        // returns true.
        return  filePath.startsWith(DCIM_LORRIREN);
    }

    public static String getDownloadPath() {
        // Same directory as getDCIMLorrirenPath, ensured again on each call.
        return getDCIMLorrirenPath();
    }

    public static String getDCIMPhoto1080pPath() {
        FileUtils.makeSurePath(DCIM_PHOTO_1080P);
        return DCIM_PHOTO_1080P;
    }

    public static String getRecyclerPath(Context context) {
        String recyclerPath;
        // Writable external storage selects the shared folder. Otherwise the files directory of
        // the given context is used, so the context is only read on that branch.
        if (FileUtils.isSdCardWriteable()) {
            recyclerPath = RECYCLER_PATH;
        } else {
            recyclerPath = getInternalRecyclerPath(context);
        }
        FileUtils.makeSurePath(recyclerPath);
        return recyclerPath;
    }

    public static String getExternalRecyclerPath() {
        return RECYCLER_PATH;
    }

    public static String getEditorTempPath(Context context) {
        String editorTempPath;
        if (FileUtils.isSdCardWriteable()) {
            editorTempPath = EDITOR_TEMP_PATH;
        } else {
            editorTempPath = getInternalEditorTempPath(context);
        }
        FileUtils.makeSurePath(editorTempPath);
        return editorTempPath;
    }

    public static String getNewSecretPath(Context context) {
        String secretPath;
        if (FileUtils.isSdCardWriteable()) {
            // The external case uses the public DCIM download folder, while the internal fallback
            // appends the same folder name to the files directory.
            secretPath = SECRET_DOWNLOAD_PATH;
        } else {
            secretPath = getInternalSecretPath(context);
        }
        FileUtils.makeSurePath(secretPath);
        return secretPath;
    }

    public static String getSecretPath(Context context) {
        // Always inside the internal files directory regardless of storage state, and not ensured.
        return getFilesPath(context) + SECRET;
    }

    private static String getFilesPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    private static String getInternalRecyclerPath(Context context) {
        return getFilesPath(context) + RECYCLER;
    }

    private static String getInternalSecretPath(Context context) {
        return getFilesPath(context) + SECRET_DOWNLOAD;
    }

    private static String getInternalEditorTempPath(Context context) {
        return getFilesPath(context) + EDITOR;
    }

    public static String getDirPath(String path) {
        if (path == null) {
            return "";
        }
        File file = new File(path);
        // File.getParent returns null when the path has no separator, so "a.jpg" gives null while
        // "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM".
        return file.getParent();
    }

    public static boolean isHidden(String path) {
        return HIDDEN_PATTERN.matcher(path).find();
    }

    @NonNull
    public static List<String> getExtSDCardPath(Context context) {
        // A non-empty list is treated as already resolved. An empty one, including after a failed
        // or fruitless scan, triggers a fresh scan on every call.
        if (sExtSDCardPaths.size() > 0) {
            return sExtSDCardPaths;
        }

        StorageManager storageManager =
                (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumeList and the StorageVolume getters are looked up by reflection. Any lookup
            // or invocation failure lands in the catch below and keeps whatever paths were added
            // before it.
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(storageManager);
            int length = Array.getLength(result);

            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                // Only volumes that report themselves removable and have a non-empty path are
                // kept.
                if (removable && !TextUtils.isEmpty(path)) {
                    sExtSDCardPaths.add(path);
                }
            }
        } catch (Exception ignore) {

        }

        return sExtSDCardPaths;
    }

    public static boolean isInExtSDCard(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        List<String> extSDCardPaths = PathUtils.getExtSDCardPath(context);
        for (int i = 0; i < extSDCardPaths.size(); i++) {
            // This is a substring test rather than a prefix test, so a volume root such as
            // "/storage/ABCD-1234" matches that text anywhere in the path.
            if (path.contains(extSDCardPaths.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs the same check against a caller-supplied list, avoiding the Context and the volume
     * scan. An empty path returns false before the list is read.
     */
    public static boolean isInExtSDCard(List<String> extSDCardPaths, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        for (int i = 0; i < extSDCardPaths.size(); i++) {
            if (path.contains(extSDCardPaths.get(i))) {
                return true;
            }
        }

        return false;
    }
}

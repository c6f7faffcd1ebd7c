package com.ss.android.evvidex.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.CookieManager;

import androidx.core.app.NotificationManagerCompat;

import com.bytedance.bdtracker.UploadTaskManager;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.db.VideoDbManager;
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefConfig;
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * App-wide state: the account, the stored app version, notifications, foreground state.
 */
public class AppUtil {

    /** Logs out: the whole account file is cleared. */
    public static void clearAllAccount() {
        AccountManager.INSTANCE.clear();
    }

    /** Drops the current user's unsent photo and video posts (the draft box). */
    public static void clearCreateBloagData() {
        FileUtil.deleteFolderFile(UploadTaskManager.Companion.getCacheRoot(), false);
        VideoDbManager.INSTANCE.deleteCache();
    }

    public static void setTagShareData(String url, String imageUrl) {
        SharedPrefHelper.getInstance().getEditor()
                .putString(SharedPrefConfig.KEY_SHARE_TAG_URL, url)
                .putString(SharedPrefConfig.KEY_SHARE_TAG_IMAGE_URL, imageUrl)
                .apply();
    }

    public static int getAppVersionCode() {
        return SharedPrefHelper.getInstance().getInt(SharedPrefConfig.KEY_APP_VERSION, 0);
    }

    public static void setAppVersionCode(int versionCode) {
        SharedPrefHelper.getInstance().getEditor().putInt(SharedPrefConfig.KEY_APP_VERSION, versionCode).apply();
    }

    public static void setLoginOperateState(boolean state) {
        SharedPrefHelper.getInstance().getEditor()
                .putBoolean(SharedPrefConfig.KEY_EVENT_IS_LOGIN_SUCCESS_OPERATE, state).apply();
    }

    public static boolean getAppNotificationsEnabled() {
        return NotificationManagerCompat.from(EvviDexApplication.instance()).areNotificationsEnabled();
    }

    public static void openAppNotificationSetting(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }

    public static void removeCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    public static String convertUriToPath(Uri uri) {
        return FileUtil.queryUriFilePath(EvviDexApplication.instance(), uri);
    }

    public static Uri convertPathToUri(String path) {
        if (path == null) {
            return null;
        }
        ContentResolver resolver = EvviDexApplication.instance().getContentResolver();
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
        } catch (RuntimeException e) {
            LogcatUtils.logException(e);
        }
        return Uri.fromFile(new File(path));
    }

    public static boolean isAppOnForeground() {
        Context context = EvviDexApplication.instance();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** The text of a file in assets, or "" when it can't be read. */
    public static String getAssetsJS(String fileName) {
        try (InputStream in = EvviDexApplication.instance().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogcatUtils.logException(e);
            return "";
        }
    }
}

/*
 * Both tests start SettingActivity, wait for its loading view to hide, click clear cache, and poll
 * with LoopbackApi.await because the clearing finishes off the main thread. The first test puts a
 * 64 KB file in the upload folder. It expects the success toast and the file's removal, then
 * clicks again and expects the nothing-to-clear toast. The second test sets the manufacturer to
 * HUAWEI and backs the "media" authority with an in-memory SQLite table of three image paths. It
 * checks that only the row under the cleared large-image folder is deleted.
 */
package com.ss.android.evvidex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;

import com.bytedance.bdtracker.AppUtils;
import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.setting.controller.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: the settings page's "clear cache" clears Glide's caches (memory on the main thread, disk on
 * the io thread) and the upload folder, and says "缓存已清除"; with nothing to clear it only says so.
 * On a Huawei phone it then deletes the media store rows of the images in the cleared folders.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {

    @Test
    public void clearCacheEmptiesTheCachesAndSaysSo() throws Exception {
        File cached = new File(AppUtils.getUploadDirPath(), "upload.0");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // A non-empty file gives the first click something to clear.
            out.write(new byte[64 * 1024]);
        }
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class,
                SettingActivity.createIntent("page_mine")).setup().get();
        String cleared = page.getString(R.string.set_clearcache_success);
        View loading = page.findViewById(R.id.set_clearcache_loading);
        // Waits until the page hides its loading view, so the click below runs only after the
        // page's start-up work has ended.
        LoopbackApi.await(() -> loading.getVisibility() == View.GONE);

        page.findViewById(R.id.set_clear_cache).performClick();
        LoopbackApi.await(() -> cleared.equals(ShadowToast.getTextOfLatestToast()));
        // The toast and the file's removal are awaited separately, since the disk work can end
        // after the toast is shown.
        LoopbackApi.await(() -> !cached.exists());

        page.findViewById(R.id.set_clear_cache).performClick();
        // This is checked right after the click with no wait, so the nothing-to-clear toast is
        // shown on the main thread itself.
        assertEquals(page.getString(R.string.set_clear_undo), ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
    }

    @Test
    public void clearCacheOnAHuaweiPhoneDeletesTheMediaRowsOfTheClearedFoldersOnly() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        File large = new File(AppUtils.getLargeImageCachePath());
        large.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(large, "a.jpg"))) {
            out.write(new byte[64 * 1024]);
        }
        // Passing null gives an in-memory database that lives only as long as this test.
        SQLiteDatabase media = SQLiteDatabase.create(null);
        media.execSQL("create table images (_data text)");
        // The two sibling names differ from the cleared folder only by a trailing s or a hyphen. A
        // selection that matched too widely, such as a LIKE pattern where '_' matches any
        // character, would also delete their rows.
        for (String folder : new String[]{"large_image", "large_images", "large-image"}) {
            media.execSQL("insert into images values (?)", new Object[]{large.getParent() + "/" + folder + "/a.jpg"});
        }
        // Registering under the "media" authority makes content resolver calls on media-store URIs
        // reach this provider. Only delete acts; the other methods return empty values.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return null;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                // The page's selection and arguments are passed unchanged to the table, and the
                // deleted row count is returned.
                return media.delete("images", selection, args);
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class,
                SettingActivity.createIntent("page_mine")).setup().get();
        View loading = page.findViewById(R.id.set_clearcache_loading);
        LoopbackApi.await(() -> loading.getVisibility() == View.GONE);

        page.findViewById(R.id.set_clear_cache).performClick();
        // Polls until at least one of the three rows is gone, since the deletion runs after the
        // asynchronous clear.
        LoopbackApi.await(() -> DatabaseUtils.queryNumEntries(media, "images") < 3);
        // group_concat joins the remaining paths with spaces, so both sibling rows must survive.
        assertEquals(large.getParent() + "/large_images/a.jpg " + large.getParent() + "/large-image/a.jpg",
                DatabaseUtils.stringForQuery(media, "select group_concat(_data, ' ') from images", null));
    }
}

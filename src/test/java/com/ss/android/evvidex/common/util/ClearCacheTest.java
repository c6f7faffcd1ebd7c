package com.ss.android.evvidex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
import org.robolectric.shadows.ShadowToast;

/**
 * Job: the settings page's "clear cache" clears Glide's caches (memory on the main thread, disk on
 * the io thread) and the upload folder, and says "缓存已清除"; with nothing to clear it only says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {

    @Test
    public void clearCacheEmptiesTheCachesAndSaysSo() throws Exception {
        File cached = new File(AppUtils.getUploadDirPath(), "upload.0");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[64 * 1024]);
        }
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class,
                SettingActivity.createIntent("page_mine")).setup().get();
        String cleared = page.getString(R.string.set_clearcache_success);
        View loading = page.findViewById(R.id.set_clearcache_loading);
        LoopbackApi.await(() -> loading.getVisibility() == View.GONE);

        page.findViewById(R.id.set_clear_cache).performClick();
        LoopbackApi.await(() -> cleared.equals(ShadowToast.getTextOfLatestToast()));
        LoopbackApi.await(() -> !cached.exists());

        page.findViewById(R.id.set_clear_cache).performClick();
        assertEquals(page.getString(R.string.set_clear_undo), ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
    }
}

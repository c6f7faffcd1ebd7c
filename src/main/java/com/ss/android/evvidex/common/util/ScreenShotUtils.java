package com.ss.android.evvidex.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.bytedance.bdtracker.ShareImagePreparedEvent;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.common.util.glide.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Draws views into one picture, top to bottom, and keeps it in the cache folder under a name.
 * When it is written, ShareImagePreparedEvent tells a share that waits for it.
 */
public class ScreenShotUtils {

    public static final String USER_SCREEN_SHOT_PATH = "user_page_screen_shot.png";
    private static final String DIR_NAME = "screen_shot";

    public static volatile boolean sIsGenerating;

    public static String getPathByName(String name) {
        File dir = StorageUtils.getIndividualCacheDirectory(EvviDexApplication.instance(), DIR_NAME);
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * Views are drawn on the calling (main) thread in map order; the picture is written on a worker
     * thread. The values name each view's part, the name the whole picture.
     */
    public static void getUserScreenShot(Map<View, String> views, final String name) {
        int width = 0;
        int height = 0;
        final List<Bitmap> parts = new ArrayList<>();
        for (View view : views.keySet()) {
            if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
                continue;
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            parts.add(bitmap);
            width = Math.max(width, bitmap.getWidth());
            height += bitmap.getHeight();
        }
        if (parts.isEmpty()) {
            return;
        }
        sIsGenerating = true;
        final int totalWidth = width;
        final int totalHeight = height;
        new Thread(() -> {
            try {
                Bitmap result = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.drawColor(Color.WHITE);
                int top = 0;
                for (Bitmap part : parts) {
                    canvas.drawBitmap(part, 0, top, null);
                    top += part.getHeight();
                    part.recycle();
                }
                try (FileOutputStream out = new FileOutputStream(getPathByName(name))) {
                    result.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                result.recycle();
            } catch (IOException | RuntimeException e) {
                LogcatUtils.logException(e);
            } finally {
                sIsGenerating = false;
                // A share that waited for the picture goes on now.
                EventBus.getDefault().post(new ShareImagePreparedEvent());
            }
        }).start();
    }
}

/*
 * Picks the splash image lazily and keeps the choice until clear(). get() loads it under the class
 * lock, and load() queries the welcome image table for downloaded rows whose showing window
 * contains the current time, taking the first row that has a URL. No match, or a runtime failure
 * of the query, falls back to the default choice with a null path and a null entity.
 */
package com.bytedance.bdtracker;

import android.text.TextUtils;

import com.ss.android.evvidex.common.db.GreenDaoDBManager;
import com.ss.android.evvidex.common.db.WelcomeImagesDbManager;
import com.ss.android.evvidex.common.entity.WelcomeImgListEntity;
import com.ss.android.evvidex.common.entity.WelcomeImgListEntityDao;
import com.ss.android.evvidex.common.util.LogcatUtils;

import java.io.File;
import java.util.List;

/**
 * The splash image to show now: a downloaded welcome image whose showing is on, or the default
 * image (isDefault). The choice is kept until clear().
 */
public class SplashImageCache {
    public final boolean isDefault;
    public final String filePath;
    public final WelcomeImgListEntity welcomeImg;

    private static SplashImageCache cached;

    private SplashImageCache(boolean isDefault, String filePath, WelcomeImgListEntity welcomeImg) {
        this.isDefault = isDefault;
        this.filePath = filePath;
        this.welcomeImg = welcomeImg;
    }

    public static synchronized SplashImageCache get() {
        if (cached == null) {
            cached = load();
        }
        return cached;
    }

    public static synchronized void clear() {
        cached = null;
    }

    private static SplashImageCache load() {
        // The window is compared in seconds, with StartTime inclusive and EndTime exclusive; a row
        // whose EndTime equals the current second is already out.
        long now = System.currentTimeMillis() / 1000;
        try {
            List<WelcomeImgListEntity> images = GreenDaoDBManager.getInstance().getSession().getWelcomeImgListEntityDao()
                    .queryBuilder()
                    .where(WelcomeImgListEntityDao.Properties.Status.eq(WelcomeImgListEntity.STATUS_DOWNLOADED),
                            WelcomeImgListEntityDao.Properties.StartTime.le(now),
                            WelcomeImgListEntityDao.Properties.EndTime.gt(now))
                    .list();
            for (WelcomeImgListEntity image : images) {
                // Rows without a URL are skipped, since the file path is built from the URL.
                if (TextUtils.isEmpty(image.image_url)) continue;
                // The downloader names the file after the hash of the image URL.
                String path = WelcomeImageDownloader.buildCachePath(
                        new File(WelcomeImagesDbManager.Companion.getWELCOME_IMAGE_DOWNLOAD_PATH()),
                        String.valueOf(image.image_url.hashCode()));
                // Only the first usable row counts, and its path is returned without checking that
                // the file exists.
                return new SplashImageCache(false, path, image);
            }
        } catch (RuntimeException e) {
            LogcatUtils.e("SplashImageCache " + e);
        }
        return new SplashImageCache(true, null, null);
    }
}

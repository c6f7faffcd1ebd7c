/*
 * Downloads one image into a cache directory and, only on success, marks its key in the welcome
 * image database with status 1. The constructor stores the directory, key and URL, and
 * downloadAndMarkImage does the work. The request uses OkHttp's blocking execute, so the call must
 * run off the Android main thread, where network access is not allowed.
 */
package com.bytedance.bdtracker;

import com.bytedance.common.utility.Logger;
import com.ss.android.evvidex.common.db.WelcomeImagesDbManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import platform.http.HttpClient;


public class WelcomeImageDownloader {

    private String cacheDir;
    private String imageKey;
    private String imageUrl;
    private WelcomeImagesDbManager welcomeImagesDbManager = WelcomeImagesDbManager.instance();

    public WelcomeImageDownloader(String cacheDir, String key, String url, int coordinate) {
        this.cacheDir = cacheDir;
        imageKey = key;
        imageUrl = url;
    }

    /**
     * The status is written only after the whole body has been copied without an exception. On
     * failure the database is left untouched.
     */
    public void downloadAndMarkImage() {
        boolean success = downloadToFile(cacheDir, imageUrl);
        if (success) {
            welcomeImagesDbManager.updateWelcomeImagesStatus(imageKey, 1);
        }
    }

    private boolean downloadToFile(String cacheDir, String url) {
        // The file name is the decimal String.hashCode of the URL, so the same URL always maps to
        // the same file. A negative hash gives a name that starts with a minus sign.
        String fileName = String.valueOf(url.hashCode());
        String welcomeImageCachePath = buildCachePath(new File(cacheDir), fileName);

        File targetFile = new File(welcomeImageCachePath);
        File targetDir = targetFile.getParentFile();
        // The cache directory may not exist on first use, so mkdirs creates it along with any
        // missing parents.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        boolean isDownloadSuccess = true;
        OkHttpClient client = HttpClient.instance().getLongTimeOkHttpClient();
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Response response = client.newCall(request).execute();
            // A non-2xx response is turned into an IOException so it takes the same failure path
            // as network errors.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("request image with response code: " + response.code() + " " + url);
            }

            FileOutputStream outputStream = new FileOutputStream(targetFile);
            InputStream inputStream = response.body().byteStream();
            try {
                byte[] buffer = new byte[1024];
                int read = inputStream.read(buffer);
                // read returns -1 at end of stream, which ends the loop. Each chunk of up to 1024
                // bytes is written exactly as read.
                while (read > 0) {
                    outputStream.write(buffer, 0, read);
                    read = inputStream.read(buffer);
                }
            } finally {
                // Closing in finally releases the file even when a read or write throws.
                outputStream.close();
            }
        } catch (Exception e) {
            // Any exception counts as failure and is logged with the URL, whether it is an HTTP
            // error, an I/O error or a bad URL rejected by the request builder.
            isDownloadSuccess = false;
            Logger.e("download " + url + " error:" + e.toString());
        }

        return isDownloadSuccess;
    }

    /**
     * Joins the absolute directory path and the name with the platform separator, with no further
     * normalization.
     */
    public static String buildCachePath(File cacheDir, String url) {
        return cacheDir.getAbsolutePath() + File.separator + url;
    }

}

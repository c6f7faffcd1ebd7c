/*
 * Sends the gecko client's requests through two OkHttp clients: mApiClient for JSON posts and
 * plain GETs, mDownloadClient for package files. Both throw IOException on a non-2xx status, so
 * callers handle one failure type. The setters replace a client or the host, and calls made
 * afterwards use the new one.
 */
package com.bytedance.ies.geckoclient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The gecko server's HTTP API. The host is given with its scheme and ends with "/".
 */
class Api {
    /**
     * Media type of each post body, with UTF-8 named so the server decodes the JSON text
     * correctly.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String mHost = "https://gecko.app-service.example/";
    private OkHttpClient mApiClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    /**
     * Kept apart from mApiClient and given a 60 s read timeout because package bodies take longer
     * to arrive than API replies; setApiTimeout leaves it untouched.
     */
    private OkHttpClient mDownloadClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

    String getHost() {
        return mHost;
    }

    void setApiHost(String host) {
        // The slash is added here so that mHost + path in post() always forms a full URL, e.g.
        // host "a.b" becomes "a.b/" and "a.b/gecko/server/device/register".
        this.mHost = host.endsWith("/") ? host : host + "/";
    }

    void setApiTimeout(long timeout, TimeUnit unit) {
        // newBuilder copies the other settings into a new client, which replaces the field; calls
        // already running keep the old client.
        mApiClient = mApiClient.newBuilder().connectTimeout(timeout, unit).readTimeout(timeout, unit).build();
    }

    void setDownloadTimeout(long timeout, TimeUnit unit) {
        mDownloadClient = mDownloadClient.newBuilder().connectTimeout(timeout, unit).readTimeout(timeout, unit).build();
    }

    /**
     * The returned Response is open and the caller must close it; unlike download() and post(), it
     * is not checked for status.
     */
    Response get(String url) throws IOException {
        return mApiClient.newCall(new Request.Builder().url(url).get().build()).execute();
    }

    /** The file at the URL; a status other than 2xx is an error. */
    byte[] download(String url) throws IOException {
        // try-with-resources closes the response on both the success path and the throw.
        try (Response response = mDownloadClient.newCall(new Request.Builder().url(url).get().build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("download " + url + " failed: " + response.code());
            }
            // The whole body is read into memory as one array.
            return response.body().bytes();
        }
    }

    void statistics(int statsType, String deviceId, int packageId) throws IOException {
        post("gecko/server/package/statistics", new String[]{"type", String.valueOf(statsType),
                "device_id", deviceId, "package_id", String.valueOf(packageId)});
    }

    void registerDevice(String deviceId) throws IOException {
        post("gecko/server/device/register", new String[]{"device_id", deviceId,
                "access_key", GeckoClient.getAccessKey(), "app_version", GeckoClient.getAppVersion(), "os", "android"});
    }

    /**
     * fields holds keys and values in turn: {"type","1","device_id","d"} becomes
     * {"type":"1","device_id":"d"}. A JSONException is rethrown as IOException so callers need
     * only one catch.
     */
    private void post(String path, String[] fields) throws IOException {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < fields.length; i += 2) {
                body.put(fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        Request request = new Request.Builder().url(mHost + path)
                .post(RequestBody.create(JSON, body.toString())).build();
        // The reply body is ignored; only the status decides success, and the try closes the
        // response.
        try (Response response = mApiClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(path + " failed: " + response.code());
            }
        }
    }
}

/*
 * Sends the monitor's HTTP requests over HttpURLConnection. Both kinds of request go through open,
 * which sets the timeouts and any extra headers. Both end in read, which turns any status other
 * than 200 into an HttpResponseException, returns the body bytes and disconnects. Before writing
 * the body, excutePost can gzip it and add a tag header.
 */
package com.bytedance.framwork.core.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.framwork.core.monitor.internal.HttpResponseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * HTTP for the monitor: settings are fetched with GET and logs are posted, gzipped or plain.
 */
public class MonitorNetUtil {
    /**
     * The same value is used for the connect and the read timeout, so one request can wait up to
     * 15 s for each.
     */
    private static final int TIMEOUT_MS = 15000;

    public enum CompressType {
        NONE, GZIP
    }

    public static boolean isNetworkAvailable(Context context) {
        // A missing ConnectivityManager, or any exception while asking for the network state,
        // counts as no network.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** The network access type, e.g. "wifi" or "4g". */
    public static String getNetWorkType(Context context) {
        return NetworkUtils.getNetworkAccessType(context);
    }

    public static byte[] getRequest(String url, Map<String, String> headers, boolean encrypt) throws IOException {
        HttpURLConnection conn = open(url, headers);
        conn.setRequestMethod("GET");
        return read(conn);
    }

    public static byte[] excutePost(long id, String url, byte[] data, CompressType compressType, String tags,
                                    boolean encrypt) throws IOException {
        HttpURLConnection conn = open(url, null);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        byte[] body = data;
        if (compressType == CompressType.GZIP) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The stream is closed before toByteArray because the gzip trailer is written only on
            // finish or close; reading bos earlier would give a truncated body.
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(data);
            }
            body = bos.toByteArray();
            conn.setRequestProperty("Content-Encoding", "gzip");
        }
        // The header is sent only for a non-null, non-empty tags string.
        if (tags != null && !tags.isEmpty()) {
            conn.setRequestProperty("log-tags", tags);
        }
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body);
        } catch (IOException e) {
            conn.disconnect();
            throw e;
        }
        return read(conn);
    }

    private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        return conn;
    }

    private static byte[] read(HttpURLConnection conn) throws IOException {
        try {
            int code = conn.getResponseCode();
            // Only 200 counts as success. Other 2xx codes such as 204 also throw, and the
            // exception carries the status code.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpResponseException(code, conn.getResponseMessage());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                // in.read returns -1 at the end of the stream, which stops the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return out.toByteArray();
        } finally {
            // This runs on success and on every exception, so each connection passed to read is
            // disconnected.
            conn.disconnect();
        }
    }
}

// Stand-in for the TTUploader video upload SDK (com.ss.ttuploader), not served: uploads the file with one HTTP POST
// to the upload domain and reports the video info that the server returns.
package com.ss.ttuploader;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the file at the path name to https://DOMAIN/upload (DOMAIN/upload when the domain names its scheme) with the
 * authorization and user key, reporting progress (state 1, percent), then completion (state 0) with the server's
 * {"vid", "cover_url", "media_info"} or failure (state 2).
 */
public class TTVideoUploader {
    public static final int STATE_COMPLETE = 0;
    public static final int STATE_PROGRESS = 1;
    public static final int STATE_FAIL = 2;

    private String domain;
    private String pathName;
    private String authorization;
    private String userKey;
    private final Map<Object, Object> traceConfig = new HashMap<>();
    private TTVideoUploaderListener listener;

    public void setVideoUploadDomain(String domain) {
        this.domain = domain;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setTraceIDConfig(Map<Object, Object> config) {
        traceConfig.clear();
        if (config != null) traceConfig.putAll(config);
    }

    public void setListener(TTVideoUploaderListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(this::upload, "tt-video-uploader").start();
    }

    private void upload() {
        HttpURLConnection conn = null;
        try {
            File file = new File(pathName);
            conn = (HttpURLConnection) new URL((domain.contains("://") ? domain : "https://" + domain) + "/upload").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(file.length());
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            if (authorization != null) conn.setRequestProperty("Authorization", authorization);
            if (userKey != null) conn.setRequestProperty("X-User-Key", userKey);
            long sent = 0;
            int lastPercent = 0;
            byte[] buf = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    sent += n;
                    int percent = file.length() == 0 ? 100 : (int) (sent * 100 / file.length());
                    if (percent > lastPercent && percent < 100) {
                        lastPercent = percent;
                        notify(STATE_PROGRESS, percent, null);
                    }
                }
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new java.io.IOException("upload status " + code);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                int n;
                while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            TTVideoInfo info = new TTVideoInfo();
            info.mVideoId = json.optString("vid", null);
            info.mCoverUrl = json.optString("cover_url", null);
            info.mVideoMediaInfo = json.optString("media_info", null);
            notify(STATE_COMPLETE, 100, info);
        } catch (Exception e) {
            try {
                UploadEventManager.instance.addEvent(new JSONObject().put("error", e.toString())
                        .put("trace", String.valueOf(traceConfig)));
            } catch (Exception ignored) {
            }
            if (listener != null) listener.onLog(STATE_FAIL, -1, e.toString());
            notify(STATE_FAIL, 0, null);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private void notify(int state, long parameter, TTVideoInfo info) {
        if (listener != null) listener.onNotify(state, parameter, info);
    }
}

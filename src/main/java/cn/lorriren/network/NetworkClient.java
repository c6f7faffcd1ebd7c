/*
 * An abstract HTTP client with a process-wide default instance. Subclasses supply three raw
 * methods that return the response body as a string: GET, form POST, and byte-body POST. The typed
 * overloads build the headers and ReqContext, call the raw method, and turn the JSON body into a
 * model through GsonAdapter. The default starts as DummyNetworkClient and is replaced through
 * setDefault.
 */
package cn.lorriren.network;

import android.text.TextUtils;

import cn.lorriren.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public abstract class NetworkClient {
    private static final String TAG = "EP_NetworkClient";
    /**
     * Per-request options passed to the raw methods; in this class only addCommonParams is set, by
     * the typed POST overloads.
     */
    public static class ReqContext {
        public Map<String, String> responseHeaders;
        public boolean addCommonParams;
        public boolean fetchResponseHeaders;
    }
    private static NetworkClient sDefault;
    static {
        sDefault = new DummyNetworkClient();
    }
    public static void setDefault(NetworkClient networkClient) {
        // Null is ignored, so getDefault never returns null; passing the current instance again
        // changes nothing.
        if (null == networkClient || networkClient == sDefault) {
            return;
        }
        sDefault = networkClient;
    }

    public static NetworkClient getDefault() {
        return sDefault;
    }

    /**
     * Gzips the whole array in memory, starting from an 8192-byte buffer. The stream is closed
     * before toByteArray so the gzip trailer is written into the output. The close in finally
     * covers a write that throws; closing an already closed gzip stream has no further effect.
     */
    public static byte[] compressWithgzip(byte[] content) throws Exception {
        ByteArrayOutputStream outstr = null;
        GZIPOutputStream gzipOutStream = null;
        try {
            outstr = new ByteArrayOutputStream(8192);
            gzipOutStream = new GZIPOutputStream(outstr);
            gzipOutStream.write(content);
            gzipOutStream.close();
            return outstr.toByteArray();
        } finally {
            if (gzipOutStream != null) {
                gzipOutStream.close();
            }
        }
    }

    public abstract String get(String uri, Map<String, String> headers, ReqContext reqContext) throws CommonHttpException;

    /**
     * Typed GET: the caller's ReqContext is passed through unchanged, and the body is parsed as
     * classOfT.
     */
    public final <T> T get(String uri, Map<String, String> headers, ReqContext reqContext, Class<T> classOfT) throws CommonHttpException {
        String res = get(uri, headers, reqContext);
        return json2Model(res, classOfT);
    }

    public abstract String post(String uri, Map<String, String> headers, Map<String, String> formParmas, ReqContext reqContext) throws CommonHttpException;

    /**
     * Form POST always sets addCommonParams to true in a fresh ReqContext.
     */
    public <T> T post(String uri, Map<String, String> headers, Map<String, String> formParams, Class<T> classOfT) throws CommonHttpException {
        ReqContext reqContext = new ReqContext();
        reqContext.addCommonParams = true;
        String res = post(uri, headers, formParams, reqContext);
        return json2Model(res, classOfT);
    }

    abstract public String post(String uri, byte[] gzipBody, Map<String, String> headers, ReqContext reqContext) throws CommonHttpException;

    /**
     * @param isGzip:        是否使用gzip
     * @param contentType:   POST请求的ContentType
     * @param addCommomQuery 是否添加Commom请求参数
     */
    public <T> T post(String uri, byte[] source, boolean isGzip, String contentType, boolean addCommomQuery, Class<T> classOfT) throws CommonHttpException {
        // A compression failure becomes CommonHttpException code 0. Content-Encoding is set only
        // for gzip, and Content-Type only when the argument is non-empty.
        Map<String, String> headers = new HashMap<>();
        if (isGzip) {
            try {
                source = compressWithgzip(source);
                headers.put("Content-Encoding", "gzip");
            } catch (Exception e) {
                throw new CommonHttpException(0, e.getMessage());
            }
        }
        if (!TextUtils.isEmpty(contentType)) {
            headers.put("Content-Type", contentType);
        }
        ReqContext reqContext = new ReqContext();
        reqContext.addCommonParams = addCommomQuery;
        String res = post(uri, source, headers, reqContext);
        return json2Model(res, classOfT);
    }

    /**
     * The raw body is logged before parsing, so it still appears in the log when parsing fails.
     */
    private <T> T json2Model(String res, Class<T> classOfT) {
        LogUtils.d(TAG, res);
        return GsonAdapter.fromJson(res, classOfT);
    }
}

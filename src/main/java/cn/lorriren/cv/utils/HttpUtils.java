/*
 * Downloads a model file over HTTPS to a local path and reports whether the saved bytes match the
 * digest carried in the URL. downloadModelFile opens a GET connection through getConnection and
 * streams the body into the target file, inflating it when it is gzip-encoded. It closes every
 * stream and only then calls checkMD5, which compares the file's MD5 with the URL's last path
 * segment. Failures are logged or printed rather than thrown, so the boolean result is the only
 * signal to callers.
 */
package cn.lorriren.cv.utils;

import cn.lorriren.utils.DigestUtils;
import cn.lorriren.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpUtils {
    /**
     * Each model URL ends in a segment that downloadModelFile treats as the expected MD5 of the
     * file, so a changed file on the server needs a changed segment here too.
     */
    public static final String URL_FACE_MODEL = "https://sf1.models.example/obj/statics/faceModel/92d4f9a5970a288b1d5ca43a980f0b04";
    public static final String URL_FACE_ATTR_MODEL = "https://sf1.models.example/obj/statics/faceModel/73245e6212bd755537985f179164582c";
    public static final String URL_BIG_BROTHER_MODEL = "https://sf1.models.example/obj/statics/faceModel/6749902053eab270fa2ad0bdda112dbe";
    public static final String URL_FACE_VERIFY_MODEL = "https://lf1.models.example/obj/statics/faceModel/deecbcaedee4f390fb25d3df1a78f153";
    public static final String URL_PORN_CLASSIFIER_MODEL = "https://sf1.models.example/obj/statics/faceModel/9bf90775194f0b9ab1a60a36249aa14e";
    public static final String URL_C1_MODEL = "https://sf1.models.example/obj/statics/faceModel/3e3e2c405786058da44af3ae61b879a8";
    public static final String URL_AFTER_EFFECT_MODEL = "https://sf1.models.example/obj/statics/faceModel/377f7d2e1b7b816000217d957a200c6b";
    private static final String BASE_LF_URL = "https://lf1.models.example/obj/statics/faceModel/";
    private static final String BASE_SF_URL = "https://sf1.models.example/obj/statics/faceModel/";
    private static final String TAG = "HttpUtils";
    final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * The private constructor keeps callers from instantiating this static-only class.
     */
    private HttpUtils() {

    }

    public static boolean downloadModelFile(String url, String path) {
        // The text after the last slash is the expected digest; for a URL with no slash,
        // lastIndexOf gives -1 and -1 + 1 = 0, so the whole URL becomes the compared name.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        HttpURLConnection httpURLConnection = null;
        InputStream in = null;
        FileOutputStream fos = null;
        BufferedOutputStream output = null;
        try {
            HttpsURLConnection conn = getConnection(url);
            httpURLConnection = conn;
            // On a non-200 reply nothing is written, yet control still reaches checkMD5, so a file
            // already at path whose digest matches still yields true.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.e(TAG, httpURLConnection.getResponseCode() + " " + httpURLConnection.getResponseMessage());
            } else {
                // The request advertises gzip, so a gzip-encoded body is inflated here, and the
                // digest is then taken over the decompressed bytes.
                if ("gzip".equals(conn.getContentEncoding())) {
                    in = new BufferedInputStream(new GZIPInputStream(conn.getInputStream()));
                } else {
                    in = new BufferedInputStream(conn.getInputStream());
                }
                LogUtils.i(TAG, path);
                File file = new File(path);
                // Any earlier file at path is deleted before writing, so only this download's
                // bytes end up in it.
                if (file.exists()) {
                    file.delete();
                }
                // 如果父目录不存在 则创建父目录
                File parent = new File(file.getParentFile().getAbsolutePath());
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();
                fos = new FileOutputStream(file);
                output = new BufferedOutputStream(fos);
                byte[] data = new byte[1024];
                int size;
                // Each read returns up to 1024 bytes and only size bytes are written, so a short
                // final chunk is not padded.
                while ((size = in.read(data)) != -1) {
                    output.write(data, 0, size);
                }
            }
        } catch (Exception e) {
            // Any failure, including a ClassCastException for a non-HTTPS URL, is printed and
            // swallowed; the digest check below still decides the result.
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            try {
                // Closing output flushes its buffer into fos and closes fos, and this must happen
                // before checkMD5 reads the file.
                if (output != null) {
                    output.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return checkMD5(fileName, path);
    }


    /**
     * String.equals makes the comparison exact and case-sensitive, and a null digest gives false.
     */
    private static boolean checkMD5(String fileName, String path) {
        String md5 = DigestUtils.getFileMd5(path);
        LogUtils.d(TAG, "real md5: " + md5);
        LogUtils.d(TAG, "url md5: " + fileName);

        return fileName.equals(md5);
    }

    public static HttpsURLConnection getConnection(String urlString) throws Exception {
        URL url = new URL(urlString);
        // Only https URLs pass this cast; for an http URL, openConnection returns a plain
        // HttpURLConnection and the cast throws.
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Upgrade-Insecure-Requests", "1");
        conn.setRequestProperty("Content-Type", "application/octet-stream, text/plain; charset=utf-8");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Accept-Encoding", "gzip");
        conn.setRequestProperty("Accept", "application/octet-stream, text/plain; charset=utf-8");
        // The connection is opened before it is returned, so callers can read the response code
        // and the body stream straight away.
        conn.connect();
        return conn;
    }

}

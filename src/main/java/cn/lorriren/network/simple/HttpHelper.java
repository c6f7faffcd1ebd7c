/*
 * Performs a blocking HTTP GET or POST for a SimpleHttpApiBean, reads the whole body as text, and
 * parses it with GsonAdapter into the bean's classOfModel. request checks connectivity and calls
 * connect, which opens a connection through buildPostConnection or buildGetConnection. request
 * then maps failures: a non-200 status becomes a ServerError, ServerInternalError or ClientError,
 * while parse errors and other failures are logged and yield null. The class keeps no state, and
 * every call opens its own connection.
 */
package cn.lorriren.network.simple;

import android.content.Context;

import cn.lorriren.network.CommonHttpException;
import cn.lorriren.network.GsonAdapter;
import cn.lorriren.network.api.ApiBean;
import cn.lorriren.network.api.SimpleHttpApiBean;
import cn.lorriren.network.exception.ServerError;
import cn.lorriren.network.exception.ServerInternalError;
import cn.lorriren.utils.CtxUtil;
import cn.lorriren.utils.LogUtils;
import cn.lorriren.utils.NetworkUtils;
import cn.lorriren.utils.exception.ClientError;
import cn.lorriren.utils.exception.EPError;

import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {

    private final static String TAG = "EP_HttpHelper";

    public static <T> T request(SimpleHttpApiBean<T> api) throws EPError {
        Context applicationContext = CtxUtil.appContext();
        // The connectivity check is skipped when no application context is available, and the
        // request is then attempted anyway.
        if (applicationContext != null) {
            if (!NetworkUtils.isNetworkAvailable(applicationContext)) {
                throw ClientError.CLIENT_NO_NETWORK;
            }
        }

        T data = null;
        // A null api returns null only after the network check, so a null api with no network
        // still throws CLIENT_NO_NETWORK.
        if (api == null) {
            return data;
        }

        try {
            LogUtils.d(TAG, api.url);
            String response = connect(api.url, api.body, api.requestMethod);
            LogUtils.d(TAG, "response:" + response);

            // On success, data is whatever GsonAdapter produces for classOfModel from the joined
            // response text.
            data = GsonAdapter.fromJson(response, api.classOfModel);
        } catch (CommonHttpException ex) {
            // Status mapping: 401 becomes SERVER_INVALID_TOKEN; 404 becomes a code-20000
            // ServerError carrying the status message; 503 becomes SERVER_INTERNAL; any other
            // non-200 status, such as 204 or 304, becomes a ClientError built from
            // CLIENT_NETWORK_UNKNOWN.
            if (ex.getResponseCode() == 401) {
                throw ServerError.SERVER_INVALID_TOKEN;
            } else if (ex.getResponseCode() >= 400 && ex.getResponseCode() < 500) {
                throw ServerError.from4xxError(ex.getMessage());
            } else if (ex.getResponseCode() >= 500) {
                throw ServerInternalError.SERVER_INTERNAL;
            } else {
                throw ClientError.fromClientError(ClientError.CLIENT_NETWORK_UNKNOWN, ex.getMessage());
            }
        } catch (JsonSyntaxException e) {
            // A JsonSyntaxException is only logged, so the caller receives null rather than an
            // exception.
            LogUtils.e(TAG, "response cannot be converted to a object");
        } catch (Exception e) {
            // Any other failure, such as a malformed URL or an I/O error from connect, is printed
            // and also ends in a null result.
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Any status other than 200 throws CommonHttpException. Other failures, such as an I/O error,
     * are rethrown to the caller.
     */
    private static String connect(String url, String body, ApiBean.Method method) throws Exception {
        StringBuilder response = new StringBuilder();
        try {
            HttpURLConnection conn;

            // Only POST has its own branch; every other method falls to default and is sent as a
            // GET.
            switch (method) {
                case POST:
                    conn = buildPostConnection(url);
                    // The body is encoded with the platform default charset because getBytes is
                    // given none; a null body sends an empty POST.
                    OutputStream out = conn.getOutputStream();
                    if (body != null) {
                        out.write(body.getBytes());
                    }
                    out.flush();
                    out.close();
                    break;
                default:
                    conn = buildGetConnection(url);
                    break;
            }

            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new CommonHttpException(responseCode, "http status is not 200, code: " + responseCode);
            }

            // Lines are appended without their line breaks, so a multi-line body arrives joined
            // into one line; the reader also decodes with the default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            try {
                while((line = reader.readLine())!= null){
                    response.append(line);
                }
            } finally {
                // Runs even if reading throws, so the reader is closed and the connection released
                // when a read fails.
                reader.close();
                conn.disconnect();
            }
        } catch (CommonHttpException e) {
            // let the caller map the HTTP status to an error
            throw e;
        } catch (Exception e) {
            throw e;
        }
        return response.toString();
    }

    private static HttpURLConnection buildPostConnection(String url) throws Exception {
        URL uri = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
        conn.setRequestMethod("POST");
        // setDoOutput(true) is what lets connect() later call getOutputStream to write the body.
        conn.setDoOutput(true);
        // Only POST connections get this 3000 ms connect timeout, and no read timeout is set.
        conn.setConnectTimeout(3000);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");

        // Connects only after every request property is set, since HttpURLConnection rejects
        // setRequestProperty once connected.
        conn.connect();
        return conn;
    }

    /**
     * No request method is set, so HttpURLConnection's default GET applies, with no timeouts and
     * no extra headers.
     */
    private static HttpURLConnection buildGetConnection(String url) throws Exception {
        URL uri = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) uri.openConnection();

        conn.connect();
        return conn;
    }
}

/*
 * The single entry point that sends an ApiBean through the default NetworkClient. It fails fast
 * when a context is available and reports no network, then builds the auth headers and dispatches
 * on the request method. HTTP failures are translated into the app's error types by response code.
 * A JSON parse failure is logged and rethrown as is.
 */
package cn.lorriren.network;

import android.content.Context;

import cn.lorriren.network.api.ApiBean;
import cn.lorriren.network.exception.ServerError;
import cn.lorriren.network.exception.ServerInternalError;
import cn.lorriren.network.response.NResponse;
import cn.lorriren.utils.CtxUtil;
import cn.lorriren.utils.LogUtils;
import cn.lorriren.utils.NetworkUtils;
import cn.lorriren.utils.exception.ClientError;
import cn.lorriren.utils.exception.EPError;

import com.google.gson.JsonSyntaxException;

import java.util.Map;

public class NetworkClientProxy {
    private static final String TAG = "EP_NetworkClientProxy";

    @SuppressWarnings("unchecked")
    public static <T> T execute(ApiBean<T> request) throws EPError {
        Context context = CtxUtil.appContext();
        // When no app context exists, the network check is skipped and the request is attempted
        // anyway.
        if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
            throw ClientError.CLIENT_NO_NETWORK;
        }
        NetworkClient network = NetworkClient.getDefault();
        // Headers are built before the null-request check, so an EPError from building them is
        // thrown even when request is null.
        final Map<String, String> httpHeaders = new GenericRequestBuilder().buildHttpHeaders(CtxUtil.appContext());
        if (null == request) {
            return null;
        }
        LogUtils.d(TAG, "execute: " + request.toString());

        T result = null;
        try {
            switch (request.requestMethod) {
                case GET:
                    NetworkClient.ReqContext reqContext = new NetworkClient.ReqContext();
                    result = network.get(request.url, httpHeaders,
                            reqContext, request.classOfModel);
                    break;
                case POST:
                    // This POST overload sends form parameters, so addCommonParams is always true
                    // here.
                    result = network.post(request.url, request.body, httpHeaders, request.classOfModel);
                    break;
                case DELETE:
                    break;
                default:
                    throw ClientError.CLIENT_UNKNOWN_HTTP_METHOD;
            }
        } catch (CommonHttpException e) {
            LogUtils.e(TAG, e.getResponseCode() + " " + e.getMessage());
            // Codes are mapped as follows: 401 becomes SERVER_INVALID_TOKEN; 404 goes through
            // from4xxError with the exception message; 503 becomes SERVER_INTERNAL; 0, as thrown
            // by DummyNetworkClient or a gzip failure, becomes CLIENT_NETWORK_UNKNOWN.
            if (e.getResponseCode() == 401) {
                throw ServerError.SERVER_INVALID_TOKEN;
            } else if (e.getResponseCode() >= 400 && e.getResponseCode() < 500) {
                throw ServerError.from4xxError(e.getMessage());
            } else if (e.getResponseCode() >= 500) {
                throw ServerInternalError.SERVER_INTERNAL;
            } else {
                throw ClientError.CLIENT_NETWORK_UNKNOWN;
            }
        } catch (JsonSyntaxException e) {
            LogUtils.e(TAG, "response cannot be converted to a object");
            throw e;
        }
        // Only NResponse results get a second log line with their parsed form.
        if (result instanceof NResponse) {
            LogUtils.d(TAG, ((NResponse) result).toString());
        }
        return result;
    }
}

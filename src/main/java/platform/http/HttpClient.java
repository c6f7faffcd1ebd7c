/*
 * Builds OkHttp requests from RequestParams and runs them in two ways. execute enqueues the call,
 * runs the handler's begin at once on the caller and, through one main-looper Handler, delivers
 * postProcess on the main thread. executeDirectly blocks and returns a value-or-failure pair from
 * a ResponseDirectHandler. Both share buildRequest and buildBody, and both report a handler's
 * ClassCastException to the static LogListener before throwing it on. One lazily made instance
 * owns the OkClientHelper whose clients and proxy choice every request uses.
 */
package platform.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import platform.http.directhandler.ResponseDirectHandler;
import platform.http.responsehandler.ResponseHandler;
import platform.http.result.FailedResult;
import platform.http.result.IResult;
import platform.http.result.LocalIoFailedResult;
import platform.http.result.NetworkFailedResult;
import platform.nanoinject.NanoInject;

/**
 * Turns RequestParams into OkHttp requests on OkClientHelper's clients. Asynchronous requests
 * run the handler's preProcess on OkHttp's thread and its postProcess on the main thread.
 */
public class HttpClient {

    /**
     * Told of a ClassCastException thrown while a handler processes a response, with the
     * request's url and method and the handler's class; the exception is thrown on afterwards.
     */
    public interface LogListener {
        void onCastException(@NotNull Throwable throwable, @NotNull Map<String, String> map);
    }

    /**
     * volatile lets instance's double-checked locking hand out a fully built object, and the
     * second null check inside the lock stops two threads that both saw null from each making one.
     */
    private static volatile HttpClient sInstance;
    private static LogListener sLogListener;

    private final OkClientHelper helper = new OkClientHelper();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpClient instance() {
        if (sInstance == null) {
            synchronized (HttpClient.class) {
                if (sInstance == null) {
                    sInstance = new HttpClient();
                }
            }
        }
        return sInstance;
    }

    public static void setLogListener(@Nullable LogListener listener) {
        sLogListener = listener;
    }

    public OkHttpClient getOkHttpClient() {
        return helper.getClient();
    }

    public OkHttpClient getLongTimeOkHttpClient() {
        return helper.getLongTimeClient();
    }

    /**
     * begin runs before the request is even built, on the caller's thread; the enqueued call is
     * returned so the caller can cancel it.
     */
    public Call execute(@NotNull final RequestParams params, @NotNull final ResponseHandler handler) {
        handler.begin();

        Request request = buildRequest(params);
        OkHttpClient client;
        // The proxy choice and the client lookup happen under one lock on the helper, so another
        // execute can't run chooseProxy between them.
        synchronized (helper) {
            helper.chooseProxy(request.url());
            client = helper.getClient(params.url);
        }
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                reportNetworkException(call, e);
                // Always a network failure here: the JSON handlers know no local IO failure, which
                // only a FileResponseHandler reports, from preProcess.
                NetworkFailedResult r = new NetworkFailedResult();
                r.url = params.url;
                r.exception = e;
                postResult(handler, params, r);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                IResult result;
                try {
                    result = handler.preProcess(call, response);
                } catch (ClassCastException e) {
                    logCastException(e, params, handler);
                    throw e;
                } finally {
                    // The response is closed whether preProcess returns or throws, so preProcess
                    // must read everything it needs from the body first; after a
                    // ClassCastException is logged and rethrown, no postProcess is posted.
                    response.close();
                }
                postResult(handler, params, result);
            }
        });
        return call;
    }

    /**
     * Runs on the calling thread, which must not be the main thread.
     */
    @NotNull
    public <T> Pair<T, IResult> executeDirectly(@NotNull RequestParams params, @NotNull ResponseDirectHandler<T> handler) {
        // Unlike execute, no begin is called and chooseProxy isn't run; an IOException while
        // sending becomes the pair (null, failure) built by failedResult.
        Response response;
        try {
            response = helper.callRequestDirectly(buildRequest(params));
        } catch (IOException e) {
            return new Pair<>(null, failedResult(params.url, e));
        }
        try {
            // The finally closes the response only after process has returned its pair, so process
            // must consume the body itself.
            return handler.process(response);
        } catch (ClassCastException e) {
            logCastException(e, params, handler);
            throw e;
        } finally {
            response.close();
        }
    }

    /**
     * Posts to the main looper, so postProcess always runs on the main thread, after any messages
     * already queued there.
     */
    private void postResult(final ResponseHandler handler, final RequestParams params, final IResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.postProcess(result);
                } catch (ClassCastException e) {
                    logCastException(e, params, handler);
                    // Rethrown after logging, so the exception still leaves the posted Runnable on
                    // the main thread.
                    throw e;
                }
            }
        });
    }

    private static void reportNetworkException(Call call, IOException e) {
        // Looked up on each asynchronous failure; when no NetworkExceptionHandler is bound and the
        // lookup gives null, the failure only reaches the response handler. executeDirectly never
        // reports here.
        NetworkExceptionHandler exceptionHandler = NanoInject.instance().get(NetworkExceptionHandler.class);
        if (exceptionHandler != null) {
            exceptionHandler.handle(call, e);
        }
    }

    /**
     * For direct requests: a file of the request that can't be read (OkHttp opens it while
     * sending) is a local failure; anything else is the network's.
     */
    private static FailedResult failedResult(String url, IOException e) {
        // FileNotFoundException marks a multipart file that can't be opened; every other
        // IOException, such as a timeout or a refused connection, counts as a network failure.
        if (e instanceof FileNotFoundException) {
            LocalIoFailedResult r = new LocalIoFailedResult();
            r.url = url;
            r.exception = e;
            return r;
        }
        NetworkFailedResult r = new NetworkFailedResult();
        r.url = url;
        r.exception = e;
        return r;
    }

    private static void logCastException(ClassCastException e, RequestParams params, Object handler) {
        // Read once into a local, so a concurrent setLogListener(null) between the check and the
        // call can't cause a NullPointerException.
        LogListener listener = sLogListener;
        if (listener == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("url", params.url);
        map.put("method", String.valueOf(params.method));
        map.put("handler", handler.getClass().getName());
        listener.onCastException(e, map);
    }

    private static Request buildRequest(RequestParams params) {
        // HttpUrl.get throws IllegalArgumentException for a url that doesn't parse as http or
        // https; urlQuery entries are encoded by OkHttp and appended after any query already in
        // the url.
        HttpUrl.Builder url = HttpUrl.get(params.url).newBuilder();
        if (params.urlQuery != null) {
            for (Map.Entry<String, String> e : params.urlQuery.entrySet()) {
                url.addQueryParameter(e.getKey(), e.getValue());
            }
        }

        Request.Builder builder = new Request.Builder().url(url.build());
        if (params.headers != null) {
            for (Map.Entry<String, String> e : params.headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }

        RequestBody body = null;
        // OkHttp rejects a body for GET and HEAD and demands one for methods such as POST and PUT,
        // so those two get null and every other method gets a non-null body from buildBody.
        if (params.method != HttpMethod.GET && params.method != HttpMethod.HEAD) {
            body = buildBody(params);
        }
        return builder.method(params.method.name(), body).build();
    }

    /**
     * The byte body as it is when there is one (its Content-Type from the headers), else multipart
     * when there are form parts or files, else a url-encoded form (empty when none).
     */
    private static RequestBody buildBody(RequestParams params) {
        // A byte body wins even when forms are also set; with a null media type OkHttp adds no
        // Content-Type of its own.
        if (params.byteBody != null) {
            return RequestBody.create(null, params.byteBody);
        }
        // An empty map counts as absent. Example: multipartForm {"a":"1"} with multipartFileForm
        // null gives a one-part multipart body, and urlEncodedForm is then ignored.
        boolean hasParts = params.multipartForm != null && !params.multipartForm.isEmpty();
        boolean hasFiles = params.multipartFileForm != null && !params.multipartFileForm.isEmpty();
        if (hasParts || hasFiles) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (hasParts) {
                for (Map.Entry<String, String> e : params.multipartForm.entrySet()) {
                    multipart.addFormDataPart(e.getKey(), e.getValue());
                }
            }
            if (hasFiles) {
                for (Map.Entry<String, File> e : params.multipartFileForm.entrySet()) {
                    File file = e.getValue();
                    multipart.addFormDataPart(e.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                }
            }
            return multipart.build();
        }

        // Reached with no byte body and no parts; a null or empty urlEncodedForm gives an empty
        // form body, which still satisfies methods that need one.
        FormBody.Builder form = new FormBody.Builder();
        if (params.urlEncodedForm != null) {
            for (Map.Entry<String, String> e : params.urlEncodedForm.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
        }
        return form.build();
    }
}

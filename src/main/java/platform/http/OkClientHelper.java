/*
 * Owns the okhttp clients used for requests: a normal client tuned by API level, the TimeoutFix
 * level and the debug flags, plus a copy with 30-second timeouts. getClient(url) asks the injected
 * TimeoutFix which of the two a URL should use. callRequestDirectly first runs chooseProxy, which
 * asks KiddingProxySelector for the URL's proxy and rebuilds the normal client whenever that proxy
 * differs from the last one. It then executes the request synchronously. The proxy and client
 * fields are shared state, guarded by this object's monitor in chooseProxy and
 * callRequestDirectly.
 */
package platform.http;

import android.os.Build;
import android.util.Log;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.ss.android.instrumentation.OkLogUtil;
import com.ss.android.instrumentation.okhttp3.OkHttp3NetworkInterceptor;

import java.io.IOException;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import kidding.lib.KiddingProxySelector;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.jetbrains.annotations.NotNull;

import platform.http.interceptor.RetryInterceptor;
import platform.http.result.CallEventListener;
import platform.nanoinject.NanoInject;

public class OkClientHelper {

    /**
     * Declared before client because field initializers run in order, and newOkHttpClient needs a
     * non-null proxy.
     */
    private Proxy proxy = Proxy.NO_PROXY;

    private OkHttpClient client = newOkHttpClient(proxy);
    /**
     * Built once from the initial client and never rebuilt by chooseProxy, so it keeps NO_PROXY
     * and the debug interceptors present at construction.
     */
    private OkHttpClient longTimeClient = newLongtimeHttpClient(client);

    public OkClientHelper() {
    }

    public OkHttpClient getClient(String url) {
        TimeoutFix fix = NanoInject.instance().get(TimeoutFix.class);
        boolean useLongtimeClient = fix.useLongTimeClient(url);

        if (HttpConfig.IS_DEBUG && useLongtimeClient) {
            Log.w(getClass().getSimpleName(), "use long time okhttp client " + url);
        }

        return useLongtimeClient ? longTimeClient : client;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public OkHttpClient getLongTimeClient() {
        if (HttpConfig.IS_DEBUG) {
            Log.w(getClass().getSimpleName(), "use long time okhttp client ");
        }

        return longTimeClient;
    }

    public Response callRequestDirectly(Request request) throws IOException {
        OkHttpClient requestClient;
        // Choosing the proxy and reading client under one lock stops another thread's rebuild from
        // landing in between. The network call runs outside the lock, so a slow request does not
        // block proxy selection elsewhere.
        synchronized (this) {
            chooseProxy(request.url());
            requestClient = client;
        }

        return requestClient.newCall(request).execute();
    }

    private static OkHttpClient newOkHttpClient(@NotNull Proxy proxy) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        Dispatcher dispatcher = new Dispatcher();
        int timeout;

        // Stays 0 on API 27, where TimeoutFix is never consulted.
        int timeoutLevel = 0;

        // API 27 keeps the default dispatcher limits and a shorter timeout
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {

            dispatcher.setMaxRequests(96);
            dispatcher.setMaxRequestsPerHost(8);

            timeout = 15;
            timeoutLevel = NanoInject.instance().get(TimeoutFix.class).timeoutLevel();
            // Level 1 gives 128 total, 10 per host and 20-second timeouts; level 0 or any other
            // value keeps 96, 8 and 15 seconds.
            if (timeoutLevel == 1) {
                dispatcher.setMaxRequests(128);
                dispatcher.setMaxRequestsPerHost(10);
                timeout = 20;
            }
        } else {
            timeout = 10;
        }

        builder.dispatcher(dispatcher)
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .pingInterval(60, TimeUnit.SECONDS)
                .proxy(proxy)
                .addNetworkInterceptor(new OkHttp3NetworkInterceptor());

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            builder.addInterceptor(new RetryInterceptor());
        }

        // IS_DEBUG must already be set when this helper is constructed, or before the next
        // proxy-driven rebuild, for these interceptors to appear.
        if (HttpConfig.IS_DEBUG) {
            builder.addNetworkInterceptor(new StethoInterceptor());

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    OkLogUtil.log(HttpConfig.TAG, message, null);
                }
            });
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

            builder.addInterceptor(loggingInterceptor);

            if (HttpConfig.DEBUG_NET) {
                builder.eventListenerFactory(new EventListener.Factory() {
                    AtomicLong callId = new AtomicLong(1);

                    @Override
                    public EventListener create(Call call) {
                        // The counter starts at 1 and increments before use, so the first call
                        // gets id 2.
                        return new CallEventListener(callId.incrementAndGet());
                    }
                });
            }

        }

        return builder.build();
    }

    private static OkHttpClient newLongtimeHttpClient(OkHttpClient client) {
        int longTimeout = 30;

        // newBuilder shares the dispatcher, connection pool, proxy and interceptors with client;
        // only the three timeouts change.
        OkHttpClient.Builder builder = client.newBuilder();
        builder.connectTimeout(longTimeout, TimeUnit.SECONDS)
                .readTimeout(longTimeout, TimeUnit.SECONDS)
                .writeTimeout(longTimeout, TimeUnit.SECONDS);

        return builder.build();
    }

    synchronized void chooseProxy(HttpUrl url) {
        Proxy proxy = Proxy.NO_PROXY;

        // Only the first selected proxy is used, and an empty list means a direct connection.
        List<java.net.Proxy> proxies = KiddingProxySelector.instance().select(url.uri());
        if (proxies.size() != 0) {
            proxy = proxies.get(0);
        }

        // rebuild the client only when the selected proxy changes
        if (!this.proxy.equals(proxy)) {
            this.proxy = proxy;
            client = newOkHttpClient(proxy);
        }
    }
}

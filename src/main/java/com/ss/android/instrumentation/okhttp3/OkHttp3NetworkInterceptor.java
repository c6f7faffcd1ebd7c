package com.ss.android.instrumentation.okhttp3;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The network monitor's hook on every OkHttp exchange. The monitor service is not rebuilt here:
 * the exchange passes through unchanged.
 */
public class OkHttp3NetworkInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}

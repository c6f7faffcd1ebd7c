// Stand-in for Facebook Stetho's OkHttp 3 interceptor (com.facebook.stetho:stetho-okhttp3), which
// is not served. Stetho shows requests in Chrome's developer tools; that bridge is not rebuilt:
// this interceptor passes every request through unchanged.
package com.facebook.stetho.okhttp3;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class StethoInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}

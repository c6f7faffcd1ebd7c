// Stand-in for the ByteDance APM network instrumentation (com.ss.android.instrumentation.okhttp3), not served:
// times each OkHttp request and hands the result to the app's MonitorDataInject.
package com.ss.android.instrumentation.okhttp3;

import com.ss.android.instrumentation.MonitorDataInject;
import com.ss.android.instrumentation.TransactionData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttp3NetworkInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        String host = hostAddress(chain.connection());
        try {
            Response response = chain.proceed(request);
            MonitorDataInject.inject(MonitorDataInject.MonitorType.OK_HTTP_3, new TransactionData(
                    request.url().toString(), host, response.code(), start, System.currentTimeMillis() - start, null));
            return response;
        } catch (IOException e) {
            MonitorDataInject.inject(MonitorDataInject.MonitorType.OK_HTTP_3, new TransactionData(
                    request.url().toString(), host, -1, start, System.currentTimeMillis() - start, e.toString()));
            throw e;
        }
    }

    private static String hostAddress(Connection connection) {
        if (connection == null) return null;
        Socket socket = connection.socket();
        if (socket != null && socket.getRemoteSocketAddress() instanceof InetSocketAddress) {
            InetSocketAddress address = (InetSocketAddress) socket.getRemoteSocketAddress();
            return address.getAddress() == null ? address.getHostString() : address.getAddress().getHostAddress();
        }
        return null;
    }
}

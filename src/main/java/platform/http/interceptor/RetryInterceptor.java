/*
 * Retries requests to one fixed host when the connection times out or the host name cannot be
 * resolved, but only while the device reports an available network. The retry limit is one static
 * value shared by every instance and changed through setRetryCount. isNetworkAvailable asks the
 * connectivity service, using the Application held by NanoInject. Requests to any other host pass
 * through with a single attempt.
 */
package platform.http.interceptor;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Interceptor;
import okhttp3.Response;

import platform.http.HttpConfig;
import platform.http.responsehandler.HttpToastUtils;
import platform.nanoinject.NanoInject;

public class RetryInterceptor implements Interceptor {
    /**
     * Counts retries after the first attempt, so the default of 3 allows up to four calls to
     * proceed. Because the field is static, setRetryCount changes it for every instance.
     */
    private static int RETRY_COUNT = 3;

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Only this host gets retries; every other request takes the single-attempt branch below.
        if (chain.request().url().host().equals("api.gallery.example")) {
            int retries = 0;
            while (true) {
                try {
                    // Only the two caught exception types loop; any other IOException from proceed
                    // leaves the method at once.
                    return chain.proceed(chain.request());
                } catch (SocketTimeoutException | UnknownHostException e) {
                    retries = retries + 1;
                    boolean isNetwork = isNetworkAvailable(NanoInject.instance().get(Application.class));
                    // Trace with the limit 3: failures one to three raise retries to 1, 2 and 3
                    // and loop again, while a fourth failure gives 4, fails the check and
                    // rethrows. When no network is reported, the first failure rethrows
                    // immediately.
                    if ((retries <= RETRY_COUNT) && isNetwork) {
                        if (HttpConfig.IS_DEBUG) {
                            e.printStackTrace();
                            Log.e(RetryInterceptor.class.getSimpleName(),
                                    "retry:" + retries + " url:" + chain.request().url() + " e:" + e.getMessage());

                            HttpToastUtils.show("测试包显示，连接异常，重试" + retries);
                        }
                        continue;
                    } else {
                        if (HttpConfig.IS_DEBUG) {
                            e.printStackTrace();
                            if (isNetwork) {
                                Log.e(RetryInterceptor.class.getSimpleName(),
                                        "retry:" + retries + " url:" + chain.request().url() + " e:" + e.getMessage());

                                HttpToastUtils.show("测试包显示，连接异常，网络连接：" + isNetwork + " 重试了" + retries + "次");
                            } else {
                                HttpToastUtils.show("测试包显示，连接异常，网络连接：" + isNetwork + " 无需重试");
                            }
                        }
                        // Rethrows the last caught exception, so the caller sees the real timeout
                        // or lookup failure.
                        throw e;
                    }
                }
            }
        } else {
            return chain.proceed(chain.request());
        }
    }

    //设置重试次数
    public static void setRetryCount(int count) {
        // A count of zero or less makes every timeout or lookup failure rethrow on its first
        // occurrence.
        RETRY_COUNT = count;
    }

    //判断网络是否可用
    public static boolean isNetworkAvailable(Context context) {
        // Any exception here, such as a null context, yields false, which also stops further
        // retries.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}

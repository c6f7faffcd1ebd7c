/*
 * Base for response handlers that maps each result type code to a failure method and, for known
 * codes, finishes with end. Subclasses supply preProcess, which builds the result, and may
 * override failed, which each failure method calls first. After failed returns, a method shows a
 * default toast only if the result is still unhandled, then marks it handled. A subclass can
 * therefore take over the reporting by setting the handled flag inside failed.
 */
package platform.http.responsehandler;

import android.util.Log;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import platform.http.HttpConfig;
import platform.http.result.FailedResult;
import platform.http.result.IResult;
import platform.http.result.LocalIoFailedResult;
import platform.http.result.NetworkFailedResult;
import platform.http.result.StatusCodeFailedResult;

public abstract class AbstractResponseHandler extends ResponseHandler {

    public static final String TAG = "ResponseHandler";

    public AbstractResponseHandler() {
    }

    @Override
    public abstract IResult preProcess(@NotNull Call call, @NotNull Response response);

    @Override
    public void postProcess(@NotNull IResult result) {
        // Handles codes 0, 1, 2 and 5, where 5 is a local file read or write failure; any other
        // code throws, so end is skipped.
        switch (result.type()) {
            case 2:
                networkFailed((NetworkFailedResult) result);
                break;
            case 1:
                statusCodeFailed((StatusCodeFailedResult) result);
                break;
            case 0:
                // do nothing
                break;
            case 5:
                localIoFailed((LocalIoFailedResult) result);
                break;
            default:
                throw new RuntimeException("unknown ProcessResult: " + result.type());
        }
        end(result);
    }

    /**
     * 失败时一定会执行，具体子类中实现
     */
    public void failed(@NotNull FailedResult result) {
    }

    protected void localIoFailed(@NotNull LocalIoFailedResult result) {
        failed(result);
        if (HttpConfig.IS_DEBUG) {
            Log.e(TAG, "读取或写入本地文件时出错，请稍后重试：" + result.exception + " url:" + result.url);
        }

        // Checked after failed, so an override there can cancel the toast.
        if (result.isHandled()) {
            return;
        }
        HttpToastUtils.show("读取或写入本地文件时出错，请稍后重试");
        result.setIsHandled(true);
    }

    protected void networkFailed(@NotNull NetworkFailedResult result) {
        failed(result);
        if (HttpConfig.IS_DEBUG) {
            result.exception.printStackTrace();
            Log.e(TAG, "无法连接到服务器：" + result.exception + " url:" + result.url);
        }

        if (result.isHandled()) {
            return;
        }

        //页面已销毁时不用toast了（调试包除外）
        if (HttpConfig.IS_DEBUG || (lifecycle() != null && !lifecycle().isDestroyed())) {
            // The toast text depends on the exception class: an unknown host or a refused
            // connection reads as no network, a timeout as an unstable network, and anything else
            // as an unreachable server.
            if (result.exception instanceof UnknownHostException || result.exception instanceof ConnectException) {
                HttpToastUtils.show("没有网络了，请稍候重试");
            } else if (result.exception instanceof SocketTimeoutException) {
                HttpToastUtils.show("网络不稳定，请稍候重试");
            } else {
                HttpToastUtils.show("无法连接到服务器，请稍候重试");
            }
        }
        // Set even when the toast was skipped for an absent or destroyed page.
        result.setIsHandled(true);
    }

    protected void statusCodeFailed(@NotNull StatusCodeFailedResult result) {
        failed(result);
        if (HttpConfig.IS_DEBUG) {
            Log.e(TAG, "服务器异常：" + result.code + " url:" + result.url + " msg:" + result.message);
        }

        if (result.isHandled()) {
            return;
        }

        // One generic message for every status code; the code and its message appear only in the
        // debug log.
        HttpToastUtils.show("服务器异常，请稍候重试");
        result.setIsHandled(true);
    }

}

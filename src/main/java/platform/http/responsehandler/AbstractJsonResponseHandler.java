/*
 * Turns a raw OkHttp response into a typed result and later routes that result to the matching
 * failure handler. preProcess checks the HTTP status, reads the body once and parses it as a JSON
 * object. Unless hasResultKey is overridden to return false, it treats a result field other than
 * SUCCESS as a server error. Only a body that passes these checks reaches the subclass's
 * handleProcessResult. postProcess dispatches on the result's type code and then calls end. Each
 * failure handler calls failed first, so a subclass can mark the result handled and suppress the
 * default toast.
 */
package platform.http.responsehandler;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ss.android.instrumentation.OkLogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import platform.http.HttpConfig;
import platform.http.result.ErrNoFailedResult;
import platform.http.result.IResult;
import platform.http.result.JsonParseFailedResult;
import platform.http.result.NetworkFailedResult;
import platform.http.result.ProcessResult;
import platform.http.result.StatusCodeFailedResult;
import platform.nanoinject.NanoInject;

public abstract class AbstractJsonResponseHandler extends AbstractResponseHandler {

    public static final String TAG = "ResponseHandler";

    /**
     * One instance is reused for every call; preProcess overwrites all three of its fields before
     * handing it on.
     */
    ProcessResult processResult = new ProcessResult();

    @Override
    public IResult preProcess(@NotNull Call call, @NotNull Response response) {
        String url = call.request().url().toString();
        // Non-2xx codes stop here, before the body is read.
        if (!response.isSuccessful()) {
            StatusCodeFailedResult r = new StatusCodeFailedResult();
            r.url = url;
            r.code = response.code();
            r.message = response.message();

            return r;
        }
        // Starts empty, so a failed read reports an empty string as the content.
        String content = "";
        try {
            // The body can be read only once, so the text is kept for both parsing and the error
            // results.
            content = response.body().string();
            if (HttpConfig.IS_DEBUG) {
                Log.v(HttpConfig.TAG, getClass() + "response.result=" + OkLogUtil.decode(content));
            }
        } catch (IOException e) {
            JsonParseFailedResult r = new JsonParseFailedResult();
            r.url = url;
            r.content = content;
            r.exception = e;
            return r;
        }
        JsonParser parser = new JsonParser();
        JsonObject rootObject;
        try {
            // A root that is not an object, such as an array, fails this cast; that
            // ClassCastException, like a Gson syntax error, is caught below as a parse failure.
            rootObject = (JsonObject) parser.parse(content);
            // The comparison ignores case, so success or Success also pass. When the result key is
            // missing, get returns null, and the NullPointerException also ends in the
            // parse-failure branch.
            if (hasResultKey() && !"SUCCESS".equalsIgnoreCase(rootObject.get("result").getAsString())) {
                // Absent fields default to code 0 and an empty message.
                int errNo = rootObject.has("code") ? rootObject.get("code").getAsInt() : 0;
                String errMsg = rootObject.has("message") ? rootObject.get("message").getAsString() : "";

                ErrNoFailedResult r = new ErrNoFailedResult();
                r.url = url;
                r.errNo = errNo;
                r.errMsg = errMsg;
                return r;
            }
        } catch (RuntimeException e) {
            JsonParseFailedResult r = new JsonParseFailedResult();
            r.url = url;
            r.content = content;
            r.exception = e;
            return r;
        }

        processResult.url = url;
        processResult.content = content;
        processResult.rootObject = rootObject;
        return handleProcessResult(processResult);
    }

    @Override
    public void postProcess(@NotNull IResult result) {
        // Codes are 0 success with no extra work, 1 status code, 2 network, 3 parse and 4 error
        // number; any other code throws before end is called.
        switch (result.type()) {
            case 4:
                errNoFailed((ErrNoFailedResult) result);
                break;
            case 3:
                jsonParseFailed((JsonParseFailedResult) result);
                break;
            case 2:
                networkFailed((NetworkFailedResult) result);
                break;
            case 1:
                statusCodeFailed((StatusCodeFailedResult) result);
                break;
            case 0:
                break;
            default:
                throw new RuntimeException("unknown ProcessResult: " + result.type());
        }
        end(result);
    }

    /**
     * Subclasses return false for endpoints whose body has no result field, which skips the
     * error-number check entirely.
     */
    protected boolean hasResultKey() {
        return true;
    }

    protected abstract IResult handleProcessResult(@NotNull ProcessResult result);

    protected void jsonParseFailed(@NotNull JsonParseFailedResult result) {
        if (HttpConfig.IS_DEBUG) {
            Log.e(TAG, "解析Json出错：" + result.exception + " url:" + result.url);
            result.exception.printStackTrace();
        }
        failed(result);
        // failed has already run, so a subclass that set the handled flag there suppresses the
        // toast.
        if (result.isHandled()) {
            return;
        }

        HttpToastUtils.show("数据异常，请稍候重试");
        result.setIsHandled(true);
    }

    protected void errNoFailed(@NotNull ErrNoFailedResult result) {
        if (HttpConfig.IS_DEBUG) {
            Log.e(TAG, "服务器异常：" + result.errNo + " url:" + result.url + " msg:" + result.errMsg);
        }

        failed(result);
        if (result.isHandled()) {
            return;
        }

        //先给各模块机会自己处理，处理过的会返回 true
        if (NanoInject.instance().get(ErrNoInterceptor.class).handle(result)) {
            // A module that returns true owns the error, so no toast is shown.
            result.setIsHandled(true);
            return;
        }

        //兜底，如果自己没处理，就走服务器下发的 msg 或者是模块错误码
        if (result.errMsg != null && !TextUtils.isEmpty(result.errMsg)) {
            HttpToastUtils.show(result.errMsg);
        } else {
            // With no server message, the error number is appended to a fixed prefix; for example,
            // errNo 502 shows the prefix followed by 502.
            HttpToastUtils.show("系统错误" + result.errNo);
        }
        // The result is marked handled in both fallback branches.
        result.setIsHandled(true);
    }

}

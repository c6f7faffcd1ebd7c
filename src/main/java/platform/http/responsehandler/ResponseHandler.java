package platform.http.responsehandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import okhttp3.Call;
import okhttp3.Response;

import platform.http.PageLifecycle;
import platform.http.result.IResult;
import platform.http.result.StatusCodeFailedResult;
import platform.http.result.SucceedResult;

/**
 * What HttpClient drives for one asynchronous request: begin() on the calling thread before the
 * request, preProcess() on OkHttp's thread with the response, postProcess() on the main thread
 * with preProcess's result or with a network failure. The base reads nothing from the body.
 */
public abstract class ResponseHandler {

    /**
     * The page the request belongs to, or null when it belongs to none.
     */
    @Nullable
    public PageLifecycle lifecycle() {
        return null;
    }

    public void begin() {
    }

    public IResult preProcess(@NotNull Call call, @NotNull Response response) {
        if (!response.isSuccessful()) {
            StatusCodeFailedResult r = new StatusCodeFailedResult();
            r.url = call.request().url().toString();
            r.code = response.code();
            r.message = response.message();
            return r;
        }
        return new SucceedResult();
    }

    public void postProcess(@NotNull IResult result) {
        end(result);
    }

    /**
     * Runs last, after success and after failure.
     */
    public void end(@NotNull IResult result) {
    }

    /**
     * For requests whose answer nobody reads, such as logs.
     */
    public static class DummyResponseHandler extends ResponseHandler {
    }
}

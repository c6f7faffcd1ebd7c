/*
 * Reads the whole body of a 2xx answer as text on OkHttp's thread. Back in postProcess it passes
 * that text to success() and then end(), unless the page has already been destroyed. A non-2xx
 * status becomes a StatusCodeFailedResult, and a body that fails to read becomes a
 * NetworkFailedResult; both go to the parent's postProcess.
 */
package platform.http.responsehandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import platform.http.PageLifecycle;
import platform.http.result.IResult;
import platform.http.result.NetworkFailedResult;
import platform.http.result.StatusCodeFailedResult;
import platform.http.result.SucceedResult;

/**
 * Hands the body to success() as a string, unparsed.
 */
public abstract class SimpleStringResponseHandler extends AbstractResponseHandler {

    @Override
    public IResult preProcess(@NotNull Call call, @NotNull Response response) {
        // Taken before the status check so that both failure results carry the request's address.
        String url = call.request().url().toString();
        if (!response.isSuccessful()) {
            StatusCodeFailedResult r = new StatusCodeFailedResult();
            r.url = url;
            r.code = response.code();
            r.message = response.message();
            return r;
        }
        try {
            SucceedResult r = new SucceedResult();
            // string() reads the whole body into memory; an IOException while reading lands in the
            // catch below and is reported as a network failure, not a status failure.
            r.data = response.body().string();
            return r;
        } catch (IOException e) {
            NetworkFailedResult r = new NetworkFailedResult();
            r.url = url;
            r.exception = e;
            return r;
        }
    }

    @Override
    public void postProcess(@NotNull IResult result) {
        PageLifecycle lifecycle = lifecycle();
        // A destroyed page hears nothing: neither success, end nor the parent's handling runs.
        if (lifecycle != null && lifecycle.isDestroyed()) {
            return;
        }

        if (result.type() == 0) {
            // Type 0 is the SucceedResult that preProcess filled with the body text, so the cast
            // yields that string; success runs before end.
            success((String) ((SucceedResult) result).data);
            end(result);
        } else {
            super.postProcess(result);
        }
    }

    public abstract void success(@Nullable String data);
}

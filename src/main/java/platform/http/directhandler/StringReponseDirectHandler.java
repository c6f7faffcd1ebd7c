/*
 * Returns the body of a 2xx response as one string, with a status-code failure for any other
 * status and a network failure when reading the body fails.
 */
package platform.http.directhandler;

import java.io.IOException;

import kotlin.Pair;

import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import platform.http.result.IResult;
import platform.http.result.NetworkFailedResult;
import platform.http.result.StatusCodeFailedResult;

/**
 * The body as a string, unparsed.
 */
public class StringReponseDirectHandler extends ResponseDirectHandler<String> {
    @NotNull
    @Override
    public Pair<String, IResult> process(@NotNull Response response) {
        String url = response.request().url().toString();
        if (!response.isSuccessful()) {
            StatusCodeFailedResult r = new StatusCodeFailedResult();
            r.url = url;
            r.code = response.code();
            r.message = response.message();
            return new Pair<>(null, r);
        }
        try {
            // string() reads the whole body into memory and decodes it with the charset from the
            // Content-Type, or UTF-8 when none is given.
            return new Pair<>(response.body().string(), null);
        } catch (IOException e) {
            NetworkFailedResult r = new NetworkFailedResult();
            r.url = url;
            r.exception = e;
            return new Pair<>(null, r);
        }
    }
}

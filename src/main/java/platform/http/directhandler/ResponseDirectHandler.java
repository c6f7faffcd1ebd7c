package platform.http.directhandler;

import kotlin.Pair;

import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import platform.http.result.IResult;

/**
 * Turns the response of a synchronous request into a pair: the value and null on success, or
 * null and the failed result.
 */
public abstract class ResponseDirectHandler<T> {
    @NotNull
    public abstract Pair<T, IResult> process(@NotNull Response response);
}

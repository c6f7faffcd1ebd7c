/*
 * Static entry points that turn a URL, a method and optional header, query and form maps into a
 * RequestParams, pass it through the currently installed RequestModifier, and hand the result to
 * HttpClient.instance(). The execute family returns an okhttp Call and reports through a
 * ResponseHandler. The executeDirectly family returns a Pair of the handler's value and an
 * IResult. Verb helpers such as get, post and delete only fill in the method and one or two maps,
 * then delegate to execute or executeDirectly, so every path applies the modifier exactly once per
 * request.
 */
package platform.http;

import java.io.File;
import java.util.Map;

import kotlin.Pair;

import okhttp3.Call;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import platform.http.directhandler.JsonResponseDirectHandler;
import platform.http.directhandler.ResponseDirectHandler;
import platform.http.responsehandler.ResponseHandler;
import platform.http.result.IResult;

public class HttpAgent {

    /**
     * IS_DEBUG is read by OkClientHelper only when it builds a client, so flipping it later does
     * not add or remove interceptors on clients that already exist.
     */
    public static void setDebug(boolean debug) {
        HttpConfig.IS_DEBUG = debug;
    }

    public static Call execute(@NotNull RequestParams requestParams, @NotNull ResponseHandler handler) {
        // The modifier may return a different RequestParams, and the client only ever sees that
        // returned object; with no modifier installed, currentModifier hands back a pass-through
        // that returns the same instance.
        requestParams = RequestModifier.currentModifier().modify(requestParams);

        return HttpClient.instance().execute(requestParams, handler);
    }

    public static Call execute(@NotNull String url,
                               @NotNull HttpMethod method,
                               @Nullable Map<String, String> headers,
                               @Nullable Map<String, String> urlQuery,
                               @Nullable Map<String, String> urlEncodedForm,
                               @Nullable Map<String, String> multipartForm,
                               @Nullable Map<String, File> multipartFileForm,
                               @NotNull ResponseHandler handler) {

        // Builds the request inline instead of delegating to the RequestParams overload, so it
        // repeats the modify step itself; null maps stay null and byteBody is never set here.
        RequestParams requestParams = new RequestParams.Builder()
                .url(url)
                .method(method)
                .headers(headers)
                .urlQuery(urlQuery)
                .urlEncodedForm(urlEncodedForm)
                .multipartForm(multipartForm)
                .multipartFileForm(multipartFileForm)
                .build();

        requestParams = RequestModifier.currentModifier().modify(requestParams);
        return HttpClient.instance().execute(requestParams, handler);
    }

    /**
     * Same modify-then-send path as execute, but the result is the handler's value paired with an
     * IResult rather than a Call.
     */
    public static <T> Pair<T, IResult> executeDirectly(@NotNull RequestParams requestParams, @NotNull ResponseDirectHandler<T> handler) {
        requestParams = RequestModifier.currentModifier().modify(requestParams);

        return HttpClient.instance().executeDirectly(requestParams, handler);
    }

    public static <T> Pair<T, IResult> executeDirectly(@NotNull String url,
                                              @NotNull HttpMethod method,
                                              @Nullable Map<String, String> headers,
                                              @Nullable Map<String, String> urlQuery,
                                              @Nullable Map<String, String> urlEncodedForm,
                                              @Nullable Map<String, String> multipartForm,
                                              @Nullable Map<String, File> multipartFileForm,
                                              @NotNull JsonResponseDirectHandler<T> handler) {
         // byteBody is left unset by this overload, so only the map-based parts can carry data.
         RequestParams requestParams = new RequestParams.Builder()
                 .url(url)
                 .method(method)
                 .headers(headers)
                 .urlQuery(urlQuery)
                 .urlEncodedForm(urlEncodedForm)
                 .multipartForm(multipartForm)
                 .multipartFileForm(multipartFileForm)
                 .build();

        requestParams = RequestModifier.currentModifier().modify(requestParams);
        return HttpClient.instance().executeDirectly(requestParams, handler);
    }

    /**
     * urlParams becomes urlQuery and no body map is set; the Call from execute is returned so the
     * caller can cancel it.
     */
    public static Call get(@NotNull String url, @Nullable Map<String, String> urlParams, @NotNull ResponseHandler handler) {
        RequestParams requestParams = new RequestParams.Builder()
                .url(url)
                .method(HttpMethod.GET)
                .urlQuery(urlParams)
                .build();

        return execute(requestParams, handler);
    }

    /**
     * Sends urlEncodedBoady as a url-encoded form; unlike get, the Call from execute is discarded,
     * so the caller gets no handle on the request.
     */
    public static void post(@NotNull String url, @Nullable Map<String, String> urlEncodedBoady, @NotNull ResponseHandler handler) {
        RequestParams requestParams = new RequestParams.Builder()
                .url(url)
                .method(HttpMethod.POST)
                .urlEncodedForm(urlEncodedBoady)
                .build();

        execute(requestParams, handler);
    }

    /**
     * Same shape as the url-encoded post, with only the method changed to PUT.
     */
    public static void put(@NotNull String url, @NotNull Map<String, String> urlEncodedData, @NotNull ResponseHandler handler) {
        RequestParams requestParams = new RequestParams.Builder()
                .url(url)
                .method(HttpMethod.PUT)
                .urlEncodedForm(urlEncodedData)
                .build();

        execute(requestParams, handler);
    }

    public static void delete(@NotNull String url, @NotNull Map<String, String> urlEncodedData, @NotNull ResponseHandler handler) {
        // Passes null as urlQuery, so this form sends only the url-encoded map.
        delete(url, urlEncodedData, null, handler);
    }

    /**
     * DELETE may carry both a query map and a url-encoded form, and either may be null.
     */
    public static void delete(@NotNull String url, @Nullable Map<String, String> urlEncodedData, @Nullable Map<String, String> urlQuery, @NotNull ResponseHandler handler) {
        RequestParams requestParams = new RequestParams.Builder()
                .url(url)
                .method(HttpMethod.DELETE)
                .urlQuery(urlQuery)
                .urlEncodedForm(urlEncodedData)
                .build();

        execute(requestParams, handler);
    }

    public static void patch(@NotNull String url, @NotNull Map<String, String> urlEncodedData, @NotNull ResponseHandler handler) {
        RequestParams requestParams = new RequestParams.Builder()
                .url(url)
                .method(HttpMethod.PATCH)
                .urlEncodedForm(urlEncodedData)
                .build();

        execute(requestParams, handler);
    }

    /**
     * Multipart variant of post: text fields go to multipartForm, files go to multipartFileForm,
     * and urlEncodedForm stays null.
     */
    public static void post(@NotNull String url, Map<String, String> multipartFormData, Map<String, File> multipartFileData, @NotNull ResponseHandler handler) {
        RequestParams requestParams = new RequestParams.Builder()
                .url(url)
                .method(HttpMethod.POST)
                .multipartForm(multipartFormData)
                .multipartFileForm(multipartFileData)
                .build();

        execute(requestParams, handler);
    }

    /**
     * Multipart PATCH, built the same way as the multipart post.
     */
    public static void patch(@NotNull String url, @NotNull Map<String, String> multipartFormData, @NotNull Map<String, File> multipartFileData, @NotNull ResponseHandler handler) {
        RequestParams requestParams = new RequestParams.Builder()
                .url(url)
                .method(HttpMethod.PATCH)
                .multipartForm(multipartFormData)
                .multipartFileForm(multipartFileData)
                .build();

        execute(requestParams, handler);
    }



    /**
     * Counterpart of get on the executeDirectly path, returning the handler's Pair instead of a
     * Call.
     */
    public static <T> Pair<T, IResult> getDirectly(@NotNull String url, @Nullable Map<String, String> urlParams, @NotNull ResponseDirectHandler<T> handler) {
        RequestParams requestParams = new RequestParams.Builder()
                .url(url)
                .method(HttpMethod.GET)
                .urlQuery(urlParams)
                .build();

        return executeDirectly(requestParams, handler);
    }

    /**
     * Multipart POST on the executeDirectly path; both maps go through the builder unchanged.
     */
    public static <T> Pair<T, IResult> postDirectly(@NotNull String url, @NotNull Map<String, String> multipartFormData, @NotNull Map<String, File> multipartFileData, @NotNull ResponseDirectHandler<T> handler) {
        RequestParams requestParams = new RequestParams.Builder()
                .url(url)
                .method(HttpMethod.POST)
                .multipartForm(multipartFormData)
                .multipartFileForm(multipartFileData)
                .build();

        return executeDirectly(requestParams, handler);
    }
}

/*
 * Carries everything needed to describe one HTTP request. It is built through the nested Builder
 * and can be copied back into a Builder with newBuilder, so a RequestModifier can change one part
 * and rebuild. Fields are public and final, so callers read them directly and cannot reassign
 * them. The Builder checks nothing: any field never set, including url and method, reaches the
 * constructor as null, and several body kinds may be set at once.
 */
package platform.http;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable fields holding one request's parts. The maps and the byte body are stored by
 * reference, so mutating a passed map or array later changes this request.
 */
public class RequestParams {
    @NotNull
    public final String url;
    @NotNull
    public final HttpMethod method;
    @Nullable
    public final Map<String, String> headers;
    @Nullable
    public final Map<String, String> urlQuery;
    @Nullable
    public final Map<String, String> urlEncodedForm;
    @Nullable
    public final Map<String, String> multipartForm;
    @Nullable
    public final Map<String, File> multipartFileForm;
    @Nullable
    public final byte[] byteBody;

    private RequestParams(@NotNull String url, @NotNull HttpMethod method,
                          @Nullable Map<String, String> headers,
                          @Nullable Map<String, String> urlQuery,
                          @Nullable Map<String, String> urlEncodedForm,
                          @Nullable Map<String, String> multipartForm,
                          @Nullable Map<String, File> multipartFileForm,
                          @Nullable byte[] byteBody) {
        this.url = url;
        this.method = method;

        this.headers = headers;
        this.urlQuery = urlQuery;
        this.urlEncodedForm = urlEncodedForm;
        this.multipartForm = multipartForm;
        this.multipartFileForm = multipartFileForm;
        this.byteBody = byteBody;
    }

    /**
     * Copies every field, byteBody included, into a fresh Builder. The maps and the array are
     * shared, not duplicated, so builder setters replace references without touching this object,
     * while mutating a shared map affects both.
     */
    public Builder newBuilder() {
        return new Builder().url(url)
                            .method(method)
                            .headers(headers)
                            .urlQuery(urlQuery)
                            .urlEncodedForm(urlEncodedForm)
                            .multipartForm(multipartForm)
                            .multipartFileForm(multipartFileForm)
                            .byteBody(byteBody);
    }

    /**
     * Each setter overwrites the previous value and returns this for chaining, so calling a setter
     * twice keeps only the last map.
     */
    public static class Builder {
        String url;
        HttpMethod method;
        Map<String, String> headers;
        Map<String, String> urlQuery;
        Map<String, String> urlEncodedForm;
        Map<String, String> multipartForm;
        Map<String, File>   multipartFileForm;
        byte[]              byteBody;


        public Builder url(@NotNull String url) {
            this.url = url;
            return this;
        }

        public Builder method(@NotNull HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder headers(@Nullable Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder urlQuery(@Nullable Map<String, String> urlQuery) {
            this.urlQuery = urlQuery;
            return this;
        }

        public Builder urlEncodedForm(@Nullable Map<String, String> urlEncodedForm) {
            this.urlEncodedForm = urlEncodedForm;
            return this;
        }

        public Builder multipartForm(@Nullable Map<String, String> multipartForm) {
            this.multipartForm = multipartForm;
            return this;
        }

        public Builder multipartFileForm(@Nullable Map<String, File> multipartFileForm) {
            this.multipartFileForm = multipartFileForm;
            return this;
        }

        /**
         * Raw body bytes; none of HttpAgent's helpers set this, so it is reachable only through
         * the Builder directly or through newBuilder.
         */
        public Builder byteBody(@Nullable byte[] byteBody) {
            this.byteBody = byteBody;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new RequestParams that shares the same
         * map and array references.
         */
        public RequestParams build() {
            return new RequestParams(url, method, headers, urlQuery, urlEncodedForm, multipartForm, multipartFileForm, byteBody);
        }
    }
}

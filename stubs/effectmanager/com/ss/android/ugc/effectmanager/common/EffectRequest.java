// Stand-in for the effect resource manager SDK (com.ss.android.ugc.effectmanager), not served: the classes that the
// app's effect pieces use.
package com.ss.android.ugc.effectmanager.common;

import java.util.HashMap;
import java.util.Map;

/** One request of the effect manager to its server, for an IEffectNetWorker to run. */
public class EffectRequest {
    private final String httpMethod;
    private final String url;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, Object> params = new HashMap<>();
    private final String contentType = "application/json";

    public EffectRequest(String httpMethod, String url) {
        this.httpMethod = httpMethod;
        this.url = url;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getContentType() {
        return contentType;
    }

}

package com.ss.android.evvidex.common.base.JSBridge;

import java.util.HashMap;

/**
 * The parts of a url that UrlParser splits out: scheme, host and the decoded query parameters.
 * A part the url lacks is empty, never null.
 */
public class UrlParserModel {
    private final String scheme;
    private final String host;
    private final HashMap<String, String> parameters;

    public UrlParserModel(String scheme, String host, HashMap<String, String> parameters) {
        this.scheme = scheme;
        this.host = host;
        this.parameters = parameters;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }
}

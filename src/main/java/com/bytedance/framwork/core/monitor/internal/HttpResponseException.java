package com.bytedance.framwork.core.monitor.internal;

import java.io.IOException;

/**
 * A monitor request that the server answered with a status other than 200.
 */
public class HttpResponseException extends IOException {
    private final int statusCode;

    public HttpResponseException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

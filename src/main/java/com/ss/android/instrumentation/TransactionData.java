/*
 * Holds the figures of one network request (its url, host address, status code, timestamp,
 * duration and exception message) as fixed values that the constructor sets and the getters read
 * back.
 */
package com.ss.android.instrumentation;

/**
 * One measured network request: what MonitorDataInject reports to the monitor.
 */
public class TransactionData {
    private final String url;
    private final String hostAddress;
    private final int statusCode;
    private final long timestamp;
    private final long duration;
    private final String exceptionMsg;

    /**
     * Every field is final and set only here, so a record can't change once built; no argument is
     * checked, so any of the strings may be null.
     */
    public TransactionData(String url, String hostAddress, int statusCode, long timestamp, long duration,
                           String exceptionMsg) {
        this.url = url;
        this.hostAddress = hostAddress;
        this.statusCode = statusCode;
        this.timestamp = timestamp;
        this.duration = duration;
        this.exceptionMsg = exceptionMsg;
    }

    public String getUrl() {
        return url;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getDuration() {
        return duration;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }
}

/*
 * Writes a debug log line for each call step it overrides: start, DNS done, connect done or
 * failed, response headers, and end or failure. Each line carries the id given to the constructor
 * and the milliseconds since callStart, so lines from calls running at once can be told apart.
 */
package platform.http.result;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

import platform.http.HttpConfig;

/**
 * Logs the steps of one call (DNS, connect, request, response) with the time since it started,
 * tagged with the call's id.
 */
public class CallEventListener extends EventListener {
    private final long callId;
    /**
     * Set by callStart, which OkHttp fires first for a call; every later line measures from it.
     */
    private long startMs;

    public CallEventListener(long callId) {
        this.callId = callId;
    }

    private void log(String event) {
        // elapsedRealtime does not follow wall-clock changes. For example, a start at 1000 and an
        // event at 1250 print 250ms.
        long elapsed = SystemClock.elapsedRealtime() - startMs;
        Log.d(HttpConfig.TAG, "call " + callId + " " + elapsed + "ms " + event);
    }

    @Override
    public void callStart(Call call) {
        startMs = SystemClock.elapsedRealtime();
        log("callStart " + call.request().url());
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        log("dnsEnd " + domainName + " " + inetAddressList);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        log("connectEnd " + inetSocketAddress + " " + protocol);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        log("connectFailed " + inetSocketAddress + " " + ioe);
    }

    @Override
    public void responseHeadersEnd(Call call, okhttp3.Response response) {
        log("responseHeadersEnd " + response.code());
    }

    @Override
    public void callEnd(Call call) {
        log("callEnd");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        log("callFailed " + ioe);
    }
}

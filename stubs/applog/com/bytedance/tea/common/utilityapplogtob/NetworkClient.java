// Stand-in for the AppLog analytics SDK (com.ss.android.tea.common, com.bytedance.tea.common), not served: there is
// no analytics server here, so events are kept from nothing; the device is registered locally (TeaAgent).
package com.bytedance.tea.common.utilityapplogtob;

import java.util.Map;

/** The HTTP client that AppLog sends through; the app sets its own as the default. */
public abstract class NetworkClient {
    private static NetworkClient sDefault;

    public static void setDefault(NetworkClient client) {
        if (client != null) sDefault = client;
    }

    public static NetworkClient getDefault() {
        return sDefault;
    }

    public abstract String get(String url, Map<String, String> headers) throws Exception;

    public abstract String post(String url, byte[] data, Map<String, String> headers) throws Exception;
}

// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.monitor.cloudmessage.utils;

import java.nio.charset.StandardCharsets;

public final class DecodeUtils {
    private DecodeUtils() {
    }

    /** The server's data field, sent unencrypted here, as text. */
    public static String decodeData(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}

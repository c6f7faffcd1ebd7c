/*
 * Process-wide static settings: header constants, debug flags read at client build time, and a log
 * tag.
 */
package platform.http;

public class HttpConfig {
    public static final String CONNECTION = "Connection";
    public static final String KEEP_ALIVE = "keep-alive";

    public static boolean DEBUG_NET = false;
    public static boolean IS_DEBUG = false;

    public static String TAG = "OkClientHelper";
}

package cn.lorriren.sdkdepend;

import cn.lorriren.utils.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared headers for resource fetches; currently only the token header from the last refresh.
 */
public class LorrirenHttpHeaders {

    private static List<Header> headersForRes = new CopyOnWriteArrayList<>();

    /**
     * Returns the live list rather than a copy, so later token updates show up in it.
     */
    public static List<Header> forResourceFetch() {
        LogUtils.d("httpHeaders", "forResourceFetch:" + headersForRes.size());
        return headersForRes;
    }

    /**
     * Called only from getNewToken. The token header is replaced in a single step, so a reader never
     * sees an empty list once a token has been set.
     */
    static void updateToken(String newToken) {
        Header header = new Header("x-lorriren-token", newToken);
        if (headersForRes.isEmpty()) {
            headersForRes.add(header);
        } else {
            headersForRes.set(0, header);
        }
        LogUtils.d("httpHeaders", "updateToken");
    }

}

// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.article.common.monitor.backfetch;

import android.content.Context;

public final class PermissionFetch {
    private PermissionFetch() {
    }

    /** No monitor server asks for files here: nothing is sent. */
    public static void uploadPermissionFile(Context context) {
    }
}

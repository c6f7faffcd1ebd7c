// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.frameworks.baselib.log;

import android.content.Context;

public final class LogLib {
    public interface ILogDelegate {
        boolean isNetworkAvailable(Context context);
    }

    private static ILogDelegate delegate;

    private LogLib() {
    }

    public static void init(ILogDelegate logDelegate) {
        delegate = logDelegate;
    }
}

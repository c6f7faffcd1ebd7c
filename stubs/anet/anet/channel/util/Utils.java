// Stand-in for the Alibaba network library's Utils (anet.channel.util.Utils), not served: the application context.
package anet.channel.util;

import android.content.Context;

public final class Utils {
    private Utils() {
    }

    /** The running application, looked up from the framework's current activity thread. */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}

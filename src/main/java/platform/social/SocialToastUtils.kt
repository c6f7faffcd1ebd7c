package platform.social

import android.os.Handler
import android.os.Looper
import platform.android.util.ToastUtils

/**
 * Toasts from the share and sign-in code, which may run off the main thread.
 */
object SocialToastUtils {
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun show(msg: String) {
        main.post { ToastUtils.show(msg) }
    }
}

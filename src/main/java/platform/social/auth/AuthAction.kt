/*
 * Wraps one auth request. A Builder collects the activity, the platform and an optional listener,
 * and doAuth hands them to SocialHelper when the platform's client is installed, otherwise it
 * shows a toast asking the user to install it.
 */
package platform.social.auth

import android.app.Activity

import platform.social.SocialHelper
import platform.social.SocialToastUtils

class AuthAction private constructor(
        val activity: Activity,
        val platform: AuthPlatform,
        val listener: AuthListener?
) {

    fun doAuth() {
        if (SocialHelper.isClientInstall(platform)) {
            SocialHelper.doAuth(activity, platform, listener)
        } else {
            SocialToastUtils.show("请安装客户端")
        }
    }

    class Builder(private val activity: Activity) {

        /**
         * Because this is lateinit, calling build() before platform() throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var platform: AuthPlatform
        private var listener: AuthListener? = null

        fun platform(platform: AuthPlatform): Builder {
            this.platform = platform
            return this
        }

        fun listener(listener: AuthListener?): Builder {
            this.listener = listener
            return this
        }

        fun build(): AuthAction {
            return AuthAction(
                    activity = activity,
                    platform = platform,
                    listener = listener)
        }
    }
}

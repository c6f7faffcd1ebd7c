package platform.social.auth

/**
 * Told how a sign-in ends. onContinue brings the code that the app still has to exchange;
 * onComplete brings the finished tokens.
 */
interface AuthListener {
    fun onStart(platform: AuthPlatform) {}

    fun onComplete(platform: AuthPlatform, data: Map<String, String>)

    fun onContinue(platform: AuthPlatform, content: String)

    fun onCancel(platform: AuthPlatform)

    fun onError(platform: AuthPlatform, throwable: Throwable)
}

package platform.social.auth

/**
 * An AuthListener that does nothing; subclasses override what they need.
 */
open class DefaultAuthListener : AuthListener {
    override fun onComplete(platform: AuthPlatform, data: Map<String, String>) {
    }

    override fun onContinue(platform: AuthPlatform, content: String) {
    }

    override fun onCancel(platform: AuthPlatform) {
    }

    override fun onError(platform: AuthPlatform, throwable: Throwable) {
    }
}

package platform.social.share

/**
 * Told how a share ends.
 */
interface ShareListener {
    fun onResult(platform: SharePlatform)

    fun onCancel(platform: SharePlatform)

    fun onError(platform: SharePlatform, throwable: Throwable)
}

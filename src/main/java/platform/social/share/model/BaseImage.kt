package platform.social.share.model

/**
 * An image to share, from one source: a url, a local file or a resource ("" and 0 mean none).
 */
class BaseImage private constructor(
        val url: String = "",
        val localPath: String = "",
        val localResId: Int = 0
) {
    companion object {
        @JvmStatic
        fun fromUrl(url: String) = BaseImage(url = url)

        @JvmStatic
        fun fromLocalPath(localPath: String) = BaseImage(localPath = localPath)

        @JvmStatic
        fun fromLocalResId(localResId: Int) = BaseImage(localResId = localResId)
    }
}

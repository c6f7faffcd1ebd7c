package platform.social.share.processor

import platform.social.share.SharePlatform
import platform.social.share.model.BaseLink

/**
 * Adjusts a link just before it is shared to a platform.
 */
interface LinkProcessor {
    fun process(platform: SharePlatform, link: BaseLink)
}

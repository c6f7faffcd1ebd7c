/*
 * Holds the cache version; zero makes SkyAnimationResManager copy bundled assets.
 */
package com.bytedance.bdtracker

object SkyAnimationVersion {
    @JvmStatic
    var cacheVersion = 0
}

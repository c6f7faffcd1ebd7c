package com.bytedance.bdtracker

object SkyAnimationVersion {
    /**
     * This value lives in memory only, so it is 0 again at every process start.
     */
    private var cacheVersion = 0

    @JvmStatic
    fun getCacheVersion(): Int {
        return cacheVersion
    }

    @JvmStatic
    fun setCacheVersion(cacheVersion: Int) {
        this.cacheVersion = cacheVersion
    }
}

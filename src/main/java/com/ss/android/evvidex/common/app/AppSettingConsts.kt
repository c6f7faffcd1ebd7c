/*
 * Holds process-wide app settings in memory: two plain flags, plus an image host and an
 * upload-image limit that fill themselves lazily. On a read with no usable cached value, each lazy
 * getter asks AppSettingManager for the stored setting and, if that is still unusable, falls back
 * to a built-in default. It keeps the result so later reads skip the lookup. Setters ignore
 * unusable input, so once filled, the cache only ever moves from one usable value to another.
 */
package com.ss.android.evvidex.common.app

object AppSettingConsts {

    /**
     * 是否自动添加图片水印
     */
    @get:JvmName("addWallpaperWaterValue")
    @set:JvmName("addWallpaperWaterValue")
    var addWallpaperWater : Boolean = false

    @get:JvmName("redPacketVisibleValue")
    @set:JvmName("redPacketVisibleValue")
    var redPacketVisible : Boolean = false

    @get:JvmName("appImageHostValue")
    @set:JvmName("appImageHostValue")
    var appImageHost: String
        get() {
            // A blank cache means nothing usable yet, so the stored host is read; the manager
            // returns the same built-in host when its key is absent.
            if (mAppImageHost.isNullOrBlank()) {
                mAppImageHost = AppSettingManager.instance().getAppImageHost()
            }
            if (mAppImageHost.isNullOrBlank()) {
                mAppImageHost = "images.example"
            }
            return this.mAppImageHost
        }
        set(value) {
            // Blank input is dropped and the last usable host is kept.
            if (!value.isNullOrBlank()) {
                this.mAppImageHost = value
            }
        }

    @get:JvmName("maxUploadImageCountValue")
    @set:JvmName("maxUploadImageCountValue")
    var maxUploadImageCount: Int
        get() {
            // Zero or negative counts as unset: a stored -5 also fails the second check and
            // becomes 30.
            if (mMaxUploadImageCount <= 0) {
                mMaxUploadImageCount = AppSettingManager.instance().getMaxUploadImageCount()
            }
            if (mMaxUploadImageCount <= 0) {
                mMaxUploadImageCount = 30
            }
            return this.mMaxUploadImageCount
        }
        set(value) {
            if (value > 0) {
                this.mMaxUploadImageCount = value
            }
        }

    /*
     * Kotlin callers use these both as properties and through getters and setters; the
     * functions are the ones Java sees.
     */
    fun setAddWallpaperWater(value: Boolean) {
        addWallpaperWater = value
    }

    fun getRedPacketVisible(): Boolean = redPacketVisible

    fun setRedPacketVisible(value: Boolean) {
        redPacketVisible = value
    }

    fun getAppImageHost(): String = appImageHost

    fun setAppImageHost(value: String) {
        appImageHost = value
    }

    fun getMaxUploadImageCount(): Int = maxUploadImageCount

    fun setMaxUploadImageCount(value: Int) {
        maxUploadImageCount = value
    }

    private var mAppImageHost: String = ""
    private var mMaxUploadImageCount: Int = 0

}

package com.ss.android.evvidex.common.app

object AppSettingConsts {

    /**
     * 是否自动添加图片水印
     */
    var addWallpaperWater : Boolean = false

    var redPacketVisible : Boolean = false

    var appImageHost: String
        get() {
            // Loaded lazily from settings on first read. If that is blank too, the fixed host is
            // used, so this getter never returns a blank string.
            if (mAppImageHost.isNullOrBlank()) {
                mAppImageHost = AppSettingManager.instance().getAppImageHost()
            }
            if (mAppImageHost.isNullOrBlank()) {
                mAppImageHost = "https://images.example"
            }
            return this.mAppImageHost
        }
        set(value) {
            // Blank values are ignored, so a setter call can never clear the cached host.
            if (!value.isNullOrBlank()) {
                this.mAppImageHost = value
            }
        }

    var maxUploadImageCount: Int
        get() {
            // Zero or less means not loaded yet. The result is always positive: a stored 0 falls
            // back to 30.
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

    private var mAppImageHost: String = ""
    private var mMaxUploadImageCount: Int = 0

}

/*
 * Shows a single image, whose address arrives in the launching intent, under a navigation bar; the
 * left navigation button, a tap on the image and the system back key all close the screen through
 * onBackPressed with the same exit animation.
 */
package com.ss.android.evvidex.publish.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView
import com.ss.android.evvidex.common.util.ImageLoaderUtils

import platform.android.extension.bind
import platform.android.extension.noDoubleClick

/**
 * @类描述：营业执照
 */
class LicensePhotoActivity : BaseSwipeActivity() {

    private val mNavigationView by bind<SimpleNavigationView>(R.id.simple_navigation_view)
    private val licensePhotoIv by bind<ImageView>(R.id.iv_license)

    /**
     * 营业执照图片地址
     */
    private var picUrl = ""

    companion object{
        /**
         * Builds the launch intent; the picUrl key must match the one read in parseArguments, and
         * referer is put alongside it.
         */
        @JvmStatic
        fun createIntent(activity: Activity, licensePicUrl: String, referer: String): Intent {
            return Intent(activity, LicensePhotoActivity::class.java).apply {
                putExtra("picUrl", licensePicUrl)
                putExtra("referer", referer)
            }
        }
    }

    override fun parseArguments(intent: Intent?): Boolean {
        val result = super.parseArguments(intent)
        // A missing picUrl falls back to the built-in default address; false is returned only when
        // the intent or its extras are null.
        picUrl = intent?.extras?.getString("picUrl", "https://s1.images.example/content-image/201907/539769605d46630074087f9eb48abbeb.jpg") ?: return false
        return result
    }

    override fun getViewLayout(): Int {
        return R.layout.activity_license_photo
    }

    override fun initializeView(savedInstanceState: Bundle?) {
        super.initializeView(savedInstanceState)
        mNavigationView.setTitleText(resources.getString(R.string.businiess_profile_card))
        mNavigationView.setLeftOnClickListener({
            onBackPressed()
        })
        // The image is loaded once here when the view is set up; firstLoad adds no further
        // loading.
        ImageLoaderUtils.displayImage(this, picUrl, licensePhotoIv)
        licensePhotoIv.noDoubleClick {
            onBackPressed()
        }
    }

    override fun firstLoad() {
    }

    override fun onBackPressed() {
        // The exit transition is set before the base back handling closes the screen.
        overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_alpha)
        super.onBackPressed()
    }

}

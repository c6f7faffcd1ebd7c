/*
 * Shows a preview fragment full-screen and makes the status bar transparent each time the activity
 * resumes. onCreate places the fragment in the layout's container, and onResume redraws the status
 * bar overlay, whose colour depends on the Android version.
 */
package com.ss.android.evvidex.main.controller

import android.os.Build
import android.os.Bundle

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.splash.controller.AppPreviewFragment

import platform.android.extension.fillStatusBarColor
import platform.android.util.ImmersedStatusBarHelper

@PageName("page_tag_list")
class AppLandPageActivity : BaseActivity() {
    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadPreviewFragment()
    }

    private fun loadPreviewFragment() {
        val fragmentManager = supportFragmentManager
        // An AppPreviewFragment already in the container is reused, for example after recreation,
        // so only a missing one is built from this page's name.
        val previewFragment = fragmentManager.findFragmentById(R.id.fragment_container) as? AppPreviewFragment
                ?: AppPreviewFragment.newInstance(pageName as String)
        // Allowing state loss means the commit does not throw if the state was already saved; the
        // replace may then be lost.
        fragmentManager.beginTransaction().replace(R.id.fragment_container, previewFragment).commitAllowingStateLoss()
    }

    override fun getViewLayout(): Int = R.layout.activity_fragment_container

    override fun firstLoad() {}

    override fun onResume() {
        super.onResume()
        val transparent = true
        applyStatusBarStyle(transparent)
    }

    private fun applyStatusBarStyle(transparent: Boolean) {
        // With transparent set to true, alpha is 0 and the overlay is fully clear.
        val alpha = if (transparent) 0 else 255
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // alpha != 0 is false here, since alpha is 0.
            fillStatusBarColor(R.color.transparent, alpha != 0)
            ImmersedStatusBarHelper.addTranslucentView(this, alpha, 255, 255, 255)
        } else {
            // Below Android M the overlay colour is grey (128, 131, 135) instead of white.
            ImmersedStatusBarHelper.addTranslucentView(this, alpha, 128, 131, 135)
        }
    }
}

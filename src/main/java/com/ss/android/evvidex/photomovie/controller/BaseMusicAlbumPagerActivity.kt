/*
 * Activity base that sets a transparent status bar and lets a registered BackHandledFragment claim
 * back presses. A fragment registers through setSelectedFragment. onBackPressed asks that fragment
 * first, then pops the fragment back stack, and uses the default handling only when the stack is
 * empty.
 */
package com.ss.android.evvidex.photomovie.controller

import android.os.Build
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.base.BackHandledInterface
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import platform.android.extension.fillStatusBarColor
import platform.android.util.ImmersedStatusBarHelper

abstract class BaseMusicAlbumPagerActivity : BaseSwipeActivity(), BackHandledInterface {
    private var selectedFragment: BackHandledFragment? = null

    override fun setStatusBar() {
        ImmersedStatusBarHelper.setTranslucentForImageViewInFragment(this, null)
        // The status-bar fill and translucent view are applied only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fillStatusBarColor(R.color.transparent,false)
            ImmersedStatusBarHelper.addTranslucentView(this, 0, 255, 255, 255)
        }
    }

    override fun setSelectedFragment(selectedFragment: BackHandledFragment?) {
        this.selectedFragment = selectedFragment
    }

    override fun getSelectedFragment(): BackHandledFragment? {
        return selectedFragment
    }

    override fun onBackPressed() {
        // A null selected fragment counts as unhandled.
        val handled = selectedFragment != null && selectedFragment?.onBackPressed() == true

        if (!handled) {
            // Pops one back-stack entry per press and leaves the activity only when none remain.
            if (supportFragmentManager.backStackEntryCount == 0) {
                super.onBackPressed()
            } else {
                supportFragmentManager.popBackStack()
            }
        }
    }

}

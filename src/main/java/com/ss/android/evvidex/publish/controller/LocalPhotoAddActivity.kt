/*
 * Hosts LocalPhotoStartFragment in a single fragment container and builds it from a bundle that
 * travels inside the launching intent. createArgsBundle puts a PhotoSelectedPram into a page
 * bundle, and createIntent nests that bundle under "fragment_bundle". On a fresh start, onCreate
 * reads it back to build the fragment. Back presses go first to the contained fragment when it
 * implements BaseBackPressedInterface.
 */
package com.ss.android.evvidex.publish.controller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.BaseBackPressedInterface
import com.ss.android.evvidex.common.entity.PhotoSelectedPram

class LocalPhotoAddActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun createIntent(pageRefer: PageRefer, fragmentBundle: Bundle): Intent? {
            // The fragment bundle is nested rather than merged, so its keys cannot collide with
            // those of the page bundle; onCreate reads it back under the same key.
            return Intent(pageRefer.activityContext as Context, LocalPhotoAddActivity::class.java).also {
                it.putExtras(pageRefer.newBundle().also {
                    it.putBundle("fragment_bundle", fragmentBundle)
                })
            }
        }

        fun createArgsBundle(pageRefer: PageRefer, photoSelectedPram: PhotoSelectedPram): Bundle {
            return pageRefer.newBundle().also {
                it.putSerializable("photo_selected_pram", photoSelectedPram)
            }
        }
    }

    override fun firstLoad() { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fm = supportFragmentManager
        var fragment: Fragment? = fm.findFragmentById(R.id.fragment_container)
        if (fragment == null) {
            fragment = null
        }

        if (savedInstanceState == null) {
            // With no extras or no nested bundle there is nothing to build, so the activity closes
            // before any transaction.
            val fragmentBundle = intent?.extras?.getBundle("fragment_bundle") ?: run {
                finish()
                return
            }
            fragment = LocalPhotoStartFragment.newInstance(fragmentBundle)
        } else if (fragment !is LocalPhotoStartFragment) {
            finish()
            return
        }

        // Allowing state loss lets the commit go through even if state has already been saved.
        fm.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss()
        firstLoad()
    }

    override fun getViewLayout() = R.layout.activity_fragment_container

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment is BaseBackPressedInterface) {
            val backManager = fragment as BaseBackPressedInterface
            // A true result means the fragment consumed the press, so the default back handling is
            // skipped.
            if (backManager.onBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }
}

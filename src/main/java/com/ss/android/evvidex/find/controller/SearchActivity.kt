/*
 * Hosts SearchFragment in a container and passes back presses to it. The activity finishes, with a
 * slide-out animation, only when the fragment does not handle the press. It meets
 * BackHandledInterface by simply storing the selected fragment. It also makes the status bar
 * translucent and fills it with a colour on Android M and above, and newIntent builds a launch
 * intent that carries the referer bundle.
 */
package com.ss.android.evvidex.find.controller

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.base.BackHandledInterface
import com.ss.android.evvidex.common.base.BaseActivity
import kotlin.jvm.JvmStatic
import platform.android.extension.fillStatusBarColor
import platform.android.util.ImmersedStatusBarHelper

class SearchActivity : BaseActivity(), BackHandledInterface {
    override fun getViewLayout() = R.layout.search_activity
    /**
     * Set in onCreate, before any back press can reach onBackPressed.
     */
    lateinit var mSearchFragment: SearchFragment
    private var selectedFragment: BackHandledFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSearchFragment = SearchFragment.newInstance(this)
        supportFragmentManager.beginTransaction().also {
            it.replace(R.id.fragment_container, mSearchFragment)
        }.commitAllowingStateLoss()
    }

    override fun firstLoad() {}

    override fun onBackPressed() {
        // Any result from the fragment other than true finishes the activity, including null when
        // the fragment is detached.
        if (mSearchFragment.takeIf { it.activity != null }?.onBackPressed() != true) {
            finish()
            overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_right)
        }
    }

    override fun setStatusBar() {
        ImmersedStatusBarHelper.setTranslucentForImageViewInFragment(this, null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fillStatusBarColor(R.color.sezhi_1, true)
        }
    }

    override fun setSelectedFragment(selectedFragment: BackHandledFragment?) {
        this.selectedFragment = selectedFragment
    }

    override fun getSelectedFragment() = selectedFragment

    companion object {
        @JvmStatic
        fun newIntent(context: Context, refer: PageRefer): Intent {
            return Intent(context, SearchActivity::class.java).also {
                it.putExtras(newBundle(refer))
            }
        }
    }
}

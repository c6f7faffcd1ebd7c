/*
 * Hosts UserHistoryWroksFragment in the activity_fragment_container layout. It reuses a fragment
 * of that type already in the container, or else builds one with newInstance. buildIntent copies
 * the PageRefer bundle into the intent and targets this activity.
 */
package com.ss.android.evvidex.mine.controller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.BaseSwipeActivity

class UserHistoryWorksActivity : BaseSwipeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragmentManager = supportFragmentManager
        val existFragment = fragmentManager.findFragmentById(R.id.fragment_container)
        // After recreation the restored fragment is reused and replaced with itself, so its state
        // is kept.
        val fragment: Fragment = if (existFragment !is UserHistoryWroksFragment) {
            UserHistoryWroksFragment.newInstance(this)
        } else {
            existFragment
        }
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, fragment).commitAllowingStateLoss()
        // firstLoad has an empty body in this activity.
        firstLoad()
    }

    override fun firstLoad() {

    }

    override fun getViewLayout(): Int = R.layout.activity_fragment_container

    companion object {

        @JvmStatic
        fun buildIntent(pageRefer: PageRefer): Intent {
            return Intent().apply {
                putExtras(pageRefer.newBundle())
                // The referrer's activity context serves as the Context that setClass requires.
                setClass(pageRefer.activityContext as Context, UserHistoryWorksActivity::class.java)
            }
        }
    }
}

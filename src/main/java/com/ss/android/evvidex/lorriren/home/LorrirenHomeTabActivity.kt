/*
 * Switches between two tab fragments in one activity: cloud photos at index 0 and recognised
 * people at index 1. Each tab's fragment is created on its first selection and cached in tabs. The
 * activity opens on tab 0.
 */
package com.ss.android.evvidex.lorriren.home

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.common.base.TCIntentBuilder
import com.ss.android.evvidex.lorriren.home.people.LorrirenPeopleRecognizeFragment

/**
 * The cloud album's home: one tab with the photos synced to the cloud, one with the people
 * recognised on this device.
 */
class LorrirenHomeTabActivity : BaseSwipeActivity() {

    companion object Launcher {
        fun buildIntent(pageRefer: String): Intent {
            return TCIntentBuilder()
                .appendPageRefer(pageRefer)
                .append(LorrirenHomeTabActivity::class.java)
                .build()
        }
    }

    private val tabs = arrayOfNulls<Fragment>(2)

    override fun getViewLayout(): Int = R.layout.lorriren_home_tab_activity

    override fun firstLoad() {
    }

    override fun initializeView(savedInstanceState: Bundle?) {
        super.initializeView(savedInstanceState)
        findViewById<TextView>(R.id.lorriren_home_tab_tv_cloud).setOnClickListener { selectTab(0) }
        findViewById<TextView>(R.id.lorriren_home_tab_tv_people).setOnClickListener { selectTab(1) }
        selectTab(0)
    }

    private fun selectTab(index: Int) {
        findViewById<TextView>(R.id.lorriren_home_tab_tv_cloud).isSelected = index == 0
        findViewById<TextView>(R.id.lorriren_home_tab_tv_people).isSelected = index == 1
        // Example: the first tap on people creates a LorrirenPeopleRecognizeFragment into tabs[1],
        // and later taps reuse that object.
        val fragment = tabs[index] ?: (if (index == 0) LorrirenCloudImageFragment() else LorrirenPeopleRecognizeFragment())
            .also { tabs[index] = it }
        // replace removes the other tab's fragment from the container, so its view is rebuilt when
        // that tab is shown again. commitAllowingStateLoss lets the switch go through even after
        // state is saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.lorriren_home_tab_fl_body, fragment)
            .commitAllowingStateLoss()
    }
}

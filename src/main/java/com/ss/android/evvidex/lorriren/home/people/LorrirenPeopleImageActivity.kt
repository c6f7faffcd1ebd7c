/*
 * Wraps LorrirenPeopleImageFragment in an activity launched through buildIntent, which puts the
 * person's id under KEY_PEOPLE_ID.
 */
package com.ss.android.evvidex.lorriren.home.people

import android.content.Intent

import androidx.fragment.app.Fragment

import com.ss.android.evvidex.common.base.BaseFragmentWrapperActivity
import com.ss.android.evvidex.common.base.TCIntentBuilder

/** The photos of one recognised person; the intent's extras become the fragment's arguments. */
class LorrirenPeopleImageActivity : BaseFragmentWrapperActivity() {

    companion object Launcher {
        /**
         * The fragment reads its argument under this same key, so the two sides must stay in step.
         */
        const val KEY_PEOPLE_ID = "people_id"

        fun buildIntent(pageRefer: String, peopleId: Long): Intent {
            return TCIntentBuilder()
                .appendPageRefer(pageRefer)
                .append(KEY_PEOPLE_ID, peopleId)
                .append(LorrirenPeopleImageActivity::class.java)
                .build()
        }
    }

    override fun getFragment(): Fragment = LorrirenPeopleImageFragment()
}

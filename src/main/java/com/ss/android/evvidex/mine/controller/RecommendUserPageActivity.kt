/*
 * Hosts RecommendPhotographersFragment in the fragment container and passes the launching intent's
 * extras to it unchanged as arguments. The activity finishes right away if there is no intent or
 * the intent has no extras.
 */
package com.ss.android.evvidex.mine.controller

import android.os.Bundle
import com.bytedance.bdtracker.AppUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BackHandleActivity

class RecommendUserPageActivity : BackHandleActivity() {

    override fun firstLoad() {

    }

    override fun getViewLayout(): Int {
        return R.layout.activity_recommend_user
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent ?: return finish()
        val extras = intent.extras ?: return finish()
        attachFragment(extras)
        AppUtils.finishExtraInstances(AppUtils.getMemoryCategoryLevel(), this)
    }

    private fun attachFragment(bundle: Bundle) {
        val fragmentManager = supportFragmentManager
        // If the container already holds this fragment, such as after recreation, it is kept as is
        // so its state survives.
        val existFragment = fragmentManager.findFragmentById(R.id.fragment_container)
        when (existFragment) {
            is RecommendPhotographersFragment -> {

            }
            else -> {
                val fragment = RecommendPhotographersFragment()
                fragment.arguments = bundle
                val transaction = fragmentManager.beginTransaction()
                // This commit goes through even after state has been saved, but the change may
                // then be lost on restore.
                transaction.replace(R.id.fragment_container, fragment).commitAllowingStateLoss()
            }
        }
    }

    override fun finishTransition() {
        // Fades in and out in place of the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}

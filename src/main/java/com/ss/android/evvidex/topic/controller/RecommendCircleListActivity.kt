/*
 * Hosts either the recommended circle list or one post's circle list in a single activity under a
 * navigation bar. launchRecommend and launchDetail put the fragment's arguments under
 * "fragment_bundle", a "target" selector of 0 or 1, and an optional title. onCreate reads the
 * selector to choose the fragment, places it in fl_content, and sets up the back button and title.
 * Both launchers do nothing when the lifecycle does not resolve to a BaseActivity.
 */
package com.ss.android.evvidex.topic.controller

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle

import com.bytedance.bdtracker.AppUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BackHandleActivity
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.mine.controller.BaseRecyclerListFragment
import com.ss.android.evvidex.topic.model.CircleListAdapter

import platform.android.extension.bind
import platform.http.PageLifecycle

class RecommendCircleListActivity : BackHandleActivity() {
    private val navigationView by bind<SimpleNavigationView>(R.id.simple_navigation_view)

    /**
     * Closing the screen fades out instead of using the default transition.
     */
    override fun finishTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Empty, since the hosted fragment starts its own load.
     */
    override fun firstLoad() {
    }

    override fun getViewLayout(): Int {
        return R.layout.activity_photography_contest
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "target" reads as -1 and, like any unknown value, falls back to the recommend
        // list.
        val fragment: BaseRecyclerListFragment<TagModel, BaseViewHolder, CircleListAdapter> = when (intent.getIntExtra("target", -1)) {
            0 -> RecommendCircleListFragment.newInstance(intent.getBundleExtra("fragment_bundle"))
            1 -> DetailCircleListFragment.newInstance(intent.getBundleExtra("fragment_bundle"))
            else -> RecommendCircleListFragment.newInstance(intent.getBundleExtra("fragment_bundle"))
        }

        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_content, fragment)
            .commitAllowingStateLoss()
        navigationView.setLeftOnClickListener { onBackPressed() }
        // When no title was put on the intent, getStringExtra returns null and that is passed as
        // the title.
        navigationView.setTitleText(intent.getStringExtra("title"))
    }

    companion object {
        @JvmStatic
        fun launchRecommend(pageLifecycle: PageLifecycle, pageName: String, tagCollectionType: String, title: String?) {
            val baseActivity: BaseActivity? = AppUtils.toBaseActivity(pageLifecycle)
            if (baseActivity != null) {
                val intent = Intent()
                // The fragment reads its own referer from the bundle, so this extra is not the one
                // the fragment uses.
                intent.putExtra("referer", pageName)
                intent.putExtra("fragment_bundle", RecommendCircleListFragment.createArguments(pageName, tagCollectionType))
                intent.putExtra("target", 0)
                if (title != null) {
                    intent.putExtra("title", title)
                }
                // An explicit component ties the intent to this activity class.
                intent.component = ComponentName(baseActivity, RecommendCircleListActivity::class.java)
                baseActivity.startActivity(intent)
            }
        }

        @JvmStatic
        fun launchDetail(pageLifecycle: PageLifecycle, pageName: String, postId: String, tagId: String, title: String?) {
            val baseActivity: BaseActivity? = AppUtils.toBaseActivity(pageLifecycle)
            if (baseActivity != null) {
                val intent = Intent()
                intent.putExtra("referer", pageName)
                intent.putExtra("fragment_bundle", DetailCircleListFragment.newArguments(pageName, postId, tagId))
                // Selector value 1 makes onCreate build a DetailCircleListFragment from the
                // bundle.
                intent.putExtra("target", 1)
                if (title != null) {
                    intent.putExtra("title", title)
                }
                intent.component = ComponentName(baseActivity, RecommendCircleListActivity::class.java)
                baseActivity.startActivity(intent)
            }
        }
    }
}

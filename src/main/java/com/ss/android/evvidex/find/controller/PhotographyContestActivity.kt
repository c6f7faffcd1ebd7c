/*
 * Shell activity for the photography contest list. onCreate puts PhotographyContestFragment into
 * the content frame and sets up the navigation bar with a back action, the contest title and a hot
 * icon to the left of the title. The fragment does all list loading, so firstLoad is empty here.
 * The companion start method opens this screen from a page lifecycle, passing the caller's page
 * name as the referer, and finishTransition fades the screen out.
 */
package com.ss.android.evvidex.find.controller

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.bytedance.bdtracker.AppUtils
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BackHandleActivity
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView
import kotlin.jvm.JvmStatic
import platform.android.extension.bind
import platform.http.PageLifecycle

class PhotographyContestActivity : BackHandleActivity(){

    override fun getViewLayout(): Int {
        return R.layout.activity_photography_contest
    }

    private val navigationView: SimpleNavigationView by bind(R.id.simple_navigation_view)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity passes itself as the PageRefer used for the fragment's arguments, and
        // commitAllowingStateLoss lets the commit go ahead even after state has been saved.
        supportFragmentManager.beginTransaction().replace(
                R.id.fl_content, PhotographyContestFragment.newInstance(this)
        ).commitAllowingStateLoss()

        navigationView.setLeftOnClickListener { onBackPressed() }
        navigationView.setTitleText(resources.getString(R.string.photography_contest))
        val drawable = ContextCompat.getDrawable(navigationView.context, R.drawable.ic_hot)
        navigationView.titleTextView?.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null)
        // Puts a 5dp gap, converted to pixels, between the icon and the title text.
        navigationView.titleTextView?.compoundDrawablePadding = UIUtils.dip2Px(navigationView.context, 5f).toInt()
    }

    override fun firstLoad() {
    }

    companion object {
        /**
         * 摄影比赛
         */
        @JvmStatic
        fun start(pageLifecycle: PageLifecycle, pageName: String) {
            // Returns without opening anything when the lifecycle does not resolve to a base
            // activity.
            val activity = AppUtils.toBaseActivity(pageLifecycle) ?: return
            val intent = Intent()
                    .also {
                        it.putExtra("referer", pageName)
                        it.component = ComponentName(
                                activity, PhotographyContestActivity::class.java)
                    }
            activity.startActivity(intent)
        }
    }

    override fun finishTransition() {
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out)
    }

}

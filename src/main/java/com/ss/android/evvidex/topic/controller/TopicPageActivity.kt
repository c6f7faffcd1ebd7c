/*
 * Hosts the topic page, which is a styled navigation bar plus a single TopicPageFragment placed in
 * fragment_container. onCreate styles the title and back button first, then adds the fragment
 * unless the container already holds one. The fragment receives the referer in its arguments. The
 * Launcher builds the intent with the referer extra, and startTopicWithTag also adds tab and
 * tag-id extras.
 */
package com.ss.android.evvidex.topic.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BackHandleActivity
import platform.android.extension.bind
import platform.android.extension.findDrawable
import platform.android.extension.noDoubleClick

/**
 * 话题页面容器
 */
class TopicPageActivity : BackHandleActivity() {

    private val pageTitleTv by bind<TextView>(R.id.page_title)
    private val backBtn by bind<TextView>(R.id.left_btn)
    private val navigateBarLayout by bind<View>(R.id.navigate_layout)

    override fun getViewLayout(): Int {
        return R.layout.activity_topic_pager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupNavBar();
        setupFragment()
    }

    private fun setupNavBar() {
        navigateBarLayout.setBackgroundColor(navigateBarLayout.context.resources.getColor(R.color.sezhi_1))
        pageTitleTv.setText(R.string.circle)
        pageTitleTv.typeface = android.graphics.Typeface.DEFAULT_BOLD
        val backDrawable = findDrawable(R.drawable.ic_back_bold)
        // Bounds must be set here because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, does not size the drawable itself.
        backDrawable.setBounds(0, 0, backDrawable.intrinsicWidth, backDrawable.intrinsicHeight)
        backBtn.setCompoundDrawables(backDrawable, null, null, null)
        (backBtn.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // The margin is applied only when the layout params support margins; otherwise the
            // safe cast skips this block.
            leftMargin = backBtn.context.resources.getDimensionPixelSize(R.dimen.margin_page)
        }
        backBtn.setPadding(0, 0, 0, 0)
        // The back button routes to onBackPressed.
        backBtn.noDoubleClick { onBackPressed() }
    }


    private fun setupFragment() {
        val fm = supportFragmentManager
        // When the activity is recreated, the restored fragment is already in the container, so no
        // second one is created.
        if (fm.findFragmentById(R.id.fragment_container) is TopicPageFragment) {
            return
        }
        val fragment = TopicPageFragment()
        val bundle = Bundle()
        bundle.putString("referer", mReferer)
        fragment.arguments = bundle
        // commitAllowingStateLoss lets the commit go through even after the state has been saved,
        // accepting that this transaction may be lost on restore.
        fm.beginTransaction().replace(R.id.fragment_container,
                fragment).commitAllowingStateLoss()
    }

    override fun finishTransition() {
        // Fades in and out when the activity finishes.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Left empty, because the hosted fragment loads the content.
     */
    override fun firstLoad() {

    }

    companion object Launcher {
        fun startTopic(activity: Activity, refer: String) {
            val intent = Intent(activity, TopicPageActivity::class.java)
            val bundle = Bundle()
            bundle.putString("referer", refer)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }

        /**
         * Same as startTopic, but it also stores the "paramTab" and "paramTagId" extras.
         */
        fun startTopicWithTag(activity: Activity, refer: String, paramTagId: Int) {
            val intent = Intent(activity, TopicPageActivity::class.java)
            val bundle = Bundle()
            bundle.putString("referer", refer)
            bundle.putString("paramTab", "已加入")
            bundle.putInt("paramTagId", paramTagId)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }
}

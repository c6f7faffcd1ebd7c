package com.ss.android.evvidex.dynamic.controller

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bytedance.bdtracker.StatusCallback
import com.google.android.material.tabs.TabLayout
import com.ss.android.evvidex.R
import com.ss.android.evvidex.chat.ChatConversationListFragment
import com.ss.android.evvidex.common.applog.StayPageLogHelper
import com.ss.android.evvidex.common.base.BaseFragment

/**
 * The message page: a "动态" tab (notices, followers, likes, comments and event news) and a "私信"
 * tab (chat conversations). Page type "conversation" opens on the chat tab.
 */
class ReviewFragment : BaseFragment(), StatusCallback {

    private var startTime = 0L

    override fun getLayoutResId(): Int = R.layout.fragment_review

    override fun initializeView(view: View, savedInstanceState: Bundle?) {
        super.initializeView(view, savedInstanceState)
        val pager = view.findViewById<ViewPager>(R.id.review_vp_pages)!!
        val tabs = view.findViewById<TabLayout>(R.id.review_tl_tabs)!!
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int = 2

            override fun getItem(position: Int): Fragment = if (position == 0) {
                MessageDynamicFragment().also { it.arguments = Bundle().apply { putString("referer", pageName) } }
            } else {
                ChatConversationListFragment().also { it.arguments = Bundle().apply { putString("referer", pageName) } }
            }

            override fun getPageTitle(position: Int): CharSequence =
                getString(if (position == 0) R.string.review_tab_dynamic else R.string.review_tab_chat)
        }
        tabs.setupWithViewPager(pager)
        if (arguments?.getString(KEY_PAGE_TYPE) == "conversation") {
            pager.currentItem = 1
        }
    }

    override fun firstLoad() {
    }

    /** MainActivity shows this page as its message tab: the stay starts. */
    override fun onDone() {
        startTime = System.currentTimeMillis()
    }

    /** The message tab is left for enterFrom: the stay is logged. */
    override fun onFailed(enterFrom: String) {
        StayPageLogHelper.stayPageFragment(this, startTime, enterFrom)
    }

    companion object {
        private const val KEY_PAGE_TYPE = "page_type"

        /**
         * isMainTab marks the copy that MainActivity shows as its message tab.
         */
        @JvmStatic
        fun instantiation(pageType: String?, pageRefer: String?, isMainTab: Boolean): ReviewFragment {
            val fragment = ReviewFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_PAGE_TYPE, pageType)
                putString("referer", pageRefer)
                putBoolean("is_main_tab", isMainTab)
            }
            return fragment
        }

        @JvmStatic
        fun newInstance(pageType: String?, pageRefer: String?): ReviewFragment = instantiation(pageType, pageRefer, false)
    }
}

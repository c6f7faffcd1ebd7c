/*
 * Hosts a two-tab topic pager whose pages are both TopicListFragment instances: one recommended
 * list, and one joined list filtered by the tag id from the launching intent. onViewCreated sets
 * things up in order: it reads the intent extras, builds the adapter and fills it with tab
 * delegates, then attaches it to the ViewPager and the tab strip. A page-change listener keeps the
 * selected tab's text bold, using currentPosition to find the tab to unbold. A ViewPagerLogHelper
 * built over the adapter handles page view logging and follows the fragment's resume and pause.
 */
package com.ss.android.evvidex.topic.controller

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.applog.StayPageLogHelper
import com.ss.android.evvidex.common.applog.ViewPagerLogHelper
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.fragment.IPrimaryAction
import com.ss.android.evvidex.common.view.PagerSlidingTabStrip
import com.ss.android.evvidex.common.view.ViewPagerFixed
import com.ss.android.evvidex.common.view.fragment.TabFragmentDelegate
import com.ss.android.evvidex.common.view.fragment.TabFragmentPagerAdapter

class TopicPageFragment : BackHandledFragment() {
    private lateinit var pagerSlidingTabStrip: PagerSlidingTabStrip
    private lateinit var viewPager: ViewPagerFixed
    private lateinit var pagerAdapter: TabFragmentPagerAdapter
    /**
     * Index of the tab currently drawn bold; it starts at 0 to match the first tab bolded during
     * setup, so the first page change unbolds the right tab.
     */
    private var currentPosition = 0
    /**
     * Value of the paramTab extra; it is only compared against joinedLabel to pick the starting
     * page, and null leaves the pager on page 0.
     */
    private var tabParam: String? = null
    /**
     * Value of the paramTagId extra, 0 when absent; it is passed into the joined tab's arguments.
     */
    private var tagId: Int = 0

    private val recommendLabel = "推荐"
    private val joinedLabel = "已加入"

    override fun firstLoad() {
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_topic_user_pager
    }

    private var logHelper: ViewPagerLogHelper? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class supplies the inflated root, asserted non-null here; views must be bound
        // now because onViewCreated uses the lateinit fields.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        bindViews(view)
        return view
    }

    private fun bindViews(view: View) {
        pagerSlidingTabStrip = view.findViewById(R.id.topic_pagertabs)
        viewPager = view.findViewById(R.id.topic_view_pager)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Extras are read first because setupTabs passes tagId into the joined tab's arguments.
        readIntentExtras()
        val context = view.context
        // The adapter must exist before setupTabs fills it, and it is filled before being attached
        // to the pager and the tab strip.
        pagerAdapter = TabFragmentPagerAdapter(context, childFragmentManager)
        val helper = ViewPagerLogHelper(pagerAdapter as IPrimaryAction)
        helper.outerEnterFrom = mReferer
        logHelper = helper
        setupTabs()
        viewPager.adapter = pagerAdapter
        pagerSlidingTabStrip.setViewPager(viewPager)
        pagerSlidingTabStrip.setMaxWidthByIndicator(true, 13)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Moves the bold style from the old tab to the new one; children that are not
            // TextViews are skipped, but currentPosition is still updated. Example: selecting page
            // 1 from page 0 sets child 0 to normal and child 1 to bold.
            override fun onPageSelected(position: Int) {
                val preTextView =
                    pagerSlidingTabStrip.getTabsContainer().getChildAt(currentPosition)
                if (preTextView is TextView) {
                    unboldTab(preTextView)
                }
                val textView = pagerSlidingTabStrip.getTabsContainer().getChildAt(position)
                if (textView is TextView) {
                    boldTab(textView)
                }
                currentPosition = position
            }

        }
        )
        //init tabView typeface
        val firstTab = pagerSlidingTabStrip.getTabsContainer().getChildAt(0)
        if (firstTab is TextView) {
            // The first tab is bolded only when its horizontal scale is exactly 1.
            if (firstTab.scaleX == 1f) {
                boldTab(firstTab)
            }
        }

        setInitialPage()
    }

    private fun setInitialPage() {
        // With no paramTab extra the pager keeps page 0. A switch to page 1 happens after the
        // listener is registered, so onPageSelected moves the bold style to the joined tab.
        val currentTab = tabParam ?: return
        if (currentTab == joinedLabel) {
            viewPager.setCurrentItem(1, false)
        } else {
            viewPager.setCurrentItem(0, false)
        }
    }

    private fun readIntentExtras() {
        tabParam = activity!!.intent.getStringExtra("paramTab")
        tagId = activity!!.intent.getIntExtra("paramTagId", 0)
    }


    private fun boldTab(tabView: TextView) {
        tabView.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
    }

    private fun unboldTab(tabView: TextView) {
        tabView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
    }


    private fun setupTabs() {
        val fragmentDelegateList = ArrayList<TabFragmentDelegate>()
        // The order here fixes the page indices that setInitialPage relies on: recommendLabel at
        // 0, joinedLabel at 1.
        val LABEL_LIST = ArrayList<String>().apply {
            add(recommendLabel)
            add(joinedLabel)
        }
        for (label in LABEL_LIST) {
            var cls: Class<*>? = null
            val args: Bundle
            when (label) {
                recommendLabel -> {
                    cls = TopicListFragment::class.java
                    args = TopicListFragment.createArguments(
                        "all",
                        "recommend"
                    )
                }

                joinedLabel -> {
                    cls = TopicListFragment::class.java
                    args = TopicListFragment.createArguments("all", "follow", tagId)
                }

                else -> {
                    args = newBundle(this)
                }
            }
            // Every tab's arguments carry this fragment's referer, whichever branch built them.
            args.putString("referer", mReferer)
            val tab = PagerSlidingTabStrip.Tab(label, label)
            fragmentDelegateList.add(TabFragmentDelegate(tab, cls, args))
        }
        pagerAdapter.setFragments(fragmentDelegateList)
    }

    override fun onDetach() {
        super.onDetach()
        try {
            // Clears Fragment's private child fragment manager field by reflection after
            // detaching; if the field is missing or inaccessible, the exception is ignored and
            // detach completes normally.
            val f = Fragment::class.java.getDeclaredField("mChildFragmentManager")
            f.isAccessible = true
            f.set(this, null)
        } catch (e: NoSuchFieldException) {
        } catch (e: IllegalAccessException) {
        }
    }

    override fun onResume() {
        super.onResume()
        if (logHelper != null) {
            logHelper?.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        logHelper?.onPause()
        StayPageLogHelper.stayPageFragment(this, mStartTime, mReferer)
    }

    override fun onBackPressed(): Boolean {
        return false
    }
}

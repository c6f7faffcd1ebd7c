/*
 * Wraps a MusicAlbumTabFragment as the list of a pager page and passes status callbacks on to it.
 * The child gets the "music_bundle" bundle nested in this fragment's arguments. A page change
 * listener can be set once, and onViewCreated adds it to mViewPager, so it must be set before the
 * view exists. onDone and onFailed resume or pause the list only once the view is created, while
 * the log calls always run.
 */
package com.ss.android.evvidex.photomovie.controller

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bytedance.bdtracker.StatusCallback
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.main.controller.MainActivity
import platform.android.extension.setVisible

class MusicAlbumTabPagerFragment : BaseMusicAlbumPageFragment(), StatusCallback {

    /**
     * Only setPageChangeListener writes this, and it keeps the first value.
     */
    var pageChangeListener: ViewPager.OnPageChangeListener? = null
        private set

    override fun createListFragment(): BaseMusicAlbumListFragment {
        return MusicAlbumTabFragment().apply {
            // With no arguments on this fragment, the child's arguments stay unset. A missing
            // "music_bundle" key gives the child null arguments.
            this@MusicAlbumTabPagerFragment.arguments?.let {
                arguments = it.getBundle("music_bundle")
            }
        }
    }

    /**
     * Only returns the stored listener. The actual adding to the pager happens in onViewCreated.
     */
    fun registerListeners(): ViewPager.OnPageChangeListener? {
        return pageChangeListener
    }

    fun setPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        // Later calls are ignored. A listener set after onViewCreated is stored but never added to
        // mViewPager.
        if (this.pageChangeListener == null) {
            this.pageChangeListener = listener
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerListeners()?.let {
            mViewPager.addOnPageChangeListener(it)
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // The root view's visibility follows the menu visibility. Before the view exists, only the
        // super call runs.
        view?.let {
            LogcatUtils.e("${javaClass.simpleName} setView visible ${menuVisible}")
            it.setVisible(menuVisible)
        }

    }

    override fun resumeActiveMemoryByBase(): Boolean {
        // True only when the host activity is not MainActivity.
        return activity !is MainActivity
    }

    override fun onDone() {
        // The list fragment is only resumed once the view exists. resumeLogs runs in both cases.
        if (isViewCreated()) {
            getListFragment()?.onPageResume()
        }
        resumeLogs()
    }

    override fun onFailed(enterFrom: String) {
        if (isViewCreated()) {
            // enterFrom is passed to both the list's pause and the log pause.
            getListFragment()?.pauseCalled(enterFrom)
        }
        pauseLogs(enterFrom)
    }

    companion object {

        @JvmStatic
        fun newInstance(pageRefer: PageRefer): BaseMusicAlbumPageFragment {
            // The arguments come from MusicAlbumTabFragment.createArguments, which are the
            // PageRefer's newBundle.
            val bundle: Bundle = MusicAlbumTabFragment.createArguments(pageRefer)
            return BaseMusicAlbumPageFragment.newInstance(
                bundle,
                MusicAlbumTabPagerFragment::class.java
            )
        }
    }
}

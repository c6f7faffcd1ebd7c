/*
 * Runs a two-page pager: page 0 is a list fragment that the subclass builds, and page 1 is a user
 * page. Both are created by the inner adapter and cached in fields. When a child is cached, either
 * from getItem or from a lookup through the adapter, the host wires itself in as the list's
 * visibility listener, as its switch-to-user action, and as the user page's back listener. Swiping
 * off page 0 pushes the current card's site to the user page. Leaving the list can set
 * refreshPending, which the next return to page 0 consumes. Visibility hints go only to the page
 * that is current.
 */
package com.ss.android.evvidex.photomovie.controller

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.bytedance.bdtracker.PageIdProvider
import com.bytedance.common.utility.collection.WeakHandler
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.applog.ViewPagerLogHelper
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.fragment.IPrimaryAction
import com.ss.android.evvidex.common.fragment.EvviDexFragmentStatePageAdapter
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.mine.controller.UserPagerFragment
import com.ss.android.evvidex.photomovie.view.MusicAlbumViewPager
import java.util.ArrayList
import kotlin.jvm.JvmStatic
import platform.util.action.Action0

abstract class BaseMusicAlbumPageFragment : BaseFragment(), PageIdProvider, WeakHandler.IHandler,
        BaseMusicAlbumListFragment.ListVisibilityListener {
    companion object {
        @JvmStatic
        fun newInstance(musicBundle: Bundle, clazz: Class<out BaseMusicAlbumPageFragment>): BaseMusicAlbumPageFragment {
            // clazz.newInstance needs a public no-argument constructor on the subclass; the
            // caller's bundle is nested under "music_bundle" instead of being merged into the
            // arguments.
            val fragment = clazz.newInstance()
            val bundle = Bundle()
            bundle.putBundle("music_bundle", musicBundle)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * What-code for the message sent after a state restore, whose handler looks the restored
         * children up again.
         */
        private const val MSG_TYPE_LOG = 101
    }

    override fun getLayoutResId() = R.layout.fragment_music_album_page

    override fun firstLoad() {}

    protected lateinit var mViewPager: MusicAlbumViewPager

    private fun bindViews(view: View) {
        mViewPager = view.findViewById(R.id.view_pager_music_album)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The !! assumes the base class inflated getLayoutResId here; mViewPager must be bound
        // before onViewCreated uses it.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        setLoadView(view.findViewById(R.id.loading_view))
        bindViews(view)
        return view
    }
    protected lateinit var mPagerAdapter: MusicAlbumListPagerAdapter
    private var logHelper: ViewPagerLogHelper? = null
    abstract fun createListFragment(): BaseMusicAlbumListFragment

    private var mListFragment: BaseMusicAlbumListFragment? = null

    /**
     * Fills the cache from the adapter's page 0 when getItem did not, and registers listeners at
     * that moment. It returns null before the view exists or while page 0 is not a list fragment.
     */
    protected fun getListFragment(): BaseMusicAlbumListFragment? {
        if (mListFragment == null && isViewCreated()) {
            val fragment = mPagerAdapter.getFragment(0)
            if (fragment != null && fragment is BaseMusicAlbumListFragment) {
                mListFragment = fragment
                registerListeners()
            }
        }
        return mListFragment
    }

    private var mUserPagerFragment: UserPagerFragment? = null

    /**
     * Same lazy lookup for page 1; only the back listener is registered on the user page.
     */
    protected fun getUserPagerFragment(): UserPagerFragment? {
        if (mUserPagerFragment == null && isViewCreated()) {
            val fragment = mPagerAdapter.getFragment(1)
            if (fragment != null && fragment is UserPagerFragment) {
                mUserPagerFragment = fragment
                registerBackListener(fragment)
            }
        }
        return mUserPagerFragment
    }

    var postCards: ArrayList<PostCard>? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host itself is the PageRefer whose pageName is handed to the user page it creates.
        mPagerAdapter = MusicAlbumListPagerAdapter(childFragmentManager, this)
        // The cast requires the adapter to implement IPrimaryAction; resumeLogs and pauseLogs read
        // the helper's current fragment.
        logHelper = ViewPagerLogHelper(mPagerAdapter as IPrimaryAction)
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // pass the current card's author to the user page while swiping away from the list
                if (getListFragment() != null && position == 0 && positionOffset != 0f) {
                    // positionOffset is non-zero only mid-drag, for example 0.3 while pulling from
                    // page 0 toward page 1, so the update repeats on every scroll frame.
                    getUserPagerFragment()?.updateUserInfo(mListFragment?.currentSite())
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        // The pending refresh is consumed once, so onListReturned(true) fires only
                        // for the first selection of page 0 after leaving.
                        if (refreshPending) {
                            refreshPending = false
                            getListFragment()?.onListReturned(true)
                        }
                    }
                    else -> {
                        // With getCount at 2, this branch means the user page.
                        onDone()
                        LogFacade.filmSlide("left")
                    }
                }
            }
        })
        mViewPager.adapter = mPagerAdapter
        mViewPager.currentItem = 0
    }

    /**
     * Set when onListLeft reports true. Cleared on returning to page 0, on any visibility hint and
     * in onPause, so a stale refresh never fires later.
     */
    private var refreshPending = false
    private fun onDone() {
        if (getListFragment()?.onListLeft() == true) {
            refreshPending = true
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only on restore: the fragment manager recreates children without getItem, so a message
        // is queued to re-cache and re-wire them. Removing first keeps a single message queued.
        if (savedInstanceState != null) {
            handler.removeMessages(MSG_TYPE_LOG)
            handler.sendEmptyMessage(MSG_TYPE_LOG)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reset before the view check, so it is cleared even when the hint arrives before the view
        // exists.
        refreshPending = false
        // Hints can come before onCreateView; touching the lateinit pager then would throw.
        if (!isViewCreated()) {
            return
        }
        if (mViewPager.currentItem == 0) {
            if (isVisibleToUser) {
                ScreenUtil.updateTitleBarAnimation(activity, true)
                getListFragment()?.onListShown()
            } else {
                getListFragment()?.onListHidden()
            }
            getListFragment()?.setVisibleToUser(isVisibleToUser)
            getListFragment()?.resumeActiveMemoryInUserVisibleHint(isVisibleToUser)
        } else {
            getUserPagerFragment()?.setVisibleToUser(isVisibleToUser)
            getUserPagerFragment()?.resumeActiveMemoryInUserVisibleHint(isVisibleToUser)
        }
    }

    /**
     * @param isVisible 列表页是否可见
     */
    override fun onListVisibleChanged(isVisible: Boolean) {
        // When the list becomes hidden, it may be marked for refresh. When it is shown while a
        // refresh is pending, onListShown is skipped and onListReturned on page selection takes
        // over.
        if (!isViewCreated()) return
        if (isVisible) {
            ScreenUtil.updateTitleBarAnimation(activity, true)
            if (!refreshPending) {
                getListFragment()?.onListShown()
            }
        } else {
            onDone()
        }
    }

    override fun onPause() {
        super.onPause()
        refreshPending = false
    }

    /**
     * Returning false on page 0 leaves the back press to the user page and its caller.
     */
    private val userPagerBackListener = object : UserPagerFragment.BackPressListener {
        override fun handleBackPressed(): Boolean {
            //在用户页按BackPressed
            //跳到列表页
            return if (mViewPager.currentItem != 0) {
                // Jumps without animation, so no scroll callbacks update the user page on the way
                // back.
                mViewPager.setCurrentItem(0, false)
                true
            } else {
                false
            }
        }

    }

    private fun registerBackListener(fragment: UserPagerFragment) {
        fragment.setBackPressListener(userPagerBackListener)
    }

    private fun registerListeners() {
        mListFragment?.setListVisibilityListener(this)
        mListFragment?.setSwitchToUserPageAction(switchToUserPageAction)
    }

    open fun onPrimaryFragmentSelected(fragment: Fragment) {}

    /**
     * getItem also sets the cache fields and registers listeners, so a freshly built page is wired
     * before the first lookup.
     */
    inner class MusicAlbumListPagerAdapter(fm: FragmentManager, private val pageRefer: PageRefer) : EvviDexFragmentStatePageAdapter(fm) {
        override fun getItem(position: Int): Fragment? {
            return when (position) {
                1 -> {
                    val fragment = UserPagerFragment.newInstance(pageRefer.pageName, "", false, true, true,
                            this@BaseMusicAlbumPageFragment.javaClass.simpleName, "")
                    registerBackListener(fragment)
                    mUserPagerFragment = fragment
                    mUserPagerFragment
                }
                else -> {
                    // Every position except 1, which with two pages means only 0, gets a new list
                    // fragment from the subclass.
                    mListFragment = createListFragment()
                    registerListeners()
                    mListFragment
                }
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            LogcatUtils.w("${this@BaseMusicAlbumPageFragment.javaClass.simpleName} instantiate $position")
            return super.instantiateItem(container, position)
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            LogcatUtils.w("${this@BaseMusicAlbumPageFragment.javaClass.simpleName} destroy $position")
            super.destroyItem(container, position, obj)
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            super.setPrimaryItem(container, position, obj)
            // This runs on every primary-item update, so both calls can repeat for the same page.
            if (obj is BackHandledFragment) {
                obj.resetSelectedFragment()
            }
            (obj as? Fragment)?.let {
                onPrimaryFragmentSelected(it)
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }

    /**
     * These do nothing before onViewCreated creates the helper; the user-page callbacks apply only
     * when it is the helper's current fragment.
     */
    fun resumeLogs() {
        logHelper?.onResume()
        val fragment: Fragment? = logHelper?.cFragment?.get()
        if (fragment is UserPagerFragment) {
            fragment.onDone()
        }
    }

    fun pauseLogs(enterFrom: String) {
        logHelper?.onPause()
        val fragment: Fragment? = logHelper?.cFragment?.get()
        if (fragment is UserPagerFragment) {
            fragment.onFailed(enterFrom)
        }
    }

    private val handler = WeakHandler(this@BaseMusicAlbumPageFragment)
    override fun handleMsg(msg: Message?) {
        if (msg == null) {
            return
        }
        when (msg.what) {
            // The getters are called only for their side effect of caching the children and
            // registering the listeners.
            MSG_TYPE_LOG -> {
                getListFragment()
                getUserPagerFragment()
            }
        }
    }

    private val switchToUserPageAction = object : Action0 {
        override fun action() {
            // The action may run after the view is gone, when the lateinit pager is unusable.
            if (isViewCreated()) {
                mViewPager.currentItem = 1
            }
        }

    }

    override fun onDetach() {
        super.onDetach()

        try {
            // Sets Fragment's private child manager field to null by reflection after detach.
            val mChildFragmentManager = Fragment::class.java.getDeclaredField("mChildFragmentManager").apply { isAccessible = true }
            mChildFragmentManager.set(this, null)
        } catch (e: NoSuchFieldException) {
            // the field is only cleared when it can be reached
        } catch (e: IllegalAccessException) {
            // the field is only cleared when it can be reached
        }

    }
}

/*
 * Hosts a home screen made of a header, a ViewPager of tab pages and a red-packet bubble, and
 * routes user actions and bus events to them. Tabs come first from the navigate list cached in
 * settings, read in onViewCreated, and then from HomeNavigateLoader on firstLoad. Both paths fill
 * tabList and call setupTabs, which binds the adapter, the header tabs and the selected page.
 * currentTabName is shared state: the arguments, selectTab and page swipes write it, and
 * setupTabs, reloadTopPost and the loader read it. EventBus events arrive between onCreateView and
 * onDestroyView, and requests to show or hide the header pass through a WeakHandler before they
 * animate.
 */
package com.ss.android.evvidex.main.controller

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.bytedance.bdtracker.EmptyHolder
import com.bytedance.bdtracker.HomeNavigateLoader
import com.bytedance.bdtracker.MainTabHelper
import com.bytedance.bdtracker.PublishTipInfo
import com.bytedance.bdtracker.StatusCallback
import com.bytedance.common.utility.collection.WeakHandler
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppSettingConsts
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.TestingEnvManager
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.applog.AuthorizeLogHelper
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.applog.StayPageLogHelper
import com.ss.android.evvidex.common.applog.ViewPagerLogHelper
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.dialog.controller.RedPacketCloseDialogFragment
import com.ss.android.evvidex.common.eventbus.HomeHeaderVisibleEvent
import com.ss.android.evvidex.common.fragment.BaseHomeFragment
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.view.tablayout.TabModel
import com.ss.android.evvidex.find.controller.SearchActivity
import com.ss.android.evvidex.main.model.HomePagerAdapter
import com.ss.android.evvidex.main.model.HomeTabModel
import com.ss.android.evvidex.main.view.HomeHeaderView
import com.ss.android.evvidex.main.view.MainRedPacketView
import com.ss.android.evvidex.tuku.auth.controller.AuthIntroductiontActivity
import com.ss.android.evvidex.video.controller.VideoHomeFragment
import com.ss.android.evvidex.wallpaper.controller.FeedWallpaperFragment

import de.greenrobot.event.EventBus

import platform.android.extension.fillStatusBarColor
import platform.android.extension.setVisible
import platform.android.util.ImmersedStatusBarHelper
import platform.util.action.Action0

/**
 * Acts as a StatusCallback, so onDone and onFailed resume and pause page logging. As a
 * WeakHandler.IHandler it receives the delayed header messages, and as a BackHandledFragment it
 * passes the back press on to the current page.
 */
class HomeFragmentNew : BackHandledFragment(), StatusCallback, WeakHandler.IHandler {

    companion object HomeFragmentFactory {
        private var tabPageNameKey = "tab_page_name"
        private var topPostIdKey = "top_post_id"
        @JvmStatic
        fun newInstance(pageRefer: PageRefer, tabPageName: String, topPostId: String?): HomeFragmentNew {
            val homeFragment = HomeFragmentNew()
            val bundle = newBundle(pageRefer)
            bundle.putString(tabPageNameKey, tabPageName)
            bundle.putString(topPostIdKey, topPostId)
            homeFragment.arguments = bundle
            return homeFragment
        }
    }

    lateinit var bundle: Bundle
    private var viewPagerLogHelper: ViewPagerLogHelper? = null
    /**
     * Holds the tabs shown in the pager. It is first set in onViewCreated, so callers that may run
     * earlier check isInitialized before using it.
     */
    lateinit var tabList: ArrayList<HomeTabModel>
    var headerView: HomeHeaderView? = null
        private set
    private lateinit var viewPager: ViewPager
    private var redPacketView: MainRedPacketView? = null
    private lateinit var pagerAdapter: HomePagerAdapter
    private var topPostId: String? = null
    private val pageName = "page_home"

    /**
     * The two message codes only need to differ from each other; handleMsg uses them to choose
     * between showing and hiding the header.
     */
    private val showHeaderMsg = 10001
    private val hideHeaderMsg = 10002
    /**
     * WeakHandler holds this fragment as its IHandler, and messages run on the main looper, where
     * views may be touched.
     */
    private val handler: Handler = WeakHandler(Looper.getMainLooper(), this)
    /**
     * Start of the current visible stretch; onDone resets it and onFailed reports the time since
     * then.
     */
    private var resumeTimeMillis: Long = System.currentTimeMillis()

    /**
     * On each animation frame, passes the animated value and the header height to the current
     * page, if it is a BaseHomeFragment. The height falls back to 0 when there is no header.
     */
    private val headerAnimatorListener = object : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val value: Float = animation.animatedValue as Float
            val currentFragment = pagerAdapter.getFragment(viewPager.currentItem)
            val headerHeight = headerView?.height ?: 0
            if (currentFragment is BaseHomeFragment) {
                currentFragment.setHomeHeaderTranslateY(value, headerHeight)
            }
        }
    }

    override fun handleMsg(msg: Message) {
        if (msg.what == showHeaderMsg) {
            headerView?.animateVisible(true, headerAnimatorListener)
        } else if (msg.what == hideHeaderMsg) {
            headerView?.animateVisible(false, headerAnimatorListener)
        }
    }

    private fun bindViews(view: View) {
        headerView = view.findViewById<HomeHeaderView>(R.id.v_home_header)
        viewPager = view.findViewById<ViewPager>(R.id.home_viewpager)
        // Keeps one page on each side of the current page alive.
        viewPager.offscreenPageLimit = 1

        redPacketView = view.findViewById<MainRedPacketView>(R.id.home_money_layout)
        redPacketView?.apply {
            // The bubble starts visible if the setting allows it or the testing flag forces it.
            val visible = AppSettingConsts.getRedPacketVisible() || TestingEnvManager.isBubbleAlways()
            setVisible(visible)
            redPacketViewCloseClick = object : Action0 {
                override fun action() {
                    ButtonClickLogHelper.clickRedPacket(-1, getPageName(), getPageRefer())
                    // Closing is confirmed through a dialog, and redPacketCloseListener finishes
                    // the close.
                    mDialogFactory.showRedPacketCloseDialog(redPacketCloseListener)
                }
            }
        }
    }

    private val redPacketCloseListener = object : RedPacketCloseDialogFragment.RedPacketConfirmDialogFragmentListener {
        override fun onConfirmClick() {
            // The close is passed the host activity's iv_mine image, which may be null if there is
            // no activity or no such view.
            var iv = activity?.findViewById<ImageView>(R.id.iv_mine)
            redPacketView?.closeRedPacket(iv)
        }
    }

    /**
     * Called by EventBus on the main thread for an EmptyHolder event. It switches to the first tab
     * whose type is "wallpaper", and does nothing if there is no such tab.
     */
    fun onEventMainThread(event: EmptyHolder) {
        var homeTabModelListStatistics = pagerAdapter.getTabList()
        if (homeTabModelListStatistics.isEmpty()) {
            return
        }
        for (tabModelStatistics in homeTabModelListStatistics) {
            if (tabModelStatistics.type == "wallpaper") {
                selectTab(tabModelStatistics.name)
                break
            }
        }
    }

    /**
     * Fills the bubble with the published tip's message and link, but only under the same
     * conditions that make the bubble visible in bindViews.
     */
    fun onEventMainThread(event: PublishTipInfo) {
        if (AppSettingConsts.getRedPacketVisible() || TestingEnvManager.isBubbleAlways()) {
            redPacketView?.setRedPacketData(event.message, event.getLink())
        }
    }

    /**
     * Each request cancels the opposite pending one before it is posted with a 50 ms delay. For
     * example, a hide at 0 ms followed by a show at 20 ms leaves only the show, which runs at 70
     * ms.
     */
    fun onEventMainThread(event: HomeHeaderVisibleEvent) {
        if (event.isViewVisible) {
            handler.removeMessages(hideHeaderMsg)
            handler.sendEmptyMessageDelayed(showHeaderMsg, 50L)
        } else {
            handler.removeMessages(showHeaderMsg)
            handler.sendEmptyMessageDelayed(hideHeaderMsg, 50L)
        }
        setStatusBarTransparent(event.statusBarTransparent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            bundle = args
            // A missing tab name becomes an empty string, which setupTabs later replaces with
            // "recommend".
            currentTabName = bundle.getString(tabPageNameKey) ?: ""
            topPostId = bundle.getString(topPostIdKey)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState) as View
        bindViews(view)
        // Registered here and unregistered in onDestroyView, so events are delivered only while
        // views from bindViews exist.
        EventBus.getDefault().register(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headerView?.setSearchClickAction(object : Action0 {
            override fun action() {
                val intent = SearchActivity.newIntent(view.context, this@HomeFragmentNew)
                startActivity(intent)
                activity?.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)
            }
        })
        headerView?.setTagMoreClickAction(object : Action0 {
            override fun action() {
                var preference = AppSettingManager.instance().getPreference()
                // This preference chooses between the native tag category screen and the web
                // explore page.
                val isRnNavi = preference.getBoolean("app_rn_setting", false)
                if (isRnNavi) {
                    val intent = TagCategoryActivity.createIntent(view.context, this@HomeFragmentNew)
                    startActivity(intent)
                } else {
                    IntentUtils.startWebViewActivity(this@HomeFragmentNew.activity, Urls.TC_EXPLORE_WEB_URL, "标签", getPageName())
                }
            }

        })
        headerView?.setProvidePhotoClickAction(object : Action0 {

            override fun action() {
                ButtonClickLogHelper.clickPhotoSell(getPageName(), getPageRefer())
                val hostActivity = activity
                if (hostActivity != null) {
                    // Logged-in users with an authorized gallery open the agreement page, built
                    // from their user id. Other logged-in users see the authorization
                    // introduction, and guests are sent to login.
                    if (AccountManager.instance().isLogin()) {
                        val galleryInfo = AccountManager.instance().getGalleryInfo()
                        AuthorizeLogHelper.clickAuthorizeInto(galleryInfo.authorized)
                        if (galleryInfo.authorized) {
                            val url = Urls.TK_USER_AGREEMENT_INFO.format(AccountManager.instance().getUserId())
                            IntentUtils.startWebViewActivity(hostActivity, url, "我的图库")
                        } else {
                            hostActivity.startActivity(AuthIntroductiontActivity.createIntent(hostActivity))
                        }
                    } else {
                        IntentUtils.startLoginStartActivity(this@HomeFragmentNew.activity, getPageName())
                    }
                }

            }
        })
        headerView?.setSearchDefaultKey(AppSettingManager.getSearchDefaultWords())

        // Created before tabs exist; setupTabs gives it the tab list later.
        pagerAdapter = HomePagerAdapter(childFragmentManager, this)

        tabList = ArrayList()
        // The cached navigate list lets tabs show right away; if it is empty, the pager stays
        // unbound until loadNavigateTabs fills tabList.
        val list =  AppSettingManager.instance().homeNavigateList.navigateList
        if (list.size > 0) {
            tabList = list
            setupTabs()
        }
    }

    override fun firstLoad() {
        loadNavigateTabs()
    }

    private var currentTabName: String? = "recommend"

    /**
     * Can run more than once, once from the cached list and again after the loader. Each call
     * rebinds the adapter and builds the header tabs from the names and types in tabList.
     */
    fun setupTabs() {
        if (tabList.size <= 0) {
            return
        }
        pagerAdapter.setTabList(tabList)
        viewPager.adapter = pagerAdapter

        //如果用户登录了，按用户配置的主页
        if (AccountManager.instance().isLogin()) {
            if (currentTabName.isNullOrEmpty()) {
                currentTabName = "recommend"
            }
        } else {
            // Only logged-in users keep a requested tab. For example, a guest opened with tab
            // "wallpaper" is still sent to "recommend".
            currentTabName = "recommend"
        }
        val modelList = ArrayList<TabModel>()
        tabList.forEach {
            val model = TabModel()
            model.name = it.name
            model.type = it.type
            modelList.add(model)
        }

        headerView?.setupWithViewPager(viewPager, modelList)

        // The start page is the tab that matches currentTabName.
        viewPager.currentItem = MainTabHelper.findHomeTabPosition(currentTabName, tabList)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Guards against a position beyond tabList, so currentTabName is only changed for
                // a known tab.
                if (tabList.size > position) {
                    currentTabName = tabList[position].name
                }
                val currentFragment = pagerAdapter.getFragment(position)
                if (currentFragment is BackHandledFragment) {
                    // Resets state in the newly selected page, if it is a BackHandledFragment.
                    currentFragment.resetSelectedFragment()
                }
                updateRedPacketVisibility()
            }
        })
        this.viewPagerLogHelper = ViewPagerLogHelper(pagerAdapter)
    }

    private fun updateRedPacketVisibility() {
        // Called from onDone and page changes, which can happen before viewPager is bound.
        if (!isViewCreated()) {
            return
        }
        var currentFragment = pagerAdapter.getFragment(viewPager.currentItem)
        if (redPacketView != null) {
            var isWallpaperFragment = currentFragment is FeedWallpaperFragment
            var isVideoFragment = currentFragment is VideoHomeFragment
            // The bubble is hidden on the wallpaper and video pages, and elsewhere follows the
            // red-packet setting alone.
            var visible = AppSettingConsts.getRedPacketVisible() && !(isWallpaperFragment || isVideoFragment)
            redPacketView!!.setVisible(visible)
        }
    }

    fun reloadTopPost(pTopPostId: String, position: String = "") {
        // Before the view is built there are no pages to reload; the first load loads them.
        if (!::tabList.isInitialized) return
        // Only the page for currentTabName is reloaded, and only if it is a BaseHomeFragment; a
        // tab name that is not found makes this a no-op.
        var index = MainTabHelper.findHomeTabPosition(currentTabName, tabList)

        if (index == -1) {
            return
        }

        var feedFragment = pagerAdapter.getFragment(index)
        if (feedFragment != null && feedFragment is BaseHomeFragment) {
            feedFragment.reLoad(pTopPostId, position)
        }
    }

    /**
     * Names not found in tabList are ignored, and currentTabName changes only when a matching tab
     * exists. Before the view is built, the name is kept in currentTabName for setupTabs.
     */
    fun selectTab(tagName: String) {
        if (!::tabList.isInitialized) {
            currentTabName = tagName
            return
        }
        var index = MainTabHelper.findHomeTabPosition(tagName, tabList)
        if (index != -1) {
            currentTabName = tagName
            viewPager.setCurrentItem(index, true)
        }
    }


    private fun loadNavigateTabs() {
        // The callback does nothing when the fetch reports an error. On success, a top post id
        // from the arguments is attached as firstPostId to the tab matching currentTabName before
        // the list replaces tabList.
        HomeNavigateLoader.fetchHomeNavigate { list, errorMsg ->
            if (!errorMsg) {
                var index = MainTabHelper.findHomeTabPosition(currentTabName, list)
                if (index != -1) {
                    if (!topPostId.isNullOrEmpty()) {
                        list[index].firstPostId = topPostId.toString()
                    }
                }
                tabList.clear()
                tabList.addAll(list)
                // The fetch may finish before the view is built; in that case only tabList is
                // filled.
                if (isViewCreated) {
                    setupTabs()
                }
            }
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Hides or shows the whole root view along with the menu visibility.
        view?.let {
            it.setVisible(menuVisible)
        }
    }

    override fun onDetach() {
        super.onDetach()
        try {
            // Uses reflection to null the Fragment's private child fragment manager field after
            // detach. A missing or inaccessible field is silently ignored.
            val childFragmentManager = Fragment::class.java.getDeclaredField("mChildFragmentManager")
            childFragmentManager.isAccessible = true
            childFragmentManager.set(this, null)
        } catch (e: NoSuchFieldException) {
            // Do Nothing
        } catch (e: IllegalAccessException) {
        }
    }

    override fun onDone() {
        updateRedPacketVisibility()
        // Resumes pager logging and starts a new timing stretch for the stay-page report in
        // onFailed.
        viewPagerLogHelper?.onResume()
        resumeTimeMillis = System.currentTimeMillis()
    }

    override fun onFailed(enterFrom: String) {
        // Hides the bubble's money display, pauses pager logging and logs the time spent since
        // resumeTimeMillis.
        redPacketView?.setMoneyVisible(false)
        viewPagerLogHelper?.onPause()
        StayPageLogHelper.stayPageFragment(this, resumeTimeMillis, enterFrom)
    }

    private fun setStatusBarTransparent(fullscreen: Boolean) {
        // Alpha 0 when the page asks for a transparent status bar, otherwise 255.
        var alpha = 255
        if (fullscreen) {
            alpha = 0
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android M and above, the bar is filled transparent, with a flag for whether it is
            // opaque, before the translucent view is added; older versions get only the
            // translucent view, with other colour values.
            mBaseActivity.fillStatusBarColor(
                    R.color.transparent, alpha != 0)
            ImmersedStatusBarHelper.addTranslucentView(mBaseActivity, alpha, 255, 255, 255)
        } else {
            ImmersedStatusBarHelper.addTranslucentView(mBaseActivity, alpha, 128, 131, 135)
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home
    }

    override fun onBackPressed(): Boolean {
        // Back is handled only by a current page that is a BackHandledFragment still attached to
        // an activity; otherwise this returns false and the press goes on.
        val currentFragment = pagerAdapter.getFragment(viewPager.currentItem)
        if (currentFragment is BackHandledFragment && currentFragment.activity != null) {
            return currentFragment.onBackPressed()
        }
        return false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // The visibility hint can arrive before the pager is bound; the current page also gets it
        // only once its own view exists.
        if (!isViewCreated) {
            return
        }
        val currentFragment = pagerAdapter.getFragment(viewPager.currentItem)
        if (currentFragment is BaseHomeFragment) {
            if (currentFragment.isViewCreated()) {
                currentFragment.setUserVisible(isVisibleToUser)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //仅仅把信号通过向下传递
        var fragments = childFragmentManager.fragments
        for (fragment in fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }
}

/*
 * Hosts the publish start screen, a tabbed pager whose tabs (album, camera, history, dynamic
 * filter, watercolor, beat template) come from the launching intent and from the stored
 * publish-tab setting. createIntent packs the launch extras, and onCreate reads them and picks the
 * starting tab. It loads history posts first when a history tab is wanted and the user is logged
 * in, then calls setupPages. setupPages builds tabTypes, whose order sets both the tab titles and
 * the fragments the inner adapter creates. Every lookup of a tab position goes through tabTypes,
 * so it must be filled before the adapter is attached.
 */
package com.ss.android.evvidex.publish.controller

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.bytedance.bdtracker.BlogApi
import com.bytedance.bdtracker.PhotoAlbumHelper
import com.bytedance.bdtracker.PublishTabUtils
import com.bytedance.bdtracker.SelectorHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.applog.MainActivityLogHelper
import com.ss.android.evvidex.common.applog.ViewPagerLogHelper
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.BaseBackPressedInterface
import com.ss.android.evvidex.common.base.TCIntentBuilder
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.fragment.EvviDexFragmentStatePageAdapter
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.common.view.PagerSlidingTabStrip
import com.ss.android.evvidex.common.view.ViewPagerFixed
import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate
import com.ss.android.evvidex.publish.beat.BeatTemplateEntryFragment
import com.ss.android.evvidex.publish.camera.CameraFragment
import com.ss.android.evvidex.publish.model.HistoryBlogResultModel

import java.io.Serializable
import java.lang.ref.WeakReference

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action2

@PageName(value = "page_photo_parent")
class PhotoPublishStartActivity : BaseActivity(), SelectorHolder, SelectMusicFragment.SelectMusicCallback {
    override fun firstLoad() {}
    override fun getViewLayout(): Int = R.layout.activity_photo_publish_start

    companion object {

        /**
         * These keys are the tab names held in tabTypes and in the stored tab setting; outside
         * this class the public keys can be read but not reassigned.
         */
        private var albumKey = "album"
        var takePhotoKey = "takePhoto"
            private set
        var historyKey = "history"
            private set
        var dynamicFilterKey = "dynamicFilter"
            private set
        var watercolorKey = "watercolor"
            private set

        /**
         * 传入pageType显示指定的页面
         */
        @JvmStatic
        @JvmOverloads
        fun createIntent(pageName: String, pageType: String = "", pram: PhotoSelectedPram? = null,
                         hasHistoryPage: Boolean = false,
                         referContentId: String = "",
                         template: PhotoMovieTemplate? = null): Intent {
            // When no page type is given, one is derived from the selection parameters. For
            // example, a pram whose eventType is "video_competition" gives "CommonVideoEntry" and
            // turns the history tab off. A pram with a music model gives "musicPost", and a pram
            // without one, or no pram at all, gives "CommonPostEntry".
            var type = pageType
            var hasHistory = hasHistoryPage
            if (type.isEmpty()) {
                if (pram != null) {
                    if (pram.eventType == "video_competition") {
                        type = "CommonVideoEntry"
                        hasHistory = false
                    } else {
                        val musicModel = pram.musicModel
                        if (musicModel != null) {
                            type = "musicPost"
                        } else {
                            type = "CommonPostEntry"
                        }
                    }
                } else {
                    type = "CommonPostEntry"
                }
            }
            return TCIntentBuilder()
                    .append("referer", pageName)
                    .append("page_type", type)
                    .append("referer_content_id", referContentId)
                    .append("has_history_page", hasHistory)
                    .appendObject("photo_selected_pram", pram)
                    .append(PhotoPublishStartActivity::class.java)
                    .appendObject("effectl", template)
                    .build()
        }
    }

    /**
     * The tab to open first. It falls back to the album key, and if that key is not among tabTypes
     * the index lookup returns -1.
     */
    private var defaultTab = albumKey

    /**
     * The ordered tab keys. A tab's position here is both its pager index and its adapter
     * position.
     */
    val tabTypes: ArrayList<String> = ArrayList()
    private var pagerAdapter: FragmentPagerAdapter? = null
    private var logHelper: MainActivityLogHelper? = null

    private var viewPagerLogHelper: ViewPagerLogHelper? = null
    private lateinit var viewPager: ViewPagerFixed
    private var tabStrip: PagerSlidingTabStrip? = null
    var hasHistoryPage = false
    private var historyPageShown = false
    private var canLoadMore = false
    private var postList: ArrayList<PostCard>? = null
    var bottomTabMaskView: View? = null

    private lateinit var photoSelectedPram: PhotoSelectedPram

    var cameraTabActive = false
    var titleBarAnimated = false

    /**
     * A weak reference, so the activity does not keep the listener alive. It is told whether the
     * scroll is on the dynamic filter tab, and the page offset.
     */
    var pageScrollListener: WeakReference<Action2<Boolean, Float>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityHelper.setActivity(this)
        val extras = intent.extras

        // Without extras there is nothing to build pages from, so the screen closes at once.
        if (extras == null) {
            finish()
            return
        }

        // A missing parameter object is replaced by a fresh one and written back into this extras
        // bundle. That bundle is later handed to every fragment, which therefore always finds one.
        photoSelectedPram = extras.getSerializable("photo_selected_pram") as? PhotoSelectedPram
                ?: PhotoSelectedPram().apply { extras.putSerializable("photo_selected_pram", this) }

        // The general entry's stored tabs may list the history tab, which needs the history too.
        hasHistoryPage = extras.getBoolean("has_history_page", false) || (extras.getString("page_type") == "CommonPostEntry"
                && historyKey in PublishTabUtils.splitTabNames(AppSettingManager.instance().getPublishTabStr()))
        historyPageShown = hasHistoryPage
        // The two-argument getString falls back to the album key only when the key is absent. A
        // present but empty value goes on to the stored default tab instead.
        defaultTab = extras.getString("default_tab_page", albumKey)
        if (defaultTab.isEmpty()) {
            defaultTab = AppSettingManager.instance().getPublishDefaultTab()?:albumKey
            // A stored default other than the album triggers openPublish and then clears the
            // stored value, so it applies to this launch only.
            if (defaultTab != null && defaultTab!=albumKey){
                BlogApi.openPublish()
                AppSettingManager.instance().preference.edit().putString("publish_default_tab", "").apply()
            }
        }

        logHelper = MainActivityLogHelper()

        // Only a logged-in user has history fetched, and the pages wait for that request.
        // Otherwise the pages are built at once, and prepareTabTypes drops the history tab because
        // postList is still null.
        if (hasHistoryPage && AccountManager.isLogin()) {
            loadHistoryThen {
                setupPages(extras)
            }
        } else {
            setupPages(extras)
        }
    }

    private fun setupPages(bundle: Bundle) {
        // Must run first, because the adapter count, the initial index and the camera tab position
        // all read tabTypes.
        prepareTabTypes()

        viewPager = findViewById(R.id.ll_publish_start_view_pager)
        viewPager.setCanTouch(false)

        val tabLayout = findViewById<RelativeLayout>(R.id.ll_publish_start_tab_layout)

        // The history layout is used when history posts are available, or when there are three or
        // more tabs. The posts and paging flag ride in the shared bundle, where the history
        // fragment receives them.
        if (hasHistoryPage && postList != null) {
            tabStrip = LayoutInflater.from(this)?.inflate(R.layout.layout_publish_start_tab_has_histroy, tabLayout, false) as? PagerSlidingTabStrip
            bundle.putSerializable("post", postList as Serializable)
            bundle.putBoolean("can_load_more", canLoadMore)
        } else {
            if (tabTypes.size >= 3) {
                tabStrip = LayoutInflater.from(this)?.inflate(R.layout.layout_publish_start_tab_has_histroy, tabLayout, false) as? PagerSlidingTabStrip
            } else {
                tabStrip = LayoutInflater.from(this)?.inflate(R.layout.layout_publish_start_tab_no_histroy, tabLayout, false) as? PagerSlidingTabStrip
            }
        }

        // If the inflated layout is not a PagerSlidingTabStrip, the screen closes instead of
        // showing a pager with no tabs.
        if (tabStrip == null || photoSelectedPram == null) {
            finish()
            return
        }

        tabLayout.addView(tabStrip)

        val pagerAdapter = FragmentPagerAdapter(bundle)
        viewPagerLogHelper = ViewPagerLogHelper(pagerAdapter)
        viewPager.adapter = pagerAdapter
        this.pagerAdapter = pagerAdapter

        // A default tab not in tabTypes gives -1, which ViewPager clamps to the first page.
        viewPager.setCurrentItem(getInitialTabIndex(), false)
        // Keeps up to two pages on each side of the current one alive, so switching between nearby
        // tabs does not recreate them.
        viewPager.offscreenPageLimit = 2   // 默认缓存fragment数量

        // The camera tab gets its own tab view, placed at the camera's current position in
        // tabTypes.
        if (tabTypes.contains(takePhotoKey)) {
            val customView = layoutInflater.inflate(R.layout.layout_publish_start_camera_tab, null)
            tabStrip?.setCustomizeViewForTabPosition(customView, getTakePhotoIndex())
        }
        // With a single tab the bottom tab bar is hidden entirely.
        if (tabTypes.size == 1) {
            findViewById<View>(R.id.publish_start_rl_bottom_tab_container)?.setVisible(false)
        }

        tabStrip?.setViewPager(viewPager)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                pageScrollListener?.get()?.action(position == getDynamicFilterIndex(), positionOffset)
            }

            override fun onPageSelected(position: Int) {
                // The camera flags and the mask are reset on every selection and set again only
                // when the selected page is a CameraFragment. The mask shows only while that
                // fragment reports it is using the camera.
                cameraTabActive = false
                bottomTabMaskView?.setVisible(false)
                titleBarAnimated = false
                if (position == getTakePhotoIndex()) {
                    val fragment = pagerAdapter?.getFragment(position)
                    if (fragment is CameraFragment) {
                        cameraTabActive = true
                        titleBarAnimated = true
                        if (fragment.isUseCamera()) {
                            bottomTabMaskView?.setVisible(true)
                        }
                    }
                }
                // The range check skips the dismissal when there is no album tab and the index is
                // -1.
                val albumPosition = getAlbumIndex()
                if (albumPosition in 0 until (pagerAdapter?.count ?: 0)) {
                    (pagerAdapter?.getFragment(albumPosition) as? BaseLocalPhotoFragment)?.dismissBucketWindow()
                }
                // Re-applies the title bar state after the flags change, and onResume does the
                // same after returning to this screen.
                updateTitleBarAnimation()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        updateTitleBarAnimation()

        bottomTabMaskView = findViewById<View>(R.id.publish_start_v_bottom_tab_mask)
    }

    override fun onResume() {
        super.onResume()
        updateTitleBarAnimation()
    }

    private fun updateTitleBarAnimation() {
        // The title bar animation is applied only on releases newer than Android M.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            ScreenUtil.updateTitleBarAnimation(this, titleBarAnimated)
        }
    }

    /**
     * The general photo entry (CommonPostEntry) shows the stored publish tabs, its album among
     * them; another page type is a tab of its own. Either may add the history tab.
     */
    private fun prepareTabTypes() {
        // Cleared first so repeated calls do not pile up duplicate tabs. For example, a stored
        // setting listing album, takePhoto and history, with no loaded posts, leaves album and
        // takePhoto.
        tabTypes.clear()
        val pageType = intent.extras?.getString("page_type")
        if (pageType == "CommonPostEntry") {
            tabTypes.addAll(PublishTabUtils.splitTabNames(AppSettingManager.instance().getPublishTabStr()))
            // The history tab shows only once its posts are loaded, as setupPages hands them on.
            if (!hasHistoryPage || postList == null) {
                tabTypes.remove(historyKey)
            } else if (!tabTypes.contains(historyKey)) {
                tabTypes.add(historyKey)
            }
            return
        }
        if (pageType != null && pageType.isNotEmpty()) {
            tabTypes.add(pageType)
            if (hasHistoryPage && postList != null) {
                tabTypes.add(historyKey)
            }
            return
        }

        // With no page type at all, a single general entry tab is used, which the adapter shows as
        // the album.
        tabTypes.add("CommonPostEntry")
    }

    /**
     * Returns defaultIndex when the key is not a tab. Every caller passes -1, so callers must
     * range-check before using the result.
     */
    private fun indexOfTab(key: String, defaultIndex: Int): Int {
        val index = tabTypes.indexOf(key)
        return if (index < 0) defaultIndex else index
    }

    private fun getInitialTabIndex(): Int = indexOfTab(defaultTab, -1)

    private fun getTakePhotoIndex(): Int = indexOfTab(takePhotoKey, -1)

    private fun getAlbumIndex(): Int = indexOfTab(albumKey, -1)

    private fun getDynamicFilterIndex(): Int = indexOfTab(dynamicFilterKey, -1)

    private fun loadHistoryThen(onLoaded: () -> Unit) {
        setLoadView(findViewById(R.id.loading_view))
        showLoading()
        // Only the first page of history is fetched. Whether more exists is kept in canLoadMore
        // for the history fragment.
        BlogApi.getHistoryPicPosts(Pager(), object : JsonResponseHandler<HistoryBlogResultModel>() {
            override fun success(o: HistoryBlogResultModel) {
                onHistoryLoaded(o)
            }

            override fun failed(result: FailedResult) {
                loadingFinished()
                result.setIsHandled(true)
                // On failure the history tab is turned off, so setupPages builds without it.
                hasHistoryPage = false
            }

            override fun lifecycle(): PageLifecycle = this@PhotoPublishStartActivity
            // Pages are built from end rather than success, so setupPages runs once whichever way
            // the request finished.
            override fun end(iResult: IResult) {
                super.end(iResult)
                onLoaded()
            }
        })
    }

    private fun onHistoryLoaded(data: HistoryBlogResultModel) {
        BlogApi.prepareHistoryItems(data)
        loadingFinished()
        canLoadMore = data.isMore
        postList = ArrayList()
        postList?.clear()
        postList?.addAll(data.postList)
        // An empty item list turns the history tab off even though postList is set. A null list
        // leaves the earlier decision unchanged.
        if (data.itemsList != null) {
            hasHistoryPage = data.itemsList.size != 0
        }
    }

    /**
     * Creates each page from its key in tabTypes. The camera page is built from the selection
     * parameters, and every other page from the shared bundle.
     */
    inner class FragmentPagerAdapter(bundle: Bundle)
        : EvviDexFragmentStatePageAdapter(supportFragmentManager) {
        private val pageBundle = bundle

        override fun getPageTitle(position: Int): CharSequence? {
            val tabType = tabTypes[position]
            return when {
                tabType == takePhotoKey -> "人像相机"
                tabType == watercolorKey -> EvviDexApplication.instance().resources.getString(R.string.time_fly_camera_hotel)
                tabType == historyKey -> "历史"
                tabType == dynamicFilterKey -> "魔法天空"
                tabType == "musicPost" -> "一键卡点"
                else -> "相册"
            }
        }

        override fun getCount(): Int = tabTypes.size

        override fun getItem(position: Int): Fragment {
            val tabType = tabTypes[position]
            if (tabType == takePhotoKey) {
                return CameraFragment.factory.createFragment(photoSelectedPram)
            } else if (tabType == historyKey) {
                return HistoryBlogFragment.newInstance(pageBundle)
            } else if (tabType == dynamicFilterKey) {
                return DynamicCloudFragment.newInstance(pageBundle)
            } else if (tabType == watercolorKey) {
                return WaterColorFragment.newInstance(pageBundle)
            } else if (tabType == "musicPost") {
                return BeatTemplateEntryFragment.newInstance(pageBundle)
            }
            else {
                // Any key not matched above opens the local photo fragment, so an unrecognised
                // stored tab still shows an album page.
                return LocalPhotoStartFragment.newInstance(pageBundle)
            }
        }
    }

    override fun onBackPressed() {
        // The visible fragment may consume the back press. Only when it declines, or cannot handle
        // back presses, does the screen close.
        val fragment = pagerAdapter?.getFragment(viewPager.currentItem)
        if (fragment !is BaseBackPressedInterface
                || !fragment.onBackPressed()) {
            finish()
        }
    }

    override fun finish() {
        super.finish()
        // Every close, including the early ones in onCreate and setupPages, slides the screen out
        // toward the bottom.
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_bottom)
    }

    /**
     * Created when the activity is constructed, before onCreate hands it the activity. getSelector
     * exposes it to the fragments.
     */
    private val activityHelper = PhotoAlbumHelper()
    override fun getSelector(): PhotoAlbumHelper = activityHelper

    /**
     * A ready music fragment is treated like a back press, going through the current fragment
     * first.
     */
    override fun onFragmentReady(fragment: SelectMusicFragment?) {
        onBackPressed()
    }
}

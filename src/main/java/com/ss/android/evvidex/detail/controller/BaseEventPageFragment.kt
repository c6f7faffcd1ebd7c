/*
 * Builds an event detail page with a collapsing header of event info, a tabbed pager of feeds, and
 * a submit button that leads to photo publishing. onCreate reads an EventInfoModel from the
 * arguments and registers on the default EventBus. onCreateView binds the views, and onViewCreated
 * fills the title bar and header, builds the tabs and wires the scroll listener that fades the
 * bars. A submit click runs onSubmitClick, which may first demand an invite code or an external
 * authorization, then refreshCategories, which ends in publishPhoto. Setting eventInfo.isInvited
 * after authorization lets later clicks skip the check.
 */
package com.ss.android.evvidex.detail.controller

import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.bytedance.bdtracker.OperationResult
import com.bytedance.bdtracker.PageIdProvider
import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.UserFollowStateEvent
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppConsts
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.WebViewActivity
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.applog.PublishLogHelper
import com.ss.android.evvidex.common.applog.StayPageLogHelper
import com.ss.android.evvidex.common.applog.ViewPagerLogHelper
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil
import com.ss.android.evvidex.common.base.TCIntentBuilder
import com.ss.android.evvidex.common.dialog.controller.InviteCodeDialogFragment
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.eventbus.UserSiteUpdateEvent
import com.ss.android.evvidex.common.fragment.IPrimaryAction
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.model.bean.ShareDataInfo
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.view.HeaderViewPager
import com.ss.android.evvidex.common.view.HeaderViewPagerTabFragmentPagerAdapter
import com.ss.android.evvidex.common.view.HeaderViewPagerUtil
import com.ss.android.evvidex.common.view.PagerSlidingTabStrip
import com.ss.android.evvidex.common.view.ViewPagerFixed
import com.ss.android.evvidex.common.view.fragment.TabFragmentDelegate
import com.ss.android.evvidex.common.view.fragment.TabFragmentPagerAdapter
import com.ss.android.evvidex.detail.view.EventCategoryView
import com.ss.android.evvidex.detail.view.EventDetailHeaderView
import com.ss.android.evvidex.detail.view.EventDetailTitlebarView
import com.ss.android.evvidex.detail.view.FeishuAuthConfirmDialog
import com.ss.android.evvidex.feed.controller.EventVoteFragment
import com.ss.android.evvidex.feed.model.EventInfoModel
import com.ss.android.evvidex.publish.controller.PhotoPublishStartActivity
import de.greenrobot.event.EventBus
import platform.android.extension.fillStatusBarColor
import platform.android.extension.findViewByIdCompat
import platform.android.util.ImmersedStatusBarHelper
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1

abstract class BaseEventPageFragment : BackHandledFragment(), PageIdProvider {

    /**
     * Created in onViewCreated as a HeaderViewPagerTabFragmentPagerAdapter; reading it earlier
     * throws because it is lateinit.
     */
    protected lateinit var pagerAdapter: TabFragmentPagerAdapter
    /**
     * Set in onViewCreated; onResume and onPause dereference it with !!, so they rely on
     * onViewCreated having run.
     */
    private var logHelper: ViewPagerLogHelper? = null
    private lateinit var titleBarView: EventDetailTitlebarView
    private lateinit var headerContainer: EventDetailHeaderView
    private lateinit var btnEnter: Button
    private lateinit var categoryLayout: FrameLayout
    protected lateinit var viewPager: ViewPagerFixed
    private lateinit var tabTitleView: PagerSlidingTabStrip
    private lateinit var headerViewPager: HeaderViewPager
    private lateinit var onScrollListener: HeaderViewPager.OnScrollListener
    /**
     * Filled from the arguments in onCreate; the private setter leaves subclasses read-only
     * access.
     */
    protected var eventInfo: EventInfoModel? = null
        private set

    private var tagId: String? = null
    private var tagName: String? = null
    /**
     * Holds the picked category only around a publishPhoto call; the category flows reset it to ""
     * right after.
     */
    private var category: String? = null
    /**
     * tagId.toString() yields the text "null" when tagId is null.
     */
    override val pageId: String
        get() = this.tagId.toString()
    /**
     * Read from ARG_OPEN_INFO_DIALOG (default false); when true, onViewCreated opens the intro
     * dialog at once.
     */
    private var openInfoDialog: Boolean = false



    override fun getLayoutResId(): Int {
        return R.layout.fragment_event_page
    }

    /**
     * Called from onCreateView, so every lateinit view is set before onViewCreated uses it; a
     * missing id or a wrong view type throws at these casts.
     */
    protected fun bindViews(contentView: View) {
        titleBarView = contentView.findViewById(R.id.titlebar_view) as EventDetailTitlebarView
        // Makes the title bar sit under a translucent status bar, starting at alpha 0.
        ImmersedStatusBarHelper.setTranslucentForImageView(mBaseActivity as Activity, 0, titleBarView)

        headerContainer = contentView.findViewById(R.id.header_layout) as EventDetailHeaderView
        btnEnter = contentView.findViewById(R.id.event_enter) as Button

        categoryLayout = contentView.findViewById(R.id.event_category_layout) as FrameLayout

        viewPager = contentView.findViewById(R.id.view_pager) as ViewPagerFixed
        headerViewPager = contentView.findViewById(R.id.header_view_pager) as HeaderViewPager
        headerViewPager.setTopOffset(HeaderViewPagerUtil.getTopOffset(resources))


        tabTitleView = contentView.findViewById(R.id.event_detail_pst_tab_title) as PagerSlidingTabStrip
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Without arguments the host activity is finished; tagId and tagName then stay null, so
        // the check below finishes it too.
        if (args == null) {
            activity?.finish()
        } else {
            // The non-null cast throws if the key is absent or holds another type.
            eventInfo = args.getSerializable(EXTRA_KEY_EVENT_INFO) as EventInfoModel
            openInfoDialog = args.getBoolean(ARG_OPEN_INFO_DIALOG, false)
            tagId = eventInfo!!.tagId
            tagName = eventInfo!!.tagName
        }
        // The page needs at least one of tagId or tagName; with both empty the activity is
        // finished.
        if (TextUtils.isEmpty(tagId) && TextUtils.isEmpty(tagName)) {
            activity?.finish()
        }
        // Needed for onEventMainThread to receive OperationResult; paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = super.onCreateView(inflater, container, savedInstanceState)
        // The loading view goes to the base class before bindViews runs.
        setLoadView(contentView!!.findViewByIdCompat(R.id.loading_view))
        bindViews(contentView)
        return contentView
    }

    /**
     * 发布按钮点击
     */
    private fun onSubmitClick() {
        // Only competitionType 1 triggers authorization. Example: competition, not invited,
        // authType "" goes to the invite code dialog; the other known authType goes to
        // showFeishuAuthDialog; any other value shows the upgrade toast. Non-competition or
        // already invited goes straight to refreshCategories.
        val isCompetition = eventInfo!!.competitionType == 1
        val isInvited = eventInfo!!.isInvited
        if (!isCompetition) {
            //刷新分类
            refreshCategories()
        } else {
            if (isInvited) {
                //刷新分类
                refreshCategories()
            } else {
                if(eventInfo!!.authType == "feishu"){
                    //比赛校验飞书
                    showFeishuAuthDialog()
                }else if (eventInfo!!.authType.isEmpty() || eventInfo!!.authType == "code") {
                    //校验邀请码
                    mDialogFactory.showInviteCodeDialog(tagId, object : InviteCodeDialogFragment.InviteCodeDialogListener {
                        override fun onInviteCodeBind() {
                            // Marking the model invited makes the next submit click skip the
                            // dialog.
                            eventInfo!!.isInvited = true
                            refreshCategories()
                        }
                    })

                }else{
                    ToastUtils.show(R.string.event_not_supported_please_upgrade)
                }
            }
        }

        // The click is logged whichever branch ran, even when a dialog or toast stopped the flow.
        ButtonClickLogHelper.clickEventSubmitForEvent(tagId, pageName, pageRefer)
    }

    /**
     * 飞书校验弹窗
     */
    private fun showFeishuAuthDialog(){
        // With no activity nothing is shown.
        activity?.let {
            val feishuAuthConfirmDialog = FeishuAuthConfirmDialog()
            val fragmentManager = it.supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            // The confirm action checks for the app before launching authorization, so a missing
            // app only gives a toast.
            feishuAuthConfirmDialog.setConfirmAction(Action0 {
                if(isLarkInstalled()){
                    openLarkAuth()
                }else{
                    ToastUtils.show(R.string.lark_not_installed)
                }
            })
            feishuAuthConfirmDialog.showDialog(fragmentTransaction, "feishu_confirm")
            // commitAllowingStateLoss lets the commit go through after the activity saved its
            // state, at the cost of the transaction being lost on restore.
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * 是否安装飞书
     */
    private fun isLarkInstalled(): Boolean {
        // Lists every activity that answers ACTION_MAIN and scans them for one package name; true
        // as soon as any entry matches.
        val resolveIntent = Intent(Intent.ACTION_MAIN, null)
        val context = EvviDexApplication.instance().applicationContext
        val pm = context.packageManager

        val apps: MutableList<ResolveInfo> = pm.queryIntentActivities(resolveIntent, 0)
        //是否安装飞书
        val hasFeishuInstall = apps.indexOfFirst {
            it.activityInfo?.packageName == "com.ss.android.lark"
        }
        return hasFeishuInstall >= 0
    }

    /**
     * 打开飞书登录页面
     */
    private fun openLarkAuth(){
        // A local copy lets the null check smart-cast eventInfo.
        val eventInfo = eventInfo
        if (eventInfo != null && activity != null) {
            // The event id is appended as a query parameter to the base auth URL and opened in
            // WebViewActivity.
            val url = Urls.TC_EVENT_LARK_AUTH + "?event_id=" + eventInfo.tagId
            val intent = TCIntentBuilder()
                .append("url", url)
                .append(WebViewActivity::class.java)
                .build()

            // The result comes back through onActivityResult under LARK_AUTH_REQUEST.
            startActivityForResult(intent, LARK_AUTH_REQUEST)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for this request code counts; cancel or any other code leaves the flow
        // where it was.
        if(requestCode == LARK_AUTH_REQUEST && resultCode == Activity.RESULT_OK){
            //飞书登录成功
            eventInfo?.isInvited = true
            // The posted OperationResult(true) also reaches this fragment's own onEventMainThread
            // and any other registered subscriber.
            EventBus.getDefault().post(OperationResult(true))
            ToastUtils.show(R.string.lark_auth_success)
            // Continues to the category step as if the submit button had been pressed again.
            refreshCategories()
        }
    }

    /**
     * With no categories it publishes at once; otherwise it overlays an EventCategoryView in
     * categoryLayout and freezes header scrolling with cancelScroll(true) until the user cancels
     * or picks one.
     */
    protected fun refreshCategories() {
        val catList = eventInfo!!.categoryList
        if (catList.isEmpty()) {
            //如果没有分类
            publishPhoto()
        } else {
            //清除内部控件
            categoryLayout.removeAllViews()
            //处理属性
            headerViewPager.cancelScroll(true)
            category = ""
            //添加分类
            val categoryView = EventCategoryView(categoryLayout.context)
            categoryView.setViewLocation(categoryLayout)
            categoryLayout.addView(categoryView)

            //取消按钮
            categoryView.cancelAction = (object : Action0 {
                override fun action() {
                    categoryLayout.removeAllViews()
                    headerViewPager.cancelScroll(false)
                    category = ""
                }
            })

            //分类点击
            categoryView.setItemClick(object : Action1<String> {
                override fun action(obj: String) {
                    val cate = obj
                    // category must be set before publishPhoto reads it, then reset so a later
                    // publish without a pick carries no tag. Example: picking "X" puts ["X"] in
                    // the publish tag list.
                    category = cate
                    publishPhoto()
                    categoryLayout.removeAllViews()
                    headerViewPager.cancelScroll(false)
                    category = ""
                }
            })

            categoryView.setListData(eventInfo!!.categoryList)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTitleBar(eventInfo)
        bindHeader(eventInfo)

        //viewpager相关
        pagerAdapter = HeaderViewPagerTabFragmentPagerAdapter(activity, childFragmentManager, headerViewPager)

        // Login is required unless AppConsts.checkLandPageOpenUrlTypeIsPublish() is true.
        btnEnter.setOnClickListener {
            if (!AccountManager.isLogin() && !AppConsts.checkLandPageOpenUrlTypeIsPublish()) {
                IntentUtils.startLoginStartActivity(activity, pageName, pageRefer, null)
                activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            } else {
                onSubmitClick()
            }
        }

        //数据
        val delegate = ArrayList<TabFragmentDelegate>()
        // The cast throws if the adapter does not implement IPrimaryAction.
        logHelper = ViewPagerLogHelper(pagerAdapter as IPrimaryAction)
        if (eventInfo != null) {
            val pageRefer = this as PageRefer
            val tagId = eventInfo!!.tagId
            val tagName = eventInfo!!.tagName
            val eventType = eventInfo!!.eventType
            // The weekly tab comes before the new tab; the subclass builds both from key, name and
            // sort.
            delegate.add(createTabDelegate(PAGE_WEEKLY, PAGE_WEEKLY_NAME, pageRefer, tagId, tagName, PAGE_WEEKLY_SORT, eventType))
            delegate.add(createTabDelegate(PAGE_NEW, PAGE_NEW_NAME, pageRefer, eventInfo!!.tagId, eventInfo!!.tagName, PAGE_NEW_SORT, eventInfo!!.eventType))
            setTabStripWidth(2)
            // A closed vote goes last; any other status puts it at index 0, so with currentItem 0
            // it opens first. Example: an open vote gives tabs [vote, weekly, new].
            if (eventInfo?.vote != null) {
                val vote = eventInfo!!.vote!!
                if (TextUtils.equals(vote.status, "closed")) {
                    delegate.add(createTab(PAGE_VOTE, PAGE_VOTE_NAME, pageRefer, tagId, tagName))
                    setTabStripWidth(3)
                } else {
                    delegate.add(0, createTab(PAGE_VOTE, PAGE_VOTE_NAME, pageRefer, tagId, tagName))
                    setTabStripWidth(3)
                }
            }
        }

        //滚动回调
        onScrollListener = object : HeaderViewPager.OnScrollListener {
            override fun onScroll(currentY: Int, maxY: Int) {
                // alpha is currentY/maxY capped at 1; maxY 0 gives 0 and avoids division by zero.
                // Example: currentY 150 and maxY 300 give 0.5, while 400 and 300 give 1.
                if (maxY == 0) {
                    applyHeaderAlpha(0f)
                } else {
                    if (currentY <= maxY) {
                        applyHeaderAlpha(currentY * 1.0f / maxY)
                    } else {
                        applyHeaderAlpha(1f)
                    }
                }
            }
        }

        headerViewPager.setOnScrollListener(onScrollListener)
        // The tab strip is attached last, once the adapter holds its fragments.
        viewPager.adapter = pagerAdapter
        pagerAdapter.setFragments(delegate)
        viewPager.currentItem = 0
        tabTitleView.setViewPager(viewPager)

        // The intro dialog only opens when openInfoDialog is set and appUrl is not empty.
        if (openInfoDialog) {
            showIntroDialog(eventInfo)
        }
    }

    /**
     * Width is 70dp per tab. Example: at density 3, three tabs give 210px each, 630px in all; the
     * strip's first child, if any, gets the same width.
     */
    private fun setTabStripWidth(tabCount: Int) {
        val width = (UIUtils.dip2Px(activity, 70.0f) * tabCount).toInt()
        val layoutParams = tabTitleView.layoutParams
        layoutParams.width = width
        tabTitleView.layoutParams = layoutParams
        if(tabTitleView.childCount > 0){
            tabTitleView.getChildAt(0)?.let {
                val layoutParamsIndicator = it.layoutParams
                layoutParamsIndicator.width = width
                it.layoutParams = layoutParamsIndicator
            }
        }
    }

    /**
     * Subclasses build the weekly and new feed tabs from these values.
     */
    abstract fun createTabDelegate(key: String, name: String, pageRefer: PageRefer, tagId: String, tagName: String, sort: String, eventType: String): TabFragmentDelegate

    /**
     * Builds the vote tab as an EventVoteFragment whose bundle holds the refer data from newBundle
     * plus event_id and event_name.
     */
    private fun createTab(key: String, name: String, pageRefer: PageRefer, tagId: String, tagName: String): TabFragmentDelegate {
        val tab = PagerSlidingTabStrip.Tab(key, name)
        val bundle = newBundle(pageRefer)
        bundle.putString("event_id", tagId)
        bundle.putString("event_name", tagName)
        return TabFragmentDelegate(tab, EventVoteFragment::class.java, bundle)
    }

    /**
     * 显示title标题标签
     *
     * @param info
     */
    private fun bindTitleBar(info: EventInfoModel?) {
        // A null info leaves the title bar without title or actions.
        if (info != null) {
            titleBarView.setTitleValue(info.title)
            titleBarView.backClickAction = (object : Action0 {
                override fun action() {
                    // onBackPressed here always finishes the activity.
                    onBackPressed()
                }
            })

            titleBarView.shareClickAction = (object : Action0 {
                override fun action() {
                    mDialogFactory.showShareCommDialog(object : ShareDialogFragment.ShareDialogListener {
                        override fun onShareItemClick(shareDataInfo: ShareDataInfo) {
                            // The share button type picked in the dialog goes to
                            // ShareUtils.shareEvent, then the dialog is dismissed.
                            val pageRefer = this@BaseEventPageFragment as PageRefer
                            val shareBtnType = shareDataInfo.shareBtnType
                            ShareUtils.shareEvent(pageRefer, info, shareBtnType)
                            mDialogFactory.dismissShareDialog()
                        }
                    })
                }
            })
        }
    }

    /**
     * 显示顶部信息
     *
     * @param info
     */
    private fun bindHeader(info: EventInfoModel?) {
        if (info != null) {
            // tagId and tagName are taken again from info, the same model onCreate read.
            tagId = info.tagId
            tagName = info.tagName
            headerContainer.setHeaderViewData(this as PageLifecycle, info)

            headerContainer.tabViewClickAction = (object : Action1<String> {
                override fun action(obj: String) {
                    val href = obj
                    openTab(href)
                }

                private fun openTab(href: String) {
                    // The href is parsed into a web view entity and opened according to its type.
                    val webViewEntity = BridgeUtil.parseWebViewUrl(href)
                    BridgeUtil.openPageFromType(activity, this@BaseEventPageFragment, webViewEntity, pageName)
                }
            })

            //比赛已截止，不能投稿
            if (TextUtils.equals("competition", info.eventType)
                    && !TextUtils.isEmpty(info.deadline)
                    && info.dueDays <= 0) {
                btnEnter.visibility = View.GONE
            }

            //活动已关闭，不能投稿
            if (TextUtils.equals("closed", info.status)) {
                // A closed status also hides it, whatever the event type.
                btnEnter.visibility = View.GONE
            }

            //摄影活动说明
            headerContainer.eventDescClickAction = (object : Action0 {
                override fun action() {
                    // Shows the intro for the same info bound here, only when its appUrl is not
                    // empty.
                    showIntroDialog(info)
                }
            })


            headerContainer.userClickAction = (object : Action1<String> {

                override fun action(obj: String) {
                    val siteId = obj
                    openUserPage(siteId)
                }

                //打开用户主页
                private fun openUserPage(siteId: String) {
                    IntentUtils.startUserPageActivity(activity, siteId, pageName)
                }
            })

            headerContainer.followClickAction = (object : Action1<UserModel> {
                override fun action(obj: UserModel) {
                    val userModel = obj
                    onFollowClick(userModel)
                }

                //点击关注/取消关注
                private fun onFollowClick(userModel: UserModel) {
                    // Not logged in opens the login screen and leaves the follow state unchanged.
                    if (!AccountManager.instance().isLogin()) {
                        IntentUtils.startLoginStartActivity(activity, pageName, pageRefer, null)
                        activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                    } else {
                        // The follow state flips in the model and header before the request. A
                        // null result in the callback flips them back.
                        val follow = !userModel.isFollowing
                        userModel.isFollowing = follow
                        headerContainer.updateFollowState(userModel.isFollowing, userModel.isFollower)
                        updateSiteFollowState(userModel.isFollowing, userModel)
                        //日志
                        val followFrom = if (userModel.isFollowing) "Y" else "N"
                        LogFacade.follow(userModel.siteId.toString(), followFrom, "", pageName, pageRefer)
                    }
                }

            })
        }
    }

    /**
     * 显示全部介绍
     *
     * @param info
     */
    private fun showIntroDialog(info: EventInfoModel?) {
        if (info != null && !TextUtils.isEmpty(info.appUrl)) {
            // Opens appUrl in a web view dialog titled with the event introduction string.
            mDialogFactory.showWebViewDialog(info.appUrl, true,
                    "page_event_explain", pageName,
                    getString(R.string.event_introduction))
        }
    }

    /**
     * Sends the follow or unfollow request. Example: follow true with a null callback result sets
     * isFollowing back to false; a non-null result shows a toast and posts UserSiteUpdateEvent and
     * UserFollowStateEvent for other pages.
     */
    private fun updateSiteFollowState(follow: Boolean, userModel: UserModel) {
        UserApi.followFromFragment(
                this@BaseEventPageFragment,
                follow,
                userModel.siteId.toString(),
                pageName,
                { contributionModel ->
                    if (contributionModel == null) {
                        // Reverts the model flag and the header's follow state.
                        userModel.isFollowing = !follow
                        headerContainer.updateFollowState(userModel.isFollowing, userModel.isFollower)
                    } else {
                        ToastUtils.showCenter(contributionModel.isShowPoint())
                        EventBus.getDefault().post(UserSiteUpdateEvent())
                        EventBus.getDefault().post(UserFollowStateEvent(follow, userModel.siteId.toString(), pageName))
                    }
                }
        )
    }

    private fun applyHeaderAlpha(alpha: Float) {
        titleBarView.updateTitlebarAlpha(alpha)
        // Example: alpha 0.5 gives 255 * 0.5 = 127.5, truncated to 127.
        val mAlpha = (255 * alpha).toInt()

        // On API 23 and above the status bar color is filled and a white overlay added; below that
        // an overlay with RGB 128, 131, 135 is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            (mBaseActivity as Activity).fillStatusBarColor(R.color.sezhi_1, mAlpha != 0, alpha)
            ImmersedStatusBarHelper.addTranslucentView(mBaseActivity as Activity, mAlpha, 255, 255, 255)
        } else {
            ImmersedStatusBarHelper.addTranslucentView(mBaseActivity as Activity, mAlpha, 128, 131, 135)
        }
    }

    //清空子FragmentManager，避免detach后继续复用
    override fun onDetach() {
        super.onDetach()
        try {
            // Reflects on Fragment's private mChildFragmentManager field; if the field does not
            // exist or cannot be set, the exception is swallowed and nothing changes.
            val childFragmentManager = Fragment::class.java.getDeclaredField("mChildFragmentManager")
            childFragmentManager.isAccessible = true
            childFragmentManager.set(this, null)
        } catch (e: NoSuchFieldException) {
        } catch (e: IllegalAccessException) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Throws if onResume runs before onViewCreated has set logHelper.
        logHelper!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        logHelper!!.onPause()
        // Logs the stay time using mStartTime and mReferer from the base class.
        StayPageLogHelper.stayPageFragment(this as PageRefer, mStartTime, mReferer)
    }

    /**
     * Back always closes the host activity and reports the event as handled.
     */
    override fun onBackPressed(): Boolean {
        activity?.finish()
        return true
    }

    override fun onDestroyView() {
        // Clearing the listener first stops scroll callbacks from reaching views being torn down.
        headerViewPager.setOnScrollListener(null)
        super.onDestroyView()
    }

    /**
     * Nothing is loaded lazily here; all setup happens in onViewCreated.
     */
    override fun firstLoad() {}

    /**
     * Lets subclasses set the category that publishPhoto adds to the tag list.
     */
    protected fun setCategory(category: String?) {
        this.category = category
    }

    /**
     * Runs on the main thread via EventBus; only for competitionType 1 with the authType that
     * routes to showFeishuAuthDialog and a successful result is isInvited set.
     */
    fun onEventMainThread(result: OperationResult) {
        eventInfo?.takeIf { it ->
            it.competitionType == 1 &&
            it.authType == "feishu" &&
            result.success
        }?.let {
            //飞书登录成功
            it.isInvited = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the registration in onCreate so the bus does not keep calling a destroyed
        // fragment.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 投稿
     */
    private fun publishPhoto() {
        val eventModel = eventInfo
        // Without an activity nothing is published; a null eventInfo also does nothing.
        val context = activity ?: return
        if (eventModel != null) {
            val photoSelectedPram = PhotoSelectedPram()
            photoSelectedPram.let {
                it.eventId = eventModel.tagId
                it.eventName = eventModel.tagName
                it.eventType = eventModel.eventType
                // An empty or null category adds no tag.
                if (!TextUtils.isEmpty(category)) {
                    it.tagList.add(category!!)
                }
                // feedsSwitch takes the event's isAuth flag.
                it.feedsSwitch = eventModel.isAuth
                it.musicModel = eventModel.musicModel
            }
            val intent = PhotoPublishStartActivity.createIntent(pageName,
                    pram = photoSelectedPram, referContentId = referContentId)
            startActivity(intent)
            // The slide-up transition applies to the publish screen just started.
            context.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            PublishLogHelper.enterRelease(pageName, "", 0, false)
        }
    }

    companion object {
        /**
         * Argument key that must hold a Serializable EventInfoModel for onCreate.
         */
        const val EXTRA_KEY_EVENT_INFO = "event_info"
        const val PAGE_WEEKLY = "re_men"
        const val PAGE_NEW = "zui_xin"
        const val PAGE_VOTE = "tou"
        const val PAGE_WEEKLY_NAME = "热门"
        const val PAGE_NEW_NAME = "最新"
        const val PAGE_VOTE_NAME = "投票"
        /**
         * Sort values handed to createTabDelegate for the weekly and new tabs.
         */
        const val PAGE_WEEKLY_SORT = "weekly"
        const val PAGE_NEW_SORT = "new"
        const val ARG_OPEN_INFO_DIALOG = "arg_open_info_dialog"
    }

    /**
     * Request code matched in onActivityResult for the authorization web page.
     */
    private val LARK_AUTH_REQUEST = 666
}

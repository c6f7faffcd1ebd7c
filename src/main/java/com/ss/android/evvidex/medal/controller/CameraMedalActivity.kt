/*
 * Shows one user's camera medal hall: a three-column grid of medals loaded page by page, under a
 * header with the user's name, avatar, worn medal and obtained count. onCreate reads the user id,
 * builds the views and adapter, then firstLoad fetches page one; the adapter's load-more callback
 * fetches later pages through the same shared Pager. The first page's result also fills the header
 * and, for the signed-in owner, adds a set-wearing action and a one-time bubble tip. EventBus
 * events for wearing or obtaining a medal patch the loaded items in place, so registration in
 * onCreate is paired with unregistration in onDestroy.
 */
package com.ss.android.evvidex.medal.controller

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.bdtracker.CameraMedalApi
import com.bytedance.bdtracker.ObtainMedalEvent
import com.bytedance.bdtracker.PageIdProvider
import com.bytedance.common.utility.collection.WeakHandler
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ss.android.common.util.ToolUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AccountRedDotInfo
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.app.TestingEnvManager
import com.ss.android.evvidex.common.applog.MedalLogHelper
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView
import com.ss.android.evvidex.common.base.recycler.TcLoadMoreView
import com.ss.android.evvidex.common.eventbus.UserWearMedalEvent
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefTipUtils
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.medal.model.CameraMedalModel
import com.ss.android.evvidex.medal.model.UserCameraMedalListAdapter
import com.ss.android.evvidex.medal.model.UserCameraMedalModel
import com.ss.android.evvidex.medal.model.UserCameraMedalResult

import de.greenrobot.event.EventBus

import platform.android.extension.fillStatusBarColor
import platform.android.extension.setVisible
import platform.android.util.ImmersedStatusBarHelper
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult

@PageName("page_medal_hall")
class CameraMedalActivity : BaseActivity(), PageIdProvider, WeakHandler.IHandler {

    private lateinit var navigationView : SimpleNavigationView
    private lateinit var medalRecyclerView : RecyclerView
    private lateinit var cameraMedalAdapter : UserCameraMedalListAdapter

    private var userModel:UserModel? = null
    private lateinit var userId : String

    /**
     * Created on first use; it delivers messages to handleMsg, which reacts only to showBubbleMsg.
     */
    private val weakHandler by lazy {
        WeakHandler(this)
    }
    /**
     * Message code for the delayed retry of the wear tip; handleMsg ignores every other code.
     */
    private val showBubbleMsg = 100
    /**
     * Shared by the first load and load-more: the first page resets it, each later page advances
     * it, and both endpoints receive it to choose the page to request.
     */
    private val pager = Pager()
    companion object {

        // Puts the user id under "user_id", the key onCreate reads back with getStringExtra; the
        // page refer travels in the same bundle.
        fun createIntent(context: Context, pagerRefer: PageRefer, userId:String): Intent {
            val intent = Intent(context, CameraMedalActivity::class.java)
            val bundle = newBundle(pagerRefer)
            bundle.putSerializable("user_id", userId)
            intent.putExtras(bundle)
            return intent
        }
    }

    override fun getViewLayout(): Int {
        return R.layout.activity_user_camera_medal
    }

    /**
     * Backed by the lateinit userId, so it throws if read before onCreate assigns it.
     */
    override val pageId: String
        get() = userId

    private fun initViews(){
        navigationView = findViewById<SimpleNavigationView>(R.id.snv_title)
        medalRecyclerView = findViewById(R.id.rlv_camera_medal)
        medalRecyclerView.layoutManager = GridLayoutManager(this, 3)
        medalRecyclerView.addItemDecoration(RecycleViewDivider(EvviDexApplication.instance(), LinearLayoutManager.VERTICAL, R.drawable.shape_divider_sezhi1_1dp))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the user-id check, so a page that finishes at once is still
        // unregistered by onDestroy.
        EventBus.getDefault().register(this)
        // A missing or empty extra finishes the page.
        userId = intent.getStringExtra("user_id") ?: ""

        if (TextUtils.isEmpty(userId)) {
            finish()
            return
        }

        initViews()
        initAdapter()
        //第一次加载数据
        firstLoad()

        // Only when the signed-in user views their own hall: the mine-medal tip flag is turned
        // off, the obtainable-medal red-dot count is set to 0, and the medals are marked read
        // through the API.
        if (AccountManager.isLogin() && userId == AccountManager.getUserId()){
            val appTipInfo = AppSettingManager.instance().appTipInfo
            appTipInfo.showMineMedal = false
            AppSettingManager.instance().modifyAppTip(appTipInfo)
            val instance = AccountRedDotInfo.getInstance()
            instance.obtainableMedalNum = 0
            AccountRedDotInfo.updateInstance(instance)

            CameraMedalApi.markCameraMedalRead()
        }
    }

    fun initAdapter(){
        navigationView.setLeftOnClickListener { onBackPressed() }
        cameraMedalAdapter = UserCameraMedalListAdapter(this@CameraMedalActivity, pageName, pageRefer, false, userId)
        cameraMedalAdapter.setNewData(ArrayList())
        medalRecyclerView.adapter = cameraMedalAdapter
        cameraMedalAdapter.setEnableLoadMore(true)
        cameraMedalAdapter.setLoadMoreView(TcLoadMoreView())
        // Skipped while the list is empty, so load-more cannot request a later page before the
        // first page has arrived.
        cameraMedalAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            if (cameraMedalAdapter.data.size > 0) {
                loadCameraMedals(true)
            }
        }, medalRecyclerView)
        cameraMedalAdapter.setItemClickCallback { model: UserCameraMedalModel ->
            mDialogFactory.showWearingMedalDialog(model, pageName, pageRefer)
        }
    }

    /**
     * Called only after a first-page load. A null user leaves the header and userModel unchanged,
     * but the owner still gets the right-hand action, whose click does nothing until userModel is
     * set.
     */
    private fun updateUserInfo(user: UserModel?){
        if (user != null) {
            userModel = user
            findViewById<TextView?>(R.id.tv_user_name)?.text = user.name
            findViewById<ImageView?>(R.id.riv_user_avatar)?.apply {
                ImageLoaderUtils.displayImage(this@CameraMedalActivity, user.icon, this)
            }
            findViewById<TextView?>(R.id.tv_user_name)?.text = user.name
            updateWearMedal(user.userMedal.wearMedalMode)
            showObtainedCount(user.userMedal.obtainedNum)
        }
        if (AccountManager.isLogin() && TextUtils.equals(userId, AccountManager.getUserId())){
            navigationView.setRightText("设置佩戴")
            navigationView.setRightOnClickListener {
                MedalLogHelper.clickBtn("set_to_wear",pageName, pageRefer, userId)
                userModel?.let {
                    startActivity(CameraMedalSettingActivity.createIntent(this, this, it))
                }
            }
            // Passes false so that, if the action text is not yet laid out, one delayed retry can
            // be scheduled.
            showWearTip(false)
        }

    }

    /**
     * Enlarges, blackens and bolds only the number: the prefix before it is four characters, so
     * for value 12 the spans cover indexes 4 to 6, exactly the two digits.
     */
    private fun showObtainedCount(value:Int){
       val text = "已获得 $value 只相机"
        val start = 4
        val end = start + value.toString().length
        val ssb = SpannableStringBuilder(text)
        ssb.setSpan(AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.font_14)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(Color.BLACK), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        ssb.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<TextView?>(R.id.tv_user_camera_count)?.text = ssb
    }

    private fun showWearTip(fromHandler : Boolean){
        if (!isFinishing){
            // Shown only while the tip has never been displayed, unless the testing flag forces it
            // on every visit.
            if (!SharedPrefTipUtils.hasSetToWearTipShow() || TestingEnvManager.isBubbleAlways()) {
                navigationView.getRightTextView()?.let {
                    // A width of 0 means the anchor view has not been measured yet; the bubble is
                    // then retried once after 500 ms, because the handler's call passes true and
                    // schedules nothing further.
                    if (it.width > 0) {
                        mDialogFactory.showBubbleTipArmOnRightTop(this, getString(R.string.click_to_set_medal), it)
                        // Recorded right after showing, so later visits skip the tip.
                        SharedPrefTipUtils.setToWearTipHasShow(true)
                    } else {
                        if (!fromHandler) {
                            weakHandler.sendEmptyMessageDelayed(showBubbleMsg, 500)
                        }
                    }
                }
            }
        }
    }

    /**
     * A null medal hides the worn-medal image; otherwise its active icon is loaded, with a
     * transparent placeholder.
     */
    private fun updateWearMedal(modeMedal: CameraMedalModel?){
        findViewById<ImageView?>(R.id.iv_user_wear_medal)?.apply {
            if (modeMedal == null){
                setVisible(false)
            } else {
                setVisible(true)
                ImageLoaderUtils.displayImage(this@CameraMedalActivity, modeMedal.iconActiveUrl, this, R.drawable.transparent)
            }
        }
    }

    override fun firstLoad() {
        loadCameraMedals(false)
    }

    /**
     * Uses the owner's list endpoint when the signed-in user views their own hall and the
     * by-status endpoint otherwise; both handlers treat results the same way.
     */
    private fun loadCameraMedals(loadMore: Boolean) {
        val userId = userId

        //自己的
        if (AccountManager.isLogin() && AccountManager.getUserId() == userId) {
            CameraMedalApi.fetchUserMedalList(userId, pager, object : JsonResponseHandler<UserCameraMedalResult>() {

                override fun success(o: UserCameraMedalResult) {
                    handleResult(o)
                }

                // Any failure, including one on the first page, is reported to the adapter as a
                // load-more failure.
                override fun failed(result: FailedResult) {
                    cameraMedalAdapter.loadMoreFail()
                }

                // Ties the request to this activity's page lifecycle.
                override fun lifecycle(): PageLifecycle? {
                    return this@CameraMedalActivity
                }

                fun handleResult(data: UserCameraMedalResult) {
                    // A null list changes neither the pager nor the data, but moreData still
                    // decides whether loading ends.
                    if (data.cameraList != null) {
                        if (loadMore){
                            // Later pages advance the pager and append; the first page instead
                            // resets it, replaces the data and refreshes the header.
                            pager.next(0)
                            cameraMedalAdapter.addData(data.cameraList!!)
                        } else {
                            pager.reset(0)
                            cameraMedalAdapter.setNewData(data.cameraList!!)
                            updateUserInfo(data.userModel)
                        }
                    }
                    // With moreData false the adapter stops asking for pages; otherwise load-more
                    // is re-armed for the next scroll to the end.
                    if (!data.moreData){
                        cameraMedalAdapter.loadMoreEnd()
                    } else {
                        cameraMedalAdapter.loadMoreComplete()
                    }
                }
            })
        } else {
            // Same flow as the owner branch, differing only in the endpoint called.
            CameraMedalApi.fetchUserMedalListByStatus(userId, pager, object : JsonResponseHandler<UserCameraMedalResult>() {

                override fun success(o: UserCameraMedalResult) {
                    handleResult(o)
                }

                override fun failed(result: FailedResult) {
                    cameraMedalAdapter.loadMoreFail()
                }

                override fun lifecycle(): PageLifecycle? {
                    return this@CameraMedalActivity
                }

                fun handleResult(data: UserCameraMedalResult) {
                    if (data.cameraList != null) {
                        if (loadMore){
                            pager.next(0)
                            cameraMedalAdapter.addData(data.cameraList!!)
                        } else {
                            pager.reset(0)
                            cameraMedalAdapter.setNewData(data.cameraList!!)
                            updateUserInfo(data.userModel)
                        }
                    }
                    if (!data.moreData){
                        cameraMedalAdapter.loadMoreEnd()
                    } else {
                        cameraMedalAdapter.loadMoreComplete()
                    }
                }
            })
        }
    }

    /**
     * On Android M and above, the status bar is filled transparent and a translucent view is added
     * over it.
     */
    override fun setStatusBar() {
        ImmersedStatusBarHelper.setTranslucentForImageViewInFragment(this, null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.fillStatusBarColor(R.color.transparent, false)
            ImmersedStatusBarHelper.addTranslucentView(this, 0, 255, 255, 255)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * When this page is the task root, back opens the app's launch intent and finishes with a
     * custom transition instead of leaving the task empty; otherwise normal back handling applies.
     */
    override fun onBackPressed() {
        var intent: Intent? = null
        if (isTaskRoot()) {
            intent = ToolUtils.getLaunchIntentForPackage(this, this.getPackageName())
        }
        if (intent != null) {
            finish()
            startActivity(intent)
            overridePendingTransition(getCompatInAnimResId(true), R.anim.out_from_right)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Syncs the loaded items with the newly worn medal: every item at status 3 first drops to 2,
     * then the item whose cameraId equals the medal's id is set to 3. EventBus calls methods with
     * this name on the main thread.
     */
    fun onEventMainThread(event: UserWearMedalEvent){
        userModel?.userMedal?.wearMedalMode = event.medalModel

        cameraMedalAdapter.data.forEach {
            if (it.cameraStatus == 3){
                it.cameraStatus = 2
            }
            if (event.medalModel?.id == it.cameraId) {
                it.cameraStatus = 3
            }
        }
        // Reads the value just stored; if userModel is still null this passes null and hides the
        // worn-medal image.
        updateWearMedal(userModel?.userMedal?.wearMedalMode)
        cameraMedalAdapter.notifyDataSetChanged()
    }

    /**
     * Acts only when isOpen is false: the matching loaded item becomes status 2, and the obtained
     * count is recounted from loaded items at status 2 or 3, for example five loaded items with
     * two at 2 and one at 3 give 3. Items on pages not yet loaded are not counted.
     */
    fun onEventMainThread(event: ObtainMedalEvent){
        if (!event.isOpen) {
            cameraMedalAdapter.data.find {
                it.cameraId == event.cameraId
            }?.let {
                it.cameraStatus = 2
                cameraMedalAdapter.notifyDataSetChanged()
            }
            userModel?.userMedal?.let {
                it.obtainedNum = cameraMedalAdapter.data.count {
                     it.cameraStatus == 2 || it.cameraStatus == 3
                }
                showObtainedCount(it.obtainedNum)
            }
        }
    }

    /**
     * Target of the delayed retry from showWearTip; passing true prevents another delay from being
     * scheduled.
     */
    override fun handleMsg(msg: Message?) {
        if (msg != null && msg.what == showBubbleMsg){
            showWearTip(true)
        }
    }
}

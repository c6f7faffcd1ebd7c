/*
 * Shows a user's camera medals in a paged three-column grid and lets the user wear one medal or
 * take it off. onCreate reads the UserModel extra, builds the views and adapter, then firstLoad
 * calls fetchMedals, which replaces or appends list data and moves the shared Pager forward. A tap
 * changes the list statuses and the header icon at once, then calls requestWearMedal. A failed
 * request rolls back to a snapshot taken before the change, and a successful one posts a
 * UserWearMedalEvent that this activity also receives to update userModel. The EventBus
 * registration in onCreate is paired with the unregister in onDestroy.
 */
package com.ss.android.evvidex.medal.controller

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.CameraMedalApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView
import com.ss.android.evvidex.common.base.recycler.TcLoadMoreView
import com.ss.android.evvidex.common.eventbus.UserWearMedalEvent
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.ImageLoaderUtils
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
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult

@PageName("page_wear_wall")
class CameraMedalSettingActivity : BaseActivity() {

    private lateinit var navigationView: SimpleNavigationView
    private lateinit var medalRecyclerView: RecyclerView
    private lateinit var medalAdapter: UserCameraMedalListAdapter
    /**
     * Shared by the first load and load-more: a successful first page resets it and each
     * successful later page advances it, so the next request uses the updated position.
     */
    private val pager = Pager()

    private lateinit var userModel: UserModel
    /**
     * Built from siteId and used both for the list request and by the adapter.
     */
    private lateinit var userId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onDestroy unregisters with no condition, so registration happens before the early finish
        // below to keep the two calls paired.
        EventBus.getDefault().register(this)
        // A missing or wrong-typed extra finishes the activity and returns before any lateinit
        // field is set, so none of the later setup runs.
        userModel = (intent.getSerializableExtra("user_model") as? UserModel) ?: run {
            finish()
            return
        }
        userId = userModel.siteId.toString()
        initViews()
        setupAdapter()
        // The order matters: setupAdapter uses the views that initViews looks up, and firstLoad
        // needs the adapter.
        firstLoad()
    }

    private fun initViews() {
        navigationView = findViewById(R.id.snv_title)
        medalRecyclerView = findViewById(R.id.rlv_camera_medal)
        medalRecyclerView.layoutManager = GridLayoutManager(this, 3)
        // Row dividers come from the given drawable, laid out as a vertical list.
        medalRecyclerView.addItemDecoration(RecycleViewDivider(EvviDexApplication.instance(), LinearLayoutManager.VERTICAL, R.drawable.shape_divider_sezhi1_1dp))
    }

    fun setupAdapter() {
        navigationView.setLeftOnClickListener {
            onBackPressed()
        }
        bindUserInfo(userModel)
        medalAdapter = UserCameraMedalListAdapter(this, pageName, pageRefer, true, userId)
        // Starting with an empty list lets the data-size checks in the load-more listener and in
        // end() work before the first response.
        medalAdapter.setNewData(arrayListOf())
        medalRecyclerView.adapter = medalAdapter
        medalAdapter.setEnableLoadMore(true)
        medalAdapter.setLoadMoreView(TcLoadMoreView())
        val loadStateView = LayoutInflater.from(this@CameraMedalSettingActivity).inflate(R.layout.load_state_view, medalRecyclerView, false)
        // The same inflated view goes to the base activity and serves as the adapter's empty view.
        setLoadView(loadStateView)
        medalAdapter.setEmptyView(loadStateView)
        medalAdapter.setOnLoadMoreListener({
            // Load-more is ignored while the list is empty, so an empty first page never triggers
            // a page request.
            if (medalAdapter.data.size > 0) {
                fetchMedals(true)
            }
        }, medalRecyclerView)

        // status 3 marks the worn medal: tapping it takes it off, tapping another one wears that one instead
        medalAdapter.setItemClickCallback {
            // Holds each item object with its status before this tap. restoreWearState puts those
            // back and redraws the header from userModel, which only changes on a confirmed
            // success, so it still holds the medal worn before the tap.
            val previousStatus = medalAdapter.data.map { model -> model to model.cameraStatus }
            val restoreWearState = {
                previousStatus.forEach { (model, status) -> model.cameraStatus = status }
                bindMedalIcon(userModel.userMedal.wearMedalMode)
                medalAdapter.notifyDataSetChanged()
            }
            // Example: tapping medal A while it is worn (3) sets every item to 2, hides the header
            // icon and sends isWear=false for A. Tapping B while A is worn sets B to 3 and A to 2,
            // shows B's icon and sends isWear=true for B.
            if (it.cameraStatus == 3) {
                medalAdapter.data.forEach {model ->
                    model.cameraStatus = 2
                }
                // The list and header change before the server answers; failed() puts them back.
                bindMedalIcon(null)
                requestWearMedal(false, it, restoreWearState)
                medalAdapter.notifyDataSetChanged()
            } else {
                medalAdapter.data.forEach {model ->
                    if (model.cameraId == it.cameraId) {
                        model.cameraStatus = 3
                    } else {
                        model.cameraStatus = 2
                    }
                }
                bindMedalIcon(it.cameraMedalModel)
                requestWearMedal(true, it, restoreWearState)
                medalAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Each view lookup is null-checked, so a layout without one of these views just skips that
     * part.
     */
    private fun bindUserInfo(userModel: UserModel) {
        val tvUserName = findViewById<TextView>(R.id.tv_user_name)
        tvUserName?.text = userModel.name

        bindMedalIcon(userModel.userMedal.wearMedalMode)

        val ivUserAvatar = findViewById<ImageView>(R.id.riv_user_avatar)
        ivUserAvatar?.let {
            ImageLoaderUtils.displayImage(this, userModel.icon, it)
        }

        val tvVipMark = findViewById<TextView>(R.id.tv_user_vip_mark)
        tvVipMark?.let {
            val verified = this.userModel.verified
            val verificationList = this.userModel.verificationList
            val verificationIcon = AppUtils.getVerificationIcon(verified, verificationList)
            // -1 means no verification icon applies, so the mark is hidden instead of drawn.
            if (verificationIcon != -1) {
                tvVipMark.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, verificationIcon),
                        null, null, null)
            } else {
                tvVipMark.visibility = View.GONE
            }
        }

    }

    /**
     * Null hides the medal icon. Otherwise the active icon URL is loaded, with a transparent
     * placeholder while it loads.
     */
    private fun bindMedalIcon(medalModel: CameraMedalModel?) {
        val ivUserMadel = findViewById<ImageView>(R.id.iv_user_madel)
        ivUserMadel?.let {
            if (medalModel == null) {
                it.setVisible(false)
            } else {
                it.setVisible(true)
                val iconUrl = medalModel.iconActiveUrl
                ImageLoaderUtils.displayImage(this, iconUrl, it, R.drawable.transparent)
            }
        }
    }

    override fun firstLoad() {
        fetchMedals(false)
    }
    /**
     * isLoadMore decides whether the response appends or replaces. The pager moves only on success
     * with a non-null list.
     */
    private fun fetchMedals(isLoadMore: Boolean) {
        CameraMedalApi.fetchUserMedalListByStatus(userId, pager, object : JsonResponseHandler<UserCameraMedalResult>() {
            override fun lifecycle(): PageLifecycle? = this@CameraMedalSettingActivity

            override fun success(data: UserCameraMedalResult) {
                data.cameraList?.let {
                    if (isLoadMore) {
                        pager.next(0)
                        medalAdapter.addData(it)
                    } else {
                        pager.reset(0)
                        medalAdapter.setNewData(it)
                    }
                }
                // This runs even when cameraList is null, so a response with no list still ends or
                // completes the load-more state.
                if (!data.moreData) {
                    medalAdapter.loadMoreEnd()
                } else {
                    medalAdapter.loadMoreComplete()
                }
            }

            override fun failed(errorResult: FailedResult) {
                // Used for both first-load and load-more failures, and the list is left as it was.
                medalAdapter.loadMoreFail()
            }

            override fun end(result: IResult) {
                super.end(result)
                // Decided from the adapter's final size. With no data, result type 2 shows the
                // no-connection state and any other type shows no-content. With data, loading is
                // marked finished.
                if (medalAdapter.data.size <= 0) {
                    if (result.type() == 2) {
                        showNoConnect()
                    } else {
                        showNoContent()
                    }
                } else {
                    loadingFinished()
                }
            }
        })
    }

    /**
     * isWear chooses between wearing and taking off the medal identified by cameraId.
     * restoreWearState is the rollback closure built by the click handler.
     */
    private fun requestWearMedal(isWear: Boolean, medalInfo: UserCameraMedalModel, restoreWearState: () -> Unit) {
        CameraMedalApi.updateCameraMedalAdornment(isWear, medalInfo.cameraId, object : SimpleJsonResponseHandler() {

            override fun lifecycle(): PageLifecycle? = this@CameraMedalSettingActivity

            override fun success() {
                // The event is posted only when the item has a cameraMedalModel. Wearing posts
                // that model and taking it off posts null.
                medalInfo.cameraMedalModel?.let {
                    EventBus.getDefault().post(UserWearMedalEvent(if (isWear) {
                        it
                    } else {
                        null
                    }))
                }
            }

            override fun failed(errorResult: FailedResult) {
                // Rolls the grid and header back to their state before the tap.
                restoreWearState()
            }

        })
    }

    /**
     * Keeps userModel's worn medal in step with successful requests. For example, after wearing B
     * succeeds, a later failed attempt to take B off restores the header to B.
     */
    fun onEventMainThread(medalEvent: UserWearMedalEvent) {
        userModel.userMedal.wearMedalMode = medalEvent.medalModel
    }


    override fun setStatusBar() {
        ImmersedStatusBarHelper.setTranslucentForImageViewInFragment(this, null)
        // The translucent setting applies on every version, but the status bar colour fill is only
        // applied on API 23 (M) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fillStatusBarColor(this, R.color.sezhi_1, true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun getViewLayout(): Int {
        return R.layout.activity_user_camera_medal_setting
    }

    /**
     * The title bar's back button also comes here, so both exits close with the same slide-out
     * animation.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_right)
    }

    companion object {
        /**
         * Puts the serialized user under "user_model", the key onCreate reads, next to the
         * page-refer bundle.
         */
        fun createIntent(context: Context, pagerRefer: PageRefer, userModel: UserModel): Intent {
            return Intent(context, CameraMedalSettingActivity::class.java).apply {
                val bundle = newBundle(pagerRefer).apply {
                    putSerializable("user_model", userModel)
                }
                putExtras(bundle)
            }
        }
    }
}

/*
 * Shows a user's profile page for the id passed in the "user_id" extra, closing at once when that
 * extra is missing or empty. onCreate binds the views and then calls firstLoad, whose network
 * callback hands the returned SiteModel to bindSiteInfo. bindSiteInfo fills the header, builds the
 * works list with the header as its first row, and wires the follow, close, share and scroll
 * handlers. Following is optimistic: the button flips first, the request follows, and a null reply
 * flips it back. Because every view is a lateinit field, initViews must finish before any load
 * result is bound.
 */
package com.ss.android.evvidex.publish.controller

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.bdtracker.FilterJointNameApi
import com.bytedance.bdtracker.PageIdProvider
import com.bytedance.bdtracker.UserApi
import com.google.android.material.appbar.AppBarLayout
import com.nineoldandroids.view.ViewHelper
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment
import com.ss.android.evvidex.common.eventbus.UserSiteUpdateEvent
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.SiteModel
import com.ss.android.evvidex.common.model.bean.ContributionModel
import com.ss.android.evvidex.common.model.bean.ShareDataInfo
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.publish.model.FilterJointNameUserResultModel
import com.ss.android.evvidex.publish.model.FilterJointNameUserWorksAdapter

import de.greenrobot.event.EventBus

import java.util.Locale

import platform.android.extension.fillStatusBarColor
import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible
import platform.android.util.ImmersedStatusBarHelper
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler

import rx.functions.Action1

@PageName("filter_detail")
class FilterJointNameUserActivity : BaseActivity(), PageIdProvider {

    /**
     * Backed by the lateinit mUserId, so reading it before onCreate assigns the id throws
     * UninitializedPropertyAccessException.
     */
    override val pageId: String
        get() = mUserId

    private lateinit var appBarLayout: AppBarLayout
    private lateinit var ivWhiteClose: ImageView
    private lateinit var ivBlackClose: ImageView
    private lateinit var ivWhiteShare: ImageView
    private lateinit var ivBlackShare: ImageView
    private lateinit var ivCover: ImageView
    private lateinit var ivAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvTitle: TextView
    private lateinit var ctvFollowUser: CheckedTextView
    private lateinit var tvIntro: TextView
    private lateinit var rlvWorks: RecyclerView
    /**
     * Inflated on its own rather than found in the activity layout; bindSiteInfo attaches it to
     * the adapter as a header row, so tvName, tvTitle, ctvFollowUser and tvIntro appear inside the
     * scrolling list.
     */
    private lateinit var mHeaderView: View

    /**
     * Assigned only in bindSiteInfo, and each successful load replaces it with a new adapter.
     */
    private lateinit var mWorksAdapter: FilterJointNameUserWorksAdapter

    /**
     * Holds an empty string when the extra is absent, which makes onCreate finish before any
     * request is sent.
     */
    private lateinit var mUserId: String
    /**
     * Set from showShareCardDialog; when it is null at click time, the share listener looks the
     * fragment up by class from the dialog factory.
     */
    private var shareDialog: ShareDialogFragment? = null

    private fun initViews() {
        appBarLayout = findViewById(R.id.appbar)
        ivWhiteClose = findViewById(R.id.iv_white_close)
        ivBlackClose = findViewById(R.id.iv_black_close)
        ivWhiteShare = findViewById(R.id.iv_white_share)
        ivBlackShare = findViewById(R.id.iv_black_share)
        ivCover = findViewById(R.id.iv_cover)

        // The header has no parent here because the works adapter adds it later as a header row.
        val context = EvviDexApplication.instance()
        val layoutInflater: LayoutInflater = LayoutInflater.from(context)
        mHeaderView = layoutInflater.inflate(R.layout.filter_joint_name_user_hearder, null)
        ivAvatar = findViewById(R.id.iv_avatar)
        tvName = mHeaderView.findViewById(R.id.tv_name)
        tvTitle = mHeaderView.findViewById(R.id.tv_title)
        ctvFollowUser = mHeaderView.findViewById(R.id.ctv_follow_user)
        tvIntro = mHeaderView.findViewById(R.id.tv_intro)
        rlvWorks = findViewById(R.id.rlv_works)
        rlvWorks.addItemDecoration(RecycleViewDivider(EvviDexApplication.instance(), LinearLayoutManager.VERTICAL, R.drawable.shape_divider_sezhi1_1dp))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The elvis fallback folds a missing extra and an empty one into a single isEmpty check.
        mUserId = intent.getStringExtra("user_id") ?: ""
        if (TextUtils.isEmpty(mUserId)) {
            finish()
            return
        }
        // initViews must run first, since the load callback writes straight into the lateinit view
        // fields.
        initViews()
        firstLoad()

    }

    /**
     * Runs from the loadData success callback with the user block of the response.
     */
    fun bindSiteInfo(info: SiteModel) {
        ImageLoaderUtils.displayImage(this, info.icon, ivAvatar)
        ImageLoaderUtils.displayImage(this, info.coverUrl, ivCover)
        tvName.text = info.name
        tvTitle.text = info.description
        tvIntro.text = info.introduction

        mWorksAdapter = FilterJointNameUserWorksAdapter(this)
        mWorksAdapter.setNewData(info.imageList)
        // The header is added after the data, so it sits above the first work item.
        mWorksAdapter.addHeaderView(mHeaderView)
        rlvWorks.adapter = mWorksAdapter

        // The button and its click handler exist only when the user is not already followed, so
        // this screen offers no unfollow path.
        ctvFollowUser.setVisible(!info.isFollowing)
        updateFollowButton(info.isFollowing, info.isFollower)
        if (!info.isFollowing) {
            ctvFollowUser.noDoubleClick(object : Action1<Void> {
                override fun call(v: Void?) {
                    // Flips the checked state before the request is sent. For example, unchecked
                    // becomes checked, updateFollowing then receives true, and the log records
                    // "Y".
                    updateFollowButton(!ctvFollowUser.isChecked, info.isFollower)
                    updateFollowing(ctvFollowUser.isChecked, mUserId, info.isFollower)
                    LogFacade.follow(info.siteId, if (ctvFollowUser.isChecked) "Y" else "N",
                            "filter", pageName, pageRefer);
                }
            })
        }
        ivWhiteClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
                overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_bottom)
            }
        })
        ivWhiteShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val shareTitle: String = java.lang.String.format(Locale.ENGLISH, "摄影师【%s】正在图虫发作品，求围观！",
                        info.name)
                // The card dialog receives mUserId, the icon url and the formatted title.
                shareDialog = mDialogFactory.showShareCardDialog(object : ShareDialogFragment.ShareDialogListener {
                    override fun onShareItemClick(shareDataInfo: ShareDataInfo) {
                        if (shareDialog == null) {
                            shareDialog = mDialogFactory
                                    .findDialogFragment(ShareDialogFragment::class.java)
                        }
                        shareDialog?.let {
                            // Index 0 shares a generated image. Until photoPath is filled, a toast
                            // is shown and the method returns with the dialog still open. Any
                            // other index shares the profile without an image.
                            if (it.chooseIndex == 0) {
                                if (TextUtils.isEmpty(it.photoPath)) {
                                    ToastUtils.show("长图生成未完成，请稍候...")
                                    return
                                }
                                ShareUtils.shareUserHomeForCard(
                                        this@FilterJointNameUserActivity,
                                        info, it.photoPath, shareDataInfo.shareBtnType,
                                        "filter")
                                mDialogFactory.dismissShareDialog()
                            } else {
                                ShareUtils.shareUserHome(this@FilterJointNameUserActivity,
                                        info, shareDataInfo.shareBtnType, "filter")
                                mDialogFactory.dismissShareDialog()
                            }
                        }
                    }
                }, "dialog_share_card", mUserId, info.iconUrl, shareTitle)
            }

        });
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
                val scrollingRange: Int = Math.abs(appBarLayout.totalScrollRange)
                // The icons stay white until the bar is half collapsed, then cross-fade. With a
                // range of 200, an offset of -100 gives 0, -150 gives (0.75 - 0.5) * 2 = 0.5, and
                // -200 gives 1. The lower bound of 0 keeps alpha from going negative in the first
                // half.
                val percent = Math.max((Math.abs(offset) * 1.0f / scrollingRange - 0.5f) * 2, 0f)
                ViewHelper.setAlpha(ivWhiteClose, 1 - percent)
                ViewHelper.setAlpha(ivBlackClose, percent) // 与ivWhiteClose成反比，以达到交叉渐变的效果
                ViewHelper.setAlpha(ivWhiteShare, 1 - percent)
                ViewHelper.setAlpha(ivBlackShare, percent) // 与ivWhiteShare成反比，以达到交叉渐变的效果
            }
        });
    }

    /**
     * Sets the checked state, the label and the colour together, so a reverted follow restores all
     * three.
     */
    private fun updateFollowButton(following: Boolean, isFollower: Boolean) {
        ctvFollowUser.isChecked = following
        // The label depends on both flags, so text for a follower can differ from text for a
        // stranger.
        ctvFollowUser.text = Utils.getFollowText(following, isFollower)
        ctvFollowUser.setTextColor(ContextCompat.getColor(this,
                if (following) R.color.sezhi_8 else R.color.sezhi_1))
    }

    override fun firstLoad() {
        loadData()
    }

    private fun loadData() {
        FilterJointNameApi.fetchFilterJointNameUser(mUserId,
                object : JsonResponseHandler<FilterJointNameUserResultModel>() {
                    // Ties the callback to this activity's page lifecycle.
                    override fun lifecycle(): PageLifecycle? {
                        return this@FilterJointNameUserActivity
                    }

                    override fun success(data: FilterJointNameUserResultModel) {
                        val userInfo = data.userInfo
                        // A response without user info binds nothing, leaving the header and list
                        // empty.
                        userInfo?.let {
                            bindSiteInfo(it)
                        }
                    }
                })
    }

    private fun updateFollowing(follow: Boolean, followerId: String, isFollower: Boolean) {
        // An empty id sends no request and leaves the already-flipped button as it is.
        if (TextUtils.isEmpty(followerId)) {
            return
        }
        // The callback reads ctvFollowUser.isChecked when it runs, not when the request was sent.
        UserApi.followFromActivity(this, follow, followerId, pageName) { newData: ContributionModel? ->
            if (newData == null) {
                // request failed: revert the button to its previous state
                updateFollowButton(!ctvFollowUser.isChecked, isFollower)
            } else {
                ToastUtils.showCenter(newData.isShowPoint())
                // Posts an update event so other subscribers can refresh their follow data.
                EventBus.getDefault().post(UserSiteUpdateEvent())
            }
        }
    }

    private fun setStatusBarAlpha(scale: Float) {
        // Scale runs from 0 to 1. For example, 0.5 gives alpha 127, and 0 gives 0.
        val alpha: Int = (255 * scale).toInt()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, the bar is filled with colour, and the second argument is false
            // only when alpha is 0. Below M, only the grey translucent view is added.
            fillStatusBarColor(R.color.sezhi_1, alpha != 0, scale)
            ImmersedStatusBarHelper.addTranslucentView(this, alpha,
                    255, 255, 255)
        } else {
            ImmersedStatusBarHelper.addTranslucentView(this, alpha,
                    128, 131, 135)
        }
    }

    override fun setStatusBar() {
        // Starts with a fully transparent status bar over the cover image.
        setStatusBarAlpha(0f)
    }

    override fun onBackPressed() {
        finish()
        // Uses the same exit animation as the white close button.
        overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_bottom)
    }

    override fun getViewLayout(): Int {
        // Returns the layout id that initViews searches with findViewById.
        return R.layout.activity_filter_joint_name_user;
    }

    companion object
}

/*
 * Shows a user's profile: description, location, site counts, tags, equipment and reward totals.
 * The user id comes from the fragment arguments. firstLoad and refresh both call loadProfile,
 * whose response handler stores the model and then calls bindProfileViews to fill the views bound
 * in onCreateView. Reward data also writes flags into AccountManager's extra info. Registration on
 * EventBus lasts from onCreate to onDestroy, so account edits made elsewhere update the
 * description and address text in place.
 */
package com.ss.android.evvidex.mine.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.UserInfoUpdateEvent
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.base.Refreshable
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.view.WordWrapView
import com.ss.android.evvidex.mine.model.ProfileResultModel
import com.ss.android.ui.tools.ViewInflater

import de.greenrobot.event.EventBus

import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.IResult

/**
 * 创作者介绍
 */
@PageName("tab_me_more")
class UserProfilesFragment : BaseFragment(), Refreshable {

    /**
     * Read from the "userid" argument in onCreate. It is the id sent with the profile request, and
     * it is compared with the logged-in user's id to decide whether the rewards row is clickable.
     */
    private var userId: String? = null
    /**
     * Latest successful response. bindProfileViews reads it and does nothing while it is null.
     */
    private var profile: ProfileResultModel? = null

    /**
     * These lateinit views are assigned in bindViews during onCreateView, so any code that touches
     * them must run after the view exists.
     */
    private lateinit var descText: TextView
    private lateinit var addressText: TextView
    private lateinit var rewardsLayout: LinearLayout
    private lateinit var rewardsText: TextView
    private lateinit var rewardsArrow: ImageView
    private lateinit var favoritesText: TextView
    private lateinit var fansText: TextView
    private lateinit var blogsText: TextView
    private lateinit var tagsView: WordWrapView
    private lateinit var equipListLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this fragment to receive onEventMainThread callbacks. The matching unregister
        // is in onDestroy.
        EventBus.getDefault().register(this)
        val bundle = arguments
        if (bundle != null) {
            userId = bundle.getString("userid")
            if (TextUtils.isEmpty(userId)) {
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class inflates the layout given by getLayoutResId, and the non-null assertion
        // relies on it returning a view.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        bindViews(view)
        // This must come after bindViews, because it hides rewardsLayout.
        initLoadingState(view)
        return view
    }

    @SuppressWarnings("unused")
    fun onEventMainThread(event: UserInfoUpdateEvent) {
        val account = AccountManager.instance().getExtraInfo()
        if (event.updateAddress) {
            addressText.text = account.address
        }
        if (event.updateDesc) {
            descText.text = account.desc
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_user_profiles

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Refreshes only when the activity started with request code 100 returns RESULT_OK and a
        // user is logged in.
        if (Activity.RESULT_OK == resultCode && 100 == requestCode && AccountManager.isLogin()) {
            // 需要刷新用户信息
            refresh()
        }
    }

    private fun bindViews(view: View) {
        descText = view.findViewByIdCompat(R.id.tv_desc) as TextView
        addressText = view.findViewByIdCompat(R.id.tv_address) as TextView
        rewardsLayout = view.findViewByIdCompat(R.id.ll_rewards) as LinearLayout
        rewardsText = view.findViewByIdCompat(R.id.tv_rewards) as TextView
        rewardsArrow = view.findViewByIdCompat(R.id.iv_rewards_arrow) as ImageView
        favoritesText = view.findViewByIdCompat(R.id.tv_favorites) as TextView
        fansText = view.findViewByIdCompat(R.id.tv_fans) as TextView
        blogsText = view.findViewByIdCompat(R.id.tv_blogs) as TextView
        tagsView = view.findViewByIdCompat(R.id.tags_view) as WordWrapView
        equipListLayout = view.findViewByIdCompat(R.id.user_profile_equiplist_layout) as LinearLayout
    }

    private fun initLoadingState(view: View) {
        setLoadView((view as ViewGroup).findViewByIdCompat(R.id.loading_view))
        // The rewards row stays hidden until a response carries a rewards object.
        rewardsLayout.setVisibility(View.GONE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Starts the request first and then shows the loading view. The handler's end callback calls
     * loadingFinished to close it.
     */
    override fun firstLoad() {
        refresh()
        showLoading()
    }


    override fun refresh() {
        loadProfile()
    }

    private fun loadProfile() {
        // The handler's callbacks split the work. On success it stores the model and binds the
        // views. On an error-number failure it shows the no-content state. The end callback runs
        // loadingFinished, and lifecycle returns this fragment as the PageLifecycle tied to the
        // request.
        UserApi.getUserProfile(userId!!,
                object:JsonResponseHandler<ProfileResultModel>() {
                    override fun success(data: ProfileResultModel) {
                        profile = data
                        bindProfileViews()
                    }

                    override fun lifecycle(): PageLifecycle? {
                        return this@UserProfilesFragment
                    }

                    override fun errNoFailed(result: ErrNoFailedResult) {
                        showNoContent()
                    }

                    override fun end(result: IResult) {
                        loadingFinished()
                    }
                })
    }

    companion object

    /**
     * Returns without changes when there is no profile or the fragment has no context. Description
     * and location are set only when user is present, and the three counts only when site is also
     * present.
     */
    private fun bindProfileViews() {
        val model = profile
        val activity: Context? = context
        if (null != model && activity != null) {
            val user = model.user
            if (user != null) {
                descText.text = user.description
                addressText.text = user.userLocation
                val site = model.site
                if (site != null) {
                    favoritesText.text = activity.getString(R.string.user_favorites_tip, site.favorites)
                    fansText.text = activity.getString(R.string.user_fans_tip, site.followers)
                    blogsText.text = activity.getString(R.string.user_blogs_tip, site.posts)
                }
            }

            val tags = model.tags
            // Existing children are cleared first, so a repeated refresh replaces the tag list
            // instead of appending to it. Each tag becomes a TextView that opens that tag's page
            // when clicked.
            tagsView.removeAllViews()
            if (tags.size > 0) {
                for (i in tags.indices) {
                    val tag = tags[i]
                    val textView = ViewInflater.inflate(EvviDexApplication.instance(), R.layout.lable_1_layout) as TextView
                    textView.text = tag.tagName
                    textView.setOnClickListener({ openTagPage(tag) })
                    tagsView.addView(textView)
                }
            }

            val equipList = model.equipList
            // Same clearing rule as for the tags. Each equipment row shows the type and then the
            // name with its count, for example name "A" and count 3 give "A(3张)".
            equipListLayout.removeAllViews()
            if (equipList.size > 0) {
                for (equip in equipList) {
                    val linearLayout: View = ViewInflater.inflate(EvviDexApplication.instance(),
                            R.layout.mine_user_info_equip_item)
                    (linearLayout.findViewByIdCompat(R.id.text_1) as TextView).text = equip.type
                    (linearLayout.findViewByIdCompat(R.id.text_2) as TextView).text = equip.name + "(" + equip.count + "张)"
                    equipListLayout.addView(linearLayout)
                }
            }

            val rewards = model.rewards
            // When rewards are present, the account extra info is saved with the reward switch
            // visible and the current reward state, through modifyExtraInfo.
            if (rewards != null) {
                //保存用户信息
                val userinfo = AccountManager.instance().getExtraInfo()
                userinfo.rewardSwitchVisible = true
                userinfo.rewardState = rewards.reward
                AccountManager.instance().modifyExtraInfo(userinfo)

                // Amounts are stored in hundredths. For example, rewardMoney 12345 gives "总收益
                // 123.45 元". The today part is added only when todayRewardMoney is nonzero, so 50
                // appends " 今日收到 0.50 元".
                var text = String.format("总收益 %.2f 元",
                        rewards.rewardMoney.toDouble() / 100)
                if (rewards.todayRewardMoney != 0) {
                    text += String.format(" 今日收到 %.2f 元",
                            rewards.todayRewardMoney.toDouble() / 100)
                }
                rewardsText.text = text
                rewardsLayout.setVisibility(View.VISIBLE)
                // True only when this profile's id equals the logged-in user's id. That check
                // controls both the arrow and the click-through to MyRewardActivity.
                val isLoginUser = userId != null && userId == AccountManager.getUserId()
                rewardsArrow.setVisibility(if (isLoginUser) View.VISIBLE else View.GONE)
                // 只有我的主页才显示查看收益
                if (isLoginUser) {
                    rewardsLayout.setOnClickListener({
                        val intent = Intent(this@UserProfilesFragment.activity, MyRewardActivity::class.java)
                        startActivity(intent)
                    })
                } else {
                    // Clearing the listener means a listener set by an earlier bind cannot stay
                    // attached after the user check fails.
                    rewardsLayout.setOnClickListener(null)
                }
            } else {
                //保存用户信息
                val userinfo = AccountManager.instance().getExtraInfo()
                // When the response has no rewards, the stored switch flag is set to false and the
                // row is hidden.
                userinfo.rewardSwitchVisible = false
                AccountManager.instance().modifyExtraInfo(userinfo)

                rewardsLayout.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Ignores null. Otherwise it opens the circle or event page through IntentUtils with the tag's
     * type, event type, id as a string and name, then applies the entry and exit transition.
     */
    private fun openTagPage(tags: ProfileResultModel.Tags?) {
        if (tags != null) {
            IntentUtils.startCircleOrEventActivity(activity, pageName, tags.type, tags.eventType, tags.tagId.toString(), tags.tagName)
            activity?.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so events stop arriving after the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }
}

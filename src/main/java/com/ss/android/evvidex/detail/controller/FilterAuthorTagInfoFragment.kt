/*
 * Shows one user's profile header above a list of that user's works, and lets the viewer follow
 * them. onCreate reads the user id. onCreateView binds the list and inflates the header on its
 * own. firstLoad then fetches the user, and on success bindSiteInfo fills the header, attaches it
 * to a new adapter and wires up the follow button. A tap updates the button first, then sends the
 * request, and a failed request flips the button back. bindSiteInfo and getScrollableView touch
 * lateinit views, so they need onCreateView to have run first.
 */
package com.ss.android.evvidex.detail.controller

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bytedance.bdtracker.FilterJointNameApi
import com.bytedance.bdtracker.UserApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.eventbus.UserSiteUpdateEvent
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.SiteModel
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.HeaderScrollHelper
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.publish.model.FilterJointNameUserResultModel
import com.ss.android.evvidex.publish.model.FilterJointNameUserWorksAdapter

import de.greenrobot.event.EventBus

import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler

import rx.functions.Action1

@PageName("tab_tag_filter_author")
class FilterAuthorTagInfoFragment : BaseFragment(), HeaderScrollHelper.ScrollableContainer {
    
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var headerView: View

    private lateinit var tvName: TextView
    private lateinit var tvTitle: TextView
    private lateinit var ctvFollowUser: CheckedTextView
    private lateinit var tvIntro: TextView

    private lateinit var worksAdapter: FilterJointNameUserWorksAdapter
    
    private lateinit var userId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default value and the elvis together mean userId is never null; it is empty when
        // there are no arguments or the key is absent.
        userId = arguments?.getString("user_id", "") ?: ""
        if (TextUtils.isEmpty(userId)) {
            // TODO: 需要finish吗？
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = super.onCreateView(inflater, container, savedInstanceState) as View
        bindViews(fragmentView)
        return fragmentView
    }

    private fun bindViews(view: View) {
        // Pull-to-refresh is turned off here, and nothing in this class turns it back on.
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.refreshlayout).apply {
            isEnabled = false
        }
        recyclerView = view.findViewById(R.id.recycler_view)
        
        // The header is inflated with no parent, so it only joins the list when bindSiteInfo adds
        // it as the adapter's header.
        headerView = LayoutInflater.from(EvviDexApplication.instance()).inflate(R.layout.filter_joint_name_user_hearder, null)
        tvName = headerView.findViewById(R.id.tv_name)
        tvTitle = headerView.findViewById(R.id.tv_title)
        ctvFollowUser = headerView.findViewById(R.id.ctv_follow_user)
        tvIntro = headerView.findViewById(R.id.tv_intro)
        recyclerView.addItemDecoration(RecycleViewDivider(EvviDexApplication.instance(), LinearLayoutManager.VERTICAL, R.drawable.shape_divider_sezhi1_1dp))
    }

    /**
     * Each call creates a new adapter holding the image list and the same header view, then sets
     * it on the RecyclerView.
     */
    fun bindSiteInfo(info: SiteModel) {
        tvName.text = info.name
        tvTitle.text = info.description
        tvIntro.text = info.introduction
        worksAdapter = FilterJointNameUserWorksAdapter(this).apply {
            setNewData(info.imageList)
            addHeaderView(headerView)
        }
        recyclerView.adapter = worksAdapter

        // The button is shown, and its click handler installed, only when the user is not already
        // followed. Example: isFollowing false, so the button is visible and unchecked. The first
        // tap checks it and asks to follow; a second tap unchecks it and asks to unfollow.
        ctvFollowUser.setVisible(!info.isFollowing)
        updateFollowView(info.isFollowing, info.isFollower)
        if (!info.isFollowing) {
            ctvFollowUser.noDoubleClick(Action1<Void?> {
                // This is read before updateFollowView changes the checked state. Afterwards
                // isChecked equals nextIsFollow, so requestFollow sends the new state.
                val nextIsFollow = !ctvFollowUser.isChecked
                updateFollowView(nextIsFollow, info.isFollower)
                requestFollow(ctvFollowUser.isChecked, userId, info.isFollower)
                LogFacade.follow(info.siteId, if (nextIsFollow) "Y" else "N", "filter", pageName, pageRefer)
            })
        }
    }

    /**
     * The checked state records the current follow state, and the text and colour are derived from
     * it: sezhi_8 when following, sezhi_1 when not.
     */
    private fun updateFollowView(isFollowing: Boolean, isFollower: Boolean) {
        ctvFollowUser.isChecked = isFollowing
        ctvFollowUser.text = Utils.getFollowText(isFollowing, isFollower)
        ctvFollowUser.setTextColor(ContextCompat.getColor(EvviDexAppContext.context, if (isFollowing) R.color.sezhi_8 else R.color.sezhi_1))
    }

    override fun firstLoad() {
        loadUserInfo()
    }

    private fun loadUserInfo() {
        FilterJointNameApi.fetchFilterJointNameUser(userId, object : JsonResponseHandler<FilterJointNameUserResultModel>() {
            override fun success(data: FilterJointNameUserResultModel) {
                data.userInfo?.let { bindSiteInfo(it) }
            }

            // Returning this fragment as the PageLifecycle ties the request to this page.
            override fun lifecycle(): PageLifecycle? = this@FilterAuthorTagInfoFragment
        })
    }

    private fun requestFollow(followUser: Boolean, userId: String, isFollower: Boolean) {
        // With an empty id no request is sent and nothing is rolled back, so the button keeps the
        // state set by the tap.
        if (TextUtils.isEmpty(userId)) {
            return
        }
        UserApi.followFromFragment(this, followUser, userId, pageName) { contribution ->
            if (contribution == null) {
                // the request failed, so the checked state is rolled back
                updateFollowView(!ctvFollowUser.isChecked, isFollower)
            } else {
                // On success a toast is shown, and a UserSiteUpdateEvent is posted on the default
                // EventBus for any subscribers.
                ToastUtils.showCenter(contribution.isShowPoint())
                EventBus.getDefault().post(UserSiteUpdateEvent())
            }
        }
    }

    /**
     * This is the view HeaderScrollHelper scrolls. Calling it before onCreateView throws, because
     * recyclerView is still uninitialized.
     */
    override fun getScrollableView(): View {
        return recyclerView
    }

    override fun getLayoutResId() = R.layout.fragment_filter_author_tag_info
}

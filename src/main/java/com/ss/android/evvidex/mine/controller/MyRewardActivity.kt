/*
 * Shows the logged-in user's reward history under a header of totals. onCreate wires the back
 * button, the adapter with its header view and tipper clicks, and the list, then calls firstLoad.
 * firstLoad sends the profile request for the header and the first reward page together. The two
 * requests are independent, so either can finish first. Reaching the end of the list asks
 * loadRewards for the next page, and the shared pager carries the paging position from one call to
 * the next.
 */
package com.ss.android.evvidex.mine.controller

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.UserApi
import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import com.ss.android.evvidex.mine.model.MyRewardAdapter
import com.ss.android.evvidex.mine.model.MyRewardModel
import com.ss.android.evvidex.mine.model.ProfileResultModel
import com.ss.android.evvidex.mine.view.MyRewardHeaderView
import com.ss.android.evvidex.setting.controller.UserPagerActivity
import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.util.action.Action1

/**
 * The logged-in user's rewards: the totals on top (from the profile), then every reward received,
 * page after page. A tap on a tipper opens the tipper's page.
 */
class MyRewardActivity : BaseSwipeActivity() {

    private lateinit var adapter: MyRewardAdapter
    private lateinit var headerView: MyRewardHeaderView
    /**
     * Replaced with a fresh Pager on every first-page load, so paging restarts from the top.
     */
    private var pager = Pager()

    @KeepClassAndMembers
    class RewardListResult {
        @SerializedName("rewards")
        var rewards: ArrayList<MyRewardModel?> = ArrayList()
        @SerializedName("more")
        var more: Boolean = false
    }

    override fun getViewLayout(): Int = R.layout.activity_my_reward

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<android.view.View>(R.id.btn_back).setOnClickListener { onBackPressed() }
        adapter = MyRewardAdapter(this)
        // A row whose holder, item or user is null opens nothing.
        adapter.userClickAction = Action1 { holder ->
            val user = holder?.item?.user ?: return@Action1
            startActivity(UserPagerActivity.newIntent(this, user.siteId.toString(), pageName, ""))
        }
        headerView = MyRewardHeaderView(this)
        adapter.addHeaderView(headerView)
        adapter.loadMoreAction = Action1<String> { loadRewards(true) }
        val list = findViewById<RecyclerView>(R.id.my_reward_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        firstLoad()
    }

    override fun firstLoad() {
        UserApi.getUserProfile(AccountManager.getUserId(), object : JsonResponseHandler<ProfileResultModel>() {
            override fun lifecycle(): PageLifecycle? = this@MyRewardActivity

            override fun success(data: ProfileResultModel) {
                headerView.bindModel(data)
            }
        })
        loadRewards(false)
    }

    private fun loadRewards(loadMore: Boolean) {
        if (!loadMore) pager = Pager()
        val params = HashMap<String, String>()
        pager.addToMap(params)
        HttpAgent.get(Urls.V3_USERS_SELF_REWARDS, params, object : JsonResponseHandler<RewardListResult>() {
            override fun lifecycle(): PageLifecycle? = this@MyRewardActivity

            override fun success(data: RewardListResult) {
                // The pager moves on only after a successful page, and on failure it stays where
                // it was.
                pager.next(0)
                // A first page replaces the items and is followed by notifyDataSetChanged, while a
                // later page is appended.
                if (loadMore) adapter.addItems(data.rewards) else adapter.items = data.rewards
                // The server's more flag decides whether the list shows it has reached its end.
                adapter.setNoMoreData(!data.more)
                if (!loadMore) adapter.notifyDataSetChanged()
            }

            override fun failed(result: FailedResult) {
                super.failed(result)
                // The list is flagged as errored after the default failure handling has run.
                adapter.setError(true)
            }
        })
    }
}

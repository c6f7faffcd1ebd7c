/*
 * Shows the signed-in user's blacklist as a paged list and lets the user remove entries. onCreate
 * first wires the views, the adapter and a pager, and then firstLoad shows the loading view and
 * asks for the first page. The adapter's load-more action asks for later pages with the same
 * pager, and each response either replaces or extends the adapter's items. A removal is sent to
 * the server first, and the row is dropped locally only when that call succeeds; an empty list
 * then switches to the no-content view.
 */
package com.ss.android.evvidex.setting.controller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.bdtracker.BlacklistApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.detail.controller.BlacklistResultModel
import com.ss.android.evvidex.setting.model.BlacklistAdapter

import kotlin.jvm.JvmStatic

import platform.android.extension.findViewByIdCompat
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.util.action.Action1

class BlacklistManageActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, BlacklistManageActivity::class.java)
        }
    }

    /**
     * Every request uses this pager; each load that is not load-more replaces it with a fresh one.
     */
    private lateinit var mPager: Pager
    private lateinit var navigator: SimpleNavigationView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: BlacklistAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initViews must run before firstLoad, because loadData reads the lateinit mPager and
        // mAdapter.
        initViews()
        firstLoad()
    }

    private fun initViews() {
        setLoadView(findViewByIdCompat(R.id.loading_view))
        navigator = findViewByIdCompat(R.id.navigation) as SimpleNavigationView
        navigator.setLeftOnClickListener(View.OnClickListener { finish() })
        navigator.setTitleText(getString(R.string.set_mng_blacklist))

        mRecyclerView = findViewByIdCompat(R.id.recycler_view) as RecyclerView
        mAdapter = BlacklistAdapter(this)

        with(mRecyclerView) {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(this@BlacklistManageActivity)
            addItemDecoration(RecycleViewDivider(this@BlacklistManageActivity, LinearLayoutManager.VERTICAL))
        }

        // Load-more is ignored while the list is empty, so it cannot request a next page before a
        // first page has filled the items.
        mAdapter.loadMoreAction =
                Action1 {
                    if (mAdapter.items.size != 0) {
                        loadData(true)
                    }
                }
        // Tapping an avatar opens the user page for that entry's siteId.
        mAdapter.setAvatarClickAction(Action1 { s -> IntentUtils.startUserPageActivity(this, s.siteId, pageName) })
        mAdapter.setPopClickAction(Action1 { s -> removeFromBlacklist(s) })

        // Created here so that mPager is set before any load-more, even though the first load
        // replaces it.
        mPager = Pager.newPager()
    }

    override fun firstLoad() {
        showLoading()
        loadData(false)
    }

    override fun getViewLayout(): Int = R.layout.activity_manage_blacklist

    fun loadData(loadMore: Boolean) {
        loadingFinished()

        if (!loadMore) {
            mPager = Pager.newPager()
        } else {
            // Load-more moves the existing pager forward instead of creating a new one.
            mPager.next(0)
        }
        BlacklistApi.loadBlacklist(
                AccountManager.getUserId(), mPager,
                object : JsonResponseHandler<BlacklistResultModel>() {
                    // Returning this activity as the PageLifecycle ties the callback to the page,
                    // so BaseActivity or this class must be a PageLifecycle.
                    override fun lifecycle(): PageLifecycle? = this@BlacklistManageActivity

                    override fun success(data: BlacklistResultModel) {
                        // The server's more flag is inverted here: more = false calls
                        // setNoMoreData(true).
                        mAdapter.setNoMoreData(!data.more)
                        // A load-more response appends to the list; a first load replaces the
                        // whole list.
                        if (loadMore) mAdapter.addItems(data.sites)
                        else mAdapter.items = data.sites
                        // An empty list after either path shows the no-content view and skips
                        // notifyDataSetChanged.
                        if (mAdapter.items.isEmpty()) {
                            showNoContent()
                        } else {
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }

    /**
     * Nothing changes locally until the server reports success.
     */
    fun removeFromBlacklist(site: BlacklistResultModel.Sites) {
        BlacklistApi.removeFromBlacklist(
                site.siteId,
                object : SimpleJsonResponseHandler() {
                    override fun lifecycle(): PageLifecycle? = this@BlacklistManageActivity

                    override fun success() {
                        ToastUtils.show("您已成功将【" + site.name + "】移除黑名单")
                        LogFacade.popFromBlacklist(site.siteId)
                        // remove uses the equality of Sites and drops the first matching element;
                        // a full notifyDataSetChanged follows instead of a per-item update.
                        mAdapter.items.remove(site)
                        mAdapter.notifyDataSetChanged()
                        if (mAdapter.items.isEmpty()) {
                            showNoContent()
                        }
                    }
                })
    }

}

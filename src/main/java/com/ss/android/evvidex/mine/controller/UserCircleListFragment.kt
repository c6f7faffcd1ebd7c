/*
 * Lists the circles of the user named by the "userid" argument, loading a single page with
 * load-more turned off. onCreate reads the arguments, and updateUserId can later switch to another
 * user and reload, but only once the view exists. Each response goes to handleSuccess, and the
 * empty view stub is then shown or hidden based on whether the adapter has items, which also
 * happens on an error-number failure. The list gets a header and, when opened from the main
 * screen, a footer. Follow changes hide or show the follow button on the matching row.
 */
package com.ss.android.evvidex.mine.controller

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.bytedance.bdtracker.PageIdProvider
import com.bytedance.bdtracker.UserApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.view.HeaderScrollHelper
import com.ss.android.evvidex.detail.controller.BaseCircleListFragment
import com.ss.android.evvidex.main.controller.MainActivity
import com.ss.android.evvidex.mine.model.UserTagListResult
import com.ss.android.evvidex.topic.model.TagInfoModel
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.IResult

class UserCircleListFragment : BaseCircleListFragment(), PageIdProvider, HeaderScrollHelper.ScrollableContainer {
    // Arguments are only attached after construction, so the page name is resolved on access
    override fun getPageName(): String =
        if(TextUtils.equals(arguments?.getString("userid", ""),
                    AccountManager.instance().userId)) "tab_me_circle"
            else "tab_user_circle"

    private var userId = ""
    private var pageTag = ""
    private var position = -1
    /**
     * When true, onViewCreated adds the main-tab footer.
     */
    private var fromMain = false
    /**
     * Set in onViewCreated, so reaching the empty-view toggling before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mViewStub: View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            userId = it.getString("userid", "")
            fromMain = it.getBoolean("is_from_main", false)
            pageTag = it.getString("page_tag", "")
            position = it.getInt("position", -1)
        }
    }

    /**
     * Does nothing before the view is created. Otherwise it compares the new id with the stored
     * "userid" argument, rewriting or creating the arguments so getPageName follows the new user,
     * and reloads only when the id changed.
     */
    fun updateUserId(userId:String){
        LogcatUtils.i(javaClass.simpleName + " updateUserIdAndReloadIfNeed $userId isViewCreated:${isViewCreated()} ${pageTag}")
        if (!isViewCreated()) return
        var reloadData = true
        arguments?.let {
            val oldUserId = it.getString("userid")
            // Example: stored "7" and new "7" means no reload. Stored "7" and new "9" stores "9"
            // and calls firstLoad.
            if (oldUserId != null && oldUserId == userId) {
                //no change
                reloadData = false
            } else {
                it.putString("userid", userId)
            }
        } ?: let {
            val newArgs = Bundle()
            newArgs.putString("userid", userId)
            arguments = newArgs
        }
        // Set before firstLoad so that fetchData requests the new user's circles.
        this.userId = userId
        if (reloadData) {
            LogcatUtils.i(javaClass.simpleName + " updateUserIdAndReloadIfNeed $userId$pageTag")
            firstLoad()
        }
    }

    override fun fetchData(pager: Pager, loadMore: Boolean) {
        UserApi.getCircleLists(userId, pager, object : JsonResponseHandler<UserTagListResult>() {
            override fun success(data: UserTagListResult) {
                handleTagList(data)
            }

            override fun lifecycle(): PageLifecycle? = this@UserCircleListFragment

            fun handleTagList(data: UserTagListResult) {
                handleSuccess(loadMore, 0, data.topics)
                // Checked after handleSuccess so the count reflects the data just applied.
                if (mAdapter.data.size == 0) {
                    setEmptyViewVisible(true)
                } else {
                    setEmptyViewVisible(false)
                }
            }

            override fun end(iResult: IResult) {
                handleResult(iResult)
            }

            // After a failure with an error number, the stub follows whatever data is still in the
            // adapter.
            override fun errNoFailed(r: ErrNoFailedResult) {
                super.errNoFailed(r)
                if (mAdapter.data.size == 0) {
                    setEmptyViewVisible(true)
                } else {
                    setEmptyViewVisible(false)
                }
            }
        })
    }

    /**
     * Ignores both parameters, then reloads and scrolls back to the top.
     */
    override fun reLoad(topPostId: String, position: String) {
        firstLoad()
        recyclerView.scrollToPosition(0)
    }

    override val isLoadMoreEnabled: Boolean
        get() = false

    private fun setEmptyViewVisible(visible: Boolean) {
        if (visible) {
            mViewStub.visibility = View.VISIBLE
        } else {
            mViewStub.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inflated with freshLayout as parent only for layout params, and not attached to it.
        val headerView = LayoutInflater.from(freshLayout.context)
                .inflate(R.layout.empty_header, freshLayout, false)
        mAdapter.addHeaderView(headerView)
        mViewStub = view.findViewById(R.id.base_empty_stub)
        // The empty-state button opens MainActivity on the "find" page.
        mViewStub.findViewById<Button>(R.id.no_content_btn).setOnClickListener {
            startActivity(MainActivity.buildIntent(this, "find", "page_find", true))
        }
        // Stays hidden until the first response decides whether the list is empty.
        mViewStub.visibility = View.GONE
        if(fromMain){
            mAdapter.addFooterView(LayoutInflater.from(activity).inflate(R.layout.layout_empty_footer_for_main_tab, null))
        }
    }

    override fun notifyItemFollowChanged(tagModel: TagModel, isFollowed: Boolean, followedTag: TagModel?) {
        super.notifyItemFollowChanged(tagModel, isFollowed, followedTag)
        // A private circle counts as followed when its apply status is JOINED, and any other
        // circle uses isFollowing.
        val isFollow = if (tagModel.isPrivateCircle) tagModel.applyStatus == TagInfoModel.JOINED else tagModel.isFollowing
        val idx = mAdapter.data.indexOfFirst { tagModel.tagId == it.tagId }
        if (idx != -1) {
            val adapter = mAdapter
            // The row position is offset by the header count because adapter positions include
            // header views. If the row is not laid out, getViewByPosition yields null and nothing
            // changes.
            adapter.getViewByPosition(recyclerView, adapter.headerLayoutCount + idx, R.id.ctv_tag_follow)?.run {
                this.visibility =  if (isFollow) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Gives HeaderScrollHelper the list as the view that scrolls.
     */
    override fun getScrollableView(): View {
        return recyclerView
    }

    companion object
}

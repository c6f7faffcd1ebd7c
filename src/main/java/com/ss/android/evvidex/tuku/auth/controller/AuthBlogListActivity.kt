/*
 * Shows the user's past posts page by page and lets them tick some for authorization, or submit
 * none, which the confirm dialog presents as authorizing all works. onCreate wires the views, then
 * setupContent sets up the buttons and the adapter and starts the first load. Each loaded page is
 * appended to postList and itemsList and pushed to the adapter, while pager tracks the paging
 * cursor. The adapter and the click handler share selectedPostIds, which drives the right button's
 * label and the list sent by submitAuth. A successful submit updates the stored gallery info,
 * posts BlogAuthSuccessEvent and closes the page.
 */
package com.ss.android.evvidex.tuku.auth.controller

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.AuthRequests
import com.bytedance.bdtracker.BlogApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.comment.eventbus.BlogAuthSuccessEvent
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.common.dialog.controller.ConfirmDialogFragment
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.publish.model.HistoryBlogResultModel
import com.ss.android.evvidex.tuku.auth.model.AuthBlogListAdapter
import com.ss.android.evvidex.tuku.auth.model.AuthBlogResultModel
import de.greenrobot.event.EventBus
import kotlin.jvm.JvmStatic
import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action1
import platform.util.action.Action2

/**
 * 一键授权
 * 历史作品列表页
 */
@PageName("page_authorize_select_photo")
class AuthBlogListActivity : BaseActivity() {
    lateinit var tvleftBtn: TextView
    lateinit var tvRightBtn: Button
    lateinit var tvTitle: TextView

    lateinit var recyclerView: RecyclerView
    lateinit var mAdapterBlog: AuthBlogListAdapter
    /**
     * Set in begin and cleared in end of the list request, so loadBlogs drops any call made while
     * a request is in flight rather than queueing it.
     */
    var isLoading = false
    /**
     * Paging cursor used only by load-more; a first load asks with a fresh Pager and then resets
     * this one with the returned beforeTimestamp.
     */
    val pager = Pager()
    val postList: MutableList<PostCard> = arrayListOf()
    /**
     * Both lists grow across pages and are cleared only when a first-page load succeeds; the
     * adapter is always handed the whole of itemsList.
     */
    val itemsList: MutableList<List<PostCard>> = arrayListOf()

    /**
     * The same list instance is given to the adapter, so both see one selection; it holds post_id
     * strings, and empty means nothing is picked.
     */
    val selectedPostIds: ArrayList<String> = arrayListOf()

    override fun getViewLayout(): Int = R.layout.activity_auth_blog_list

    private fun initViews() {
        tvleftBtn = findViewById<TextView>(R.id.left_btn)
        tvRightBtn = findViewById<Button>(R.id.right_btn)
        tvTitle = findViewById<TextView>(R.id.blog_auth_title)
        recyclerView = findViewById<RecyclerView>(R.id.blog_auth_recyclerview)

        recyclerView.addItemDecoration(RecycleViewDivider(EvviDexApplication.instance(), 1, R.drawable.shape_divider_sezhi1))
        setLoadView(findViewById(R.id.loading_view))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        setupContent()

        // The tip dialog is posted 500 ms after creation, anchored to the content view, with its
        // text taken from the account's gallery info.
        Handler().postDelayed({
            mDialogFactory.showAuthHistoryTipDialog(this, findViewById(android.R.id.content),
                    AccountManager.instance().galleryInfo.toast)
        }, 500)
    }

    fun setupContent() {
        tvTitle.setText("从历史作品中授权")
        tvleftBtn.noDoubleClick({ onBackPressed() })
        tvRightBtn.noDoubleClick({
            var title = "确定全部授权？"
            var message = "确认后，一键授权我的全部作品"
            var sure = "确定提交"
            var cancel = "手动选择"

            // The default texts ask to confirm authorizing everything; once at least one post is
            // ticked, the texts switch to submitting the chosen ones.
            if (!selectedPostIds.isEmpty()){
                title = "提交"
                message = "确定提交吗？"
                sure = "确定"
                cancel = "再选几张"
            }

            // Only the positive button submits and logs the selection count; with nothing ticked,
            // submitAuth gets the empty list and the count logged is 0.
            mDialogFactory?.showConfirmDialog(title, message, sure, cancel, false, object : ConfirmDialogFragment.ConfirmDialogListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        submitAuth(selectedPostIds)
                        LogFacade.recordClickPicAuth(true, selectedPostIds.size)
                    }
                }
            })
        })

        mAdapterBlog = AuthBlogListAdapter(this, selectedPostIds)
        mAdapterBlog.addLoadMoreView(LoadMoreView(this))
        // Load-more is ignored until the adapter holds items, so it cannot run before the first
        // page has arrived.
        mAdapterBlog?.loadMoreAction = Action1 { t: String ->
            if (mAdapterBlog.getItems().size == 0){
                return@Action1
            }

            loadBlogs(true)
        }
        // Flips the checkbox and then syncs the shared list to its new state; for example, ticking
        // two posts sets the button to "提交(2)", and unticking both restores "全部授权".
        mAdapterBlog?.postClickAction = Action2 { postCard: PostCard, checkedTextView: CheckedTextView ->
            checkedTextView.isChecked = !checkedTextView.isChecked

            if (checkedTextView.isChecked){
                selectedPostIds.add(postCard.post_id)
            } else {
                if (selectedPostIds.contains(postCard.post_id)){
                    selectedPostIds.remove(postCard.post_id)
                }
            }

            var btnTitle = "全部授权"
            if (selectedPostIds.size <= 0){
                tvRightBtn.setText(btnTitle)
            } else {
                btnTitle = "提交(${selectedPostIds.size})"
                tvRightBtn.setText(btnTitle)
            }
        }

        recyclerView.adapter = mAdapterBlog
        firstLoad()
    }

    override fun firstLoad() {
        showLoading()
        loadBlogs(false)
    }

    private fun loadBlogs(loadMore: Boolean) {
        if (isLoading) return
        // A fresh Pager on a non-load-more call makes each refresh start again from the first
        // page, whatever the shared pager holds.
        BlogApi.getHistoryFilterPicPosts(if (loadMore) pager else Pager(), object : JsonResponseHandler<HistoryBlogResultModel>() {
            override fun success(data: HistoryBlogResultModel) {
                loadingFinished()
                handleHistory(data)
            }

            // Ties the request to this activity as its page lifecycle.
            override fun lifecycle(): PageLifecycle? {
                return this@AuthBlogListActivity
            }

            override fun begin() {
                isLoading = true
            }

            override fun end(result: IResult) {
                isLoading = false
            }

            fun handleHistory(data: HistoryBlogResultModel) {
                // The right button is enabled only after a page has loaded successfully.
                tvRightBtn.isEnabled = true
                mAdapterBlog.setNoMoreData(!data.isMore);

                // Runs on the response before its postList and itemsList are copied into this
                // page's lists.
                BlogApi.prepareHistoryItems(data)

                // Load-more moves the cursor on to the new beforeTimestamp; a first load resets it
                // and drops the rows of any earlier load.
                if (loadMore) {
                    pager.next(data.beforeTimestamp)
                } else {
                    pager.reset(data.beforeTimestamp)
                    postList.clear()
                    itemsList.clear()
                }
                postList.addAll(data.postList)
                itemsList.addAll(data.itemsList)
                mAdapterBlog.setItems(itemsList)
                mAdapterBlog.notifyDataSetChanged()
            }

            // A failed page keeps whatever is already shown; the empty state appears only when
            // nothing has loaded yet.
            override fun failed(r: FailedResult) {
                loadingFinished()
                if (itemsList.size <= 0){
                    showNoContent()
                }
            }
        })
    }

    fun submitAuth(blogList: ArrayList<String>){
        AuthRequests.fetchPostVolume(blogList, object : JsonResponseHandler<AuthBlogResultModel>() {
            override fun success(data: AuthBlogResultModel) {
                handleAuthResult(data)
            }

            fun handleAuthResult(data: AuthBlogResultModel) {
                // The returned authPicCount is written back to the account's gallery info before
                // the event is posted; AuthIntroductiontActivity closes itself on that event.
                val galleryInfo = AccountManager.galleryInfo
                galleryInfo.authCount = data.authPicCount
                AccountManager.modifyPhotoGalleryInfo(galleryInfo)
                val event = BlogAuthSuccessEvent(data.authPicCount)
                EventBus.getDefault().post(event)
                finish()
            }
        } )
    }

    /**
     * Back asks for confirmation first; only the positive button logs an exit with count 0 and
     * lets the activity close.
     */
    override fun onBackPressed() {
        mDialogFactory?.showConfirmDialog("退出", "确定退出吗？", "确定", "点错了", true, object : ConfirmDialogFragment.ConfirmDialogListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    LogFacade.recordClickPicAuth(false, 0)
                    super@AuthBlogListActivity.onBackPressed()
                }
            }
        })
    }

    companion object {
        @JvmStatic
        fun createIntent(activity: Context) : Intent = Intent(activity, AuthBlogListActivity::class.java)
    }
}

/*
 * Shows the collected posts and videos of the user id from AccountManager in a paged,
 * pull-to-refresh list, with an edit mode for choosing several items and deleting them. onCreate
 * registers for EventBus, binds views, wires the adapter callbacks and starts a first refresh.
 * Every fetch goes through fetchCollectList, which the loading flag limits to one request at a
 * time. A refresh asks with a fresh Pager and replaces the items, while load-more uses the shared
 * pager and appends. selectedItems is shared by click handling, setEditMode and deletion, and
 * collect-state changes made elsewhere arrive as WorksCollectEvent and are patched into the
 * matching item.
 */
package com.ss.android.evvidex.setting.controller

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.CollectCardHydrator
import com.bytedance.bdtracker.CollectHttpApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.common.dialog.controller.ConfirmDialogFragment
import com.ss.android.evvidex.common.eventbus.WorksCollectEvent
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.GridDividerItemDecoration
import com.ss.android.evvidex.common.view.explore.HeaderUtils
import com.ss.android.evvidex.detail.controller.BlogDetailActivity
import com.ss.android.evvidex.detail.controller.VideoDetailActivity
import com.ss.android.evvidex.publish.beat.flow.BeatVideoFlowActivity
import com.ss.android.evvidex.setting.model.CollectCardModel
import com.ss.android.evvidex.setting.model.MineCollectListAdapter
import com.ss.android.evvidex.setting.model.MineCollectListResult
import com.ss.android.evvidex.setting.view.CollectViewHolder
import de.greenrobot.event.EventBus
import kotlin.jvm.JvmStatic
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.http.result.ProcessResult
import platform.http.result.SucceedResult
import platform.util.action.Action0
import platform.util.action.Action1

@PageName("page_my_collect")
class MineCollectActivity : BaseSwipeActivity() {

    /**
     * These views are assigned in bindViews, which must run before setupViews or any method that
     * touches them.
     */
    private lateinit var navigationView: SimpleNavigationView
    private lateinit var freshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var deleteButton: Button

    private lateinit var listAdapter: MineCollectListAdapter

    /**
     * Set in begin and cleared in end of the request callback; while it is true, a pull-to-refresh
     * or load-more is dropped, and the spinner is only reset by the in-flight request's end.
     */
    private var loading: Boolean = false

    /**
     * Load-more cursor: reset to the page's beforeTimestamp after a non-empty refresh and advanced
     * after each non-empty load-more page.
     */
    private var pager = Pager()
    /**
     * Models chosen in edit mode, kept free of duplicates by setItemSelected; they are handed to
     * the adapter as checked items and to deleteCollects.
     */
    private var selectedItems = arrayListOf<CollectCardModel>()
    /**
     * Labels for the navigation right button, read in onCreate before setupViews so setEditMode
     * can use them.
     */
    private lateinit var cancelText: String
    private lateinit var selectText: String

    private fun bindViews() {
        navigationView = findViewById(R.id.collect_navigation)
        freshLayout = findViewById(R.id.collect_freshlayout)
        recyclerView = findViewById(R.id.collect_recyclerview)
        // One dp converted to pixels, passed as both size arguments of the grid divider.
        val dp1 = HeaderUtils.dp2px(EvviDexApplication.instance(), 1f)
        recyclerView.addItemDecoration(GridDividerItemDecoration(dp1, dp1, resources.getColor(R.color.baise_2)))
        recyclerView.itemAnimator = DefaultItemAnimator()
        deleteButton = findViewById(R.id.collect_delete_view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets onEventMainThread receive WorksCollectEvent; it is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this)

        cancelText = getText(R.string.text_cancel).toString()
        selectText = getText(R.string.text_select).toString()

        // Order matters: setupViews uses the bound views, and firstLoad needs listAdapter, which
        // setupViews creates.
        bindViews()
        setupViews()
        firstLoad()
    }

    /**
     * Finds the first item whose type equals the event type and whose video vid or post post_id
     * equals the event id, then copies the collected flag and count into that card. No notify call
     * is made here, so a visible row shows the new values once it is rebound.
     */
    fun onEventMainThread(event: WorksCollectEvent) {
        val items = listAdapter.items
        if (items.isEmpty()) {
            return
        }
        items.firstOrNull { it.type == event.type && (it.videoCard?.vid == event.id || it.postCard?.post_id == event.id)
        }?.apply {
            videoCard?.apply {
                videoCard?.isCollected = event.isCollected
                videoCard?.collectNum = event.CollectNum
            }
            postCard?.apply {
                postCard?.isCollected = event.isCollected
                postCard?.collectNum = event.CollectNum
            }
        }
    }

    fun setupViews() {
        freshLayout.setProgressViewOffset(false, 0, 300)
        freshLayout.setColorSchemeResources(R.color.theme_1)
        freshLayout.setOnRefreshListener {
            // When offline the spinner is stopped without sending a request.
            if (!Utils.isConnected(this)) {
                freshLayout.isRefreshing = false
            } else {
                refresh()
            }
        }

        listAdapter = MineCollectListAdapter(this, this, pageName)
        val loadMoreView = LoadMoreView(this)
        listAdapter.addLoadMoreView(loadMoreView)
        listAdapter.loadMoreAction = Action1{
            // Load-more is ignored while the list is empty, so no page past the first is asked for
            // before a first page has arrived.
            if (listAdapter.items.size == 0) {
                return@Action1
            }
            fetchCollectList(true)
        }

        // In edit mode a tap toggles the row's check state and syncs selectedItems; otherwise it
        // opens a detail screen chosen by the card kind.
        listAdapter.clickAction = Action1 {
            val viewHolder = it as CollectViewHolder
            val item = viewHolder.item ?: return@Action1
            if (listAdapter.isCheckable) {
                val currentSelected = viewHolder.checkState
                viewHolder.checkState  = !currentSelected
                setItemSelected(!currentSelected, item)
            } else {
                if (item.isPost) {
                    val postCard = item.postCard ?: return@Action1
                    val intent = BlogDetailActivity.newIntent(this, this, postCard.post_id, postCard)
                    startActivity(intent)
                } else if (item.isVideo) {
                    val videoCard = item.videoCard ?: return@Action1
                    // Videos of type new_film open in a flow screen with every new_film video in
                    // list order, and the index points at the tapped one. Example: items [new_film
                    // A, post, other video, new_film B], tapping B gives videoData [A, B] and
                    // index 1; if no vid matches, the index stays 0.
                    if (videoCard.type == "new_film") {
                        val videoData = arrayListOf<VideoCard>()
                        var videoIndex = 0
                        // 找到videoCard的位置并记录
                        listAdapter.items.forEachIndexed { index, itemWrapper ->
                            itemWrapper.videoCard?.let {
                                if (itemWrapper.videoCard!!.type == "new_film") {
                                    videoData.add(itemWrapper.videoCard!!)
                                    if (itemWrapper.videoCard!!.vid == videoCard.vid) {
                                        videoIndex = videoData.size - 1
                                    }
                                }
                            }
                        }
                        startActivity(BeatVideoFlowActivity.createIndexedIntent(pageName, videoIndex, videoData))
                    } else {
                        // Other videos open VideoDetailActivity, and setClass names that target on
                        // the returned intent.
                        val intent = VideoDetailActivity.newIntent(this, videoCard.vid, videoCard.ttVideoId, videoCard, 0L, false, false)
                        intent.setClass(this, VideoDetailActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        }
        // A long press only switches edit mode on; when it is already on, nothing happens.
        listAdapter.setLongClickAction(Action0 {
            if (!listAdapter.isCheckable) {
                setEditMode(true)
            }
        })
        recyclerView.adapter = listAdapter

        // The right button toggles edit mode, and the selection is cleared first, so entering or
        // leaving it starts with nothing chosen.
        navigationView.setRightOnClickListener(View.OnClickListener {
           val checkable = listAdapter.isCheckable
            selectedItems.clear()
            setEditMode(!checkable)
        })

        navigationView.setLeftOnClickListener(View.OnClickListener {
            finish()
        })
        deleteButton.setOnClickListener {
            showDeleteDialog()
        }
    }

    override fun firstLoad() {
        refresh()
    }

    override fun getViewLayout(): Int {
        return R.layout.activity_mine_collect
    }

    fun refresh() {
        fetchCollectList(false)
    }

    /**
     * Pushes the selection to the adapter and redraws every row. The right label reads cancel in
     * edit mode and select otherwise and is hidden while the list is empty; the delete button
     * shows only in edit mode and is enabled only when something is selected.
     */
    fun setEditMode(checkable: Boolean) {
        listAdapter.isCheckable = checkable
        listAdapter.setCheckedItems(selectedItems)
        listAdapter.notifyDataSetChanged()
        if (checkable) {
            navigationView.rightTextView?.text = cancelText
        } else {
            navigationView.rightTextView?.text = selectText
        }
        navigationView.rightTextView?.setVisible(listAdapter.items.size > 0)

        deleteButton.setVisible(checkable)
        deleteButton.isEnabled = selectedItems.isNotEmpty()
    }

    /**
     * Adding an item already in the list does nothing. setEditMode is called with the current mode
     * only to refresh the button states, not to change the mode.
     */
    fun setItemSelected(select: Boolean, item: CollectCardModel) {
        if (select) {
            if (!selectedItems.contains(item)) {
                selectedItems.add(item)
            }
        } else {
            selectedItems.remove(item)
        }

        listAdapter.setCheckedItems(selectedItems)
        setEditMode(listAdapter.isCheckable)
    }
    /**
     * 获取收藏列表数据
     *
     * @param loadMore true: 加载更多数据, false: 刷新数据
     */
    private fun fetchCollectList(loadMore: Boolean) {
        if (loading) {
            return
        }
        // The selection is cleared before a refresh because the list is about to be replaced,
        // and held models may no longer be shown.
        if (!loadMore) {
            // A refresh will replace the items, so the held selection is dropped before the
            // request.
            selectedItems.clear()
        }
        // A refresh passes a new Pager so the first page is asked for whatever the shared pager
        // holds.
        CollectHttpApi.fetchCollectList(AccountManager.getUserId(), if (loadMore) pager else Pager(), object : CollectCardHydrator<MineCollectListResult>() {
            override fun lifecycle(): MineCollectActivity {
                return this@MineCollectActivity
            }

            override fun begin() {
                loading = true
            }

            // After the parent builds the result, a successful MineCollectListResult has its
            // collectList hydrated, and the elapsed milliseconds are logged.
            override fun handleProcessResult(processResult: ProcessResult): IResult {
                val result = super.handleProcessResult(processResult)
                if (result is SucceedResult) {
                    if (result.data is MineCollectListResult) {
                        val collectListResult = result.data as MineCollectListResult
                        val start = System.currentTimeMillis()
                        hydrateCards(collectListResult.collectList)
                        val end = System.currentTimeMillis()
                        LogcatUtils.e(CollectCardHydrator::class.java.simpleName + " parserCollectListData used time " + (end - start))
                    }
                }
                return result
            }

            override fun success(data: MineCollectListResult) {
                applyCollectList(data)
            }

            /**
             * 处理收藏列表数据
             */
            private fun applyCollectList(result: MineCollectListResult) {
                // A non-empty page sets no-more-data from the inverse of result.more.
                if (result.collectList.isNotEmpty()) {
                    listAdapter.setNoMoreData(!result.more)
                    if (loadMore) {
                        pager.next(result.beforeTimestamp)
                        // The count is read before the append, so the insert range is based on the
                        // old size.
                        val itemCount = listAdapter.itemCount
                        listAdapter.items.addAll(result.collectList)
                        listAdapter.notifyItemRangeInserted(itemCount - 1, result.collectList.size)
                    } else {
                        // On refresh the cursor restarts from this page, the items are replaced,
                        // and edit mode is left.
                        pager.reset(result.beforeTimestamp)
                        listAdapter.items.clear()
                        listAdapter.items.addAll(result.collectList)
                        listAdapter.notifyDataSetChanged()
                        setEditMode(false)
                    }
                } else {
                    // An empty page ends paging. On refresh it also empties the list, while on
                    // load-more the rows already shown stay; in both cases the selection is
                    // cleared and edit mode is left.
                    listAdapter.setNoMoreData(true)
                    if (!loadMore) {
                        listAdapter.items.clear()
                        listAdapter.notifyDataSetChanged()
                    }
                    selectedItems.clear()
                    setEditMode(false)
                }
            }

            override fun end(result: IResult) {
                // Until this runs, loading stays true and every further fetch is ignored.
                freshLayout.isRefreshing = false
                loading = false
            }

            override fun failed(r: FailedResult) {
                // Failure only puts the adapter into its error state; the items already shown are
                // kept.
                listAdapter.setError(true)
            }
        })
    }

    private fun showDeleteDialog() {
        // Asks for confirmation before the selected items are deleted.
        mDialogFactory.showConfirmDialog("", "确认删除收藏？", "确认", "取消", true,
                object : ConfirmDialogFragment.ConfirmDialogListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // With nothing selected, edit mode is left whichever button was pressed.
                        if (selectedItems.isEmpty()) {
                            setEditMode(false)
                            return
                        }
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog?.dismiss()
                        } else {
                            // The whole selection is sent in one request; on success it is cleared
                            // and the list reloads from the first page, while the dialog is
                            // dismissed right away without waiting for the reply.
                            CollectHttpApi.deleteCollects(selectedItems, object : SimpleJsonResponseHandler() {
                                override fun lifecycle(): PageLifecycle? {
                                    return this@MineCollectActivity
                                }

                                override fun success() {
                                    selectedItems.clear()
                                    fetchCollectList(false)
                                }
                            })
                            dialog?.dismiss()
                        }
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        @JvmStatic
        fun start(pageRefer: PageRefer, activity: Activity) {
            val intent = createIntent(pageRefer)
            intent.setClass(activity, MineCollectActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(AppUtils.getSlideAnimRes(false), R.anim.out_from_stop)
        }

        @JvmStatic
        fun createIntent(pageRefer: PageRefer): Intent {
            return Intent().apply {
                putExtras(pageRefer.newBundle())
            }
        }
    }
    /**
     * Leaving this screen with back uses a fade transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}

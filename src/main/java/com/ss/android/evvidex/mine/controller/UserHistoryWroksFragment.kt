/*
 * Shows the user's past picture posts in a two-column grid and lets them pick one to become their
 * page cover. Pages are fetched by loadData through a shared Pager, and isLoading keeps load-more
 * requests from overlapping. Tapping a card stores it in pendingCard. It then either opens
 * UserPageCoverImageActivity for editing or, for a single landscape image, uses the generated
 * screenshot, waiting for a ShareImagePreparedEvent over EventBus if generation is still running.
 * A successful cover update or an OK result from the editor finishes the host activity.
 */
package com.ss.android.evvidex.mine.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.bdtracker.BlogApi
import com.bytedance.bdtracker.ShareImagePreparedEvent
import com.bytedance.bdtracker.UserApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.common.dialog.controller.ProgressDialogFragment
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.ScreenShotUtils
import com.ss.android.evvidex.common.view.GridDividerItemDecoration
import com.ss.android.evvidex.common.view.explore.HeaderUtils
import com.ss.android.evvidex.mine.model.UserHistoryWorkAdapter
import com.ss.android.evvidex.publish.model.HistoryBlogResultModel
import de.greenrobot.event.EventBus
import java.io.Serializable
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action1

class UserHistoryWroksFragment : BaseFragment() {

    /**
     * The card most recently tapped, kept so that onEventMainThread can resume the share once the
     * screenshot finishes generating.
     */
    private var pendingCard: PostCard? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_mine_history_works
    }

    lateinit var navigationView: SimpleNavigationView
    lateinit var freshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var listAdapter: UserHistoryWorkAdapter

    private fun initViews(view: View) {
        navigationView = view.findViewById(R.id.history_navigation)
        freshLayout = view.findViewById(R.id.common_freshlayout)
        recyclerView = view.findViewById(R.id.common_recyclerview)
        // Two equal columns. The divider below adds 8dp gaps both ways, converted to pixels
        // against the application context and drawn in a transparent color so only the spacing
        // shows.
        recyclerView.layoutManager = GridLayoutManager(context, 2);
        var dp2px = HeaderUtils.dp2px(EvviDexApplication.instance(), 8f)
        recyclerView.addItemDecoration(GridDividerItemDecoration(dp2px, dp2px, resources.getColor(R.color.transparent)))
        // Pull-to-refresh is turned off, so new pages arrive only through the load-more view.
        freshLayout.setEnabled(false)
        setLoadView(view.findViewById(R.id.loading_view))
    }

    /**
     * Views are bound here, before onViewCreated runs setupListeners, because that method uses the
     * lateinit views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val onCreateView = super.onCreateView(inflater, container, savedInstanceState)
        if (onCreateView != null) {
            initViews(onCreateView)
        }
        return onCreateView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered for the view's lifetime and unregistered in onDestroyView, so events only
        // reach a live view.
        EventBus.getDefault().register(this)
        setupListeners()
        // The first page comes from LazyFragment's firstLoad once the page shows, and only then.
    }

    /**
     * Acts only when the progress dialog is showing, which happens when a card was tapped while
     * the screenshot was still generating. An event with no dialog is ignored; otherwise the
     * dialog is dismissed and the stored card is shared.
     */
    fun onEventMainThread(event: ShareImagePreparedEvent) {
        var progressDialog: ProgressDialogFragment? =
            mDialogFactory.findDialogFragment(ProgressDialogFragment::class.java)
        if (progressDialog != null) {
            mDialogFactory.dissProgressDialog()
            pendingCard?.let { shareCardImage(it) }
        }
    }

    private fun setupListeners() {
        navigationView.rightTextView?.text = "确定"

        navigationView.setLeftOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.finish();
            }
        })
        navigationView.setRightOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // -1 means no card has been selected
                if (selectedPosition == -1) {
                    return;
                }
                    // selectedPosition indexes listAdapter.items directly, and the item is cast to
                    // PostCard.
                    var postCard: PostCard = listAdapter.items.get(selectedPosition) as PostCard
                returnSelectedCard(postCard)
            }
        })
        // The adapter is created here, so firstLoad and every loadData call rely on setupListeners
        // having run first.
        listAdapter = UserHistoryWorkAdapter(this);
        listAdapter.addLoadMoreView(LoadMoreView(activity!!))
        listAdapter.loadMoreAction = object : Action1<String> {
            override fun action(obj: String) {
                // Skips the call while the list is empty, leaving the first page to firstLoad, and
                // while a request is in flight, so the same page is not fetched twice.
                if (listAdapter.items.size != 0) {
                    if (!isLoading) {
                        loadData()
                    }
                }
            }
        }
        recyclerView.adapter = listAdapter;
        listAdapter.itemClickAction = object : Action1<BaseViewHolder<PostCard?>> {
            override fun action(obj: BaseViewHolder<PostCard?>) {
                val postCard = obj.item ?: return
                pendingCard = postCard
                val images = postCard.images
                // A single landscape image can use the generated screenshot directly
                if (images != null && images.size == 1 && images[0].width >= images[0].height) {
                    // While a screenshot is still being made, a non-cancelable progress dialog is
                    // shown and the share waits for ShareImagePreparedEvent.
                    if (ScreenShotUtils.sIsGenerating) {
                        mDialogFactory.showProgressDialog("图片生成中，请稍候", false);
                    } else {
                        shareCardImage(pendingCard!!)
                    }
                } else {
                    // Cards with several images, a portrait image or no images go straight to the
                    // editor without a screenshot path.
                    openCoverEditor(pendingCard!!)
                }
            }

        }
    }

    private fun shareCardImage(postCard: PostCard) {
        var screenShotPath =
            ScreenShotUtils.getPathByName(ScreenShotUtils.USER_SCREEN_SHOT_PATH)
        // A screenshot file with content is handed to the editor. Otherwise the cover is set on
        // the server straight from the card's siteId and post_id, and the activity closes on
        // success.
        if (FileUtil.existsWithSize(screenShotPath)) {
            openCoverEditor(postCard, screenShotPath)
        } else {
            UserApi.updateUserCover(postCard.siteId, postCard.post_id, object : SimpleJsonResponseHandler() {
                override fun success() {
                    activity?.finish()
                }

                override fun lifecycle(): PageLifecycle? {
                    return this@UserHistoryWroksFragment
                }
            })
        }
    }

    /**
     * Request code that onActivityResult matches to know the cover editor returned.
     */
    private val imageRequestCode: Int = 10001
    private fun openCoverEditor(postCard: PostCard, screenShotPath: String? = null) {
        startActivityForResult(
            UserPageCoverImageActivity.createIntent(this, postCard, screenShotPath),
            imageRequestCode
        )
    }

    /**
     * Only an OK result from the cover editor closes the host activity; any other result keeps the
     * list open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode == Activity.RESULT_OK && requestCode == imageRequestCode -> {
                activity?.finish()
            }
        }
    }

    override fun firstLoad() {
        loadData();
    }

    /**
     * Set in begin and cleared in end, so it resets after both success and failure.
     */
    private var isLoading = false

    private var pager: Pager = Pager()
    private fun loadData() {
        BlogApi.getHistoryPicPosts(pager, object : JsonResponseHandler<HistoryBlogResultModel>() {
            override fun success(data: HistoryBlogResultModel) {
                when {
                    data.postList.size > 0 -> {
                        // The pager moves forward only when a page returned posts. An empty page
                        // marks the end of the list instead, and the adapter is redrawn in both
                        // cases.
                        pager.next(0)
                        listAdapter.addItems(data.postList);
                    }
                    else -> {
                        listAdapter.setNoMoreData(true)
                    }
                }
                listAdapter.notifyDataSetChanged()
            }

            override fun begin() {
                isLoading = true
            }

            override fun end(result: IResult) {
                isLoading = false
            }

            override fun failed(r: FailedResult) {
            }

            override fun lifecycle(): PageLifecycle? {
                return this@UserHistoryWroksFragment
            }
        });
    }

    private var selectedPosition: Int = -1;

    private fun returnSelectedCard(postCard: PostCard) {
        // Cards without a site are dropped silently, and no request is sent.
        val site = postCard.site ?: return
        UserApi.updateUserCover(site.site_id, postCard.post_id, object : SimpleJsonResponseHandler() {
            override fun lifecycle(): PageLifecycle? {
                return this@UserHistoryWroksFragment;
            }

            override fun success() {
                var intent = Intent()
                // The chosen card goes back to the caller under the "post_card" key, after which
                // the activity closes with a custom transition.
                intent.putExtra("post_card", postCard as Serializable)
                activity?.setResult(Activity.RESULT_OK, intent);
                activity?.finish();
                activity?.overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_right)
            }

        })
    }


    companion object {
        @JvmStatic
        fun newInstance(refer: PageRefer): UserHistoryWroksFragment {
            val userHistoryWroksFragment = UserHistoryWroksFragment()
            val args = newBundle(refer)
            userHistoryWroksFragment.arguments = args
            return userHistoryWroksFragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
}

/*
 * Shows a paged list of comment messages in a pull-to-refresh list and routes taps to user pages,
 * post or video details, and comment threads. onViewCreated builds the adapter, wires its
 * callbacks and starts the first refresh. Pull-to-refresh, the adapter's load-more callback and
 * PostDeleteEvent all end in requestComments, which fetches a page and then either replaces or
 * appends the adapter items. Paging state is shared between calls in pager and beforeId. The
 * EventBus registration made in onCreate is undone in onDestroy.
 */
package com.ss.android.evvidex.dynamic.controller

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.bdtracker.PostDeleteEvent
import com.bytedance.bdtracker.UserMessageApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.comment.controller.CommentExpandListActivity
import com.ss.android.evvidex.comment.model.CommentMsgListResultModel
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.AppUtil
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import com.ss.android.evvidex.detail.controller.CommentExpandActivity
import com.ss.android.evvidex.detail.controller.VideoDetailActivity
import com.ss.android.evvidex.dynamic.model.CommentMsgModel
import com.ss.android.evvidex.dynamic.model.UserCommentAdapter
import com.ss.android.evvidex.dynamic.view.UserCommentViewHolder
import com.ss.android.evvidex.publish.beat.flow.BeatVideoFlowActivity
import de.greenrobot.event.EventBus
import platform.android.extension.findViewByIdCompat
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.http.result.ErrNoFailedResult
import platform.http.result.IResult
import platform.util.action.Action1
import platform.util.action.Action2

@PageName("page_msg_comment")
class UserCommentFragment : BaseFragment() {
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mCommentAdapter: UserCommentAdapter

    /**
     * Cursor taken from every successful response, refreshes included; only load-more requests
     * send it, while a refresh sends "" instead.
     */
    private var beforeId: String? = null
    /**
     * Paging state used by load-more; a refresh requests with a fresh Pager.newPager() and only
     * touches this one on success, through reset.
     */
    private val pager = Pager()
    private fun initViews(view: View) {
        setLoadView(view.findViewByIdCompat<View>(R.id.loading_view))
        mSwipeRefreshLayout = view.findViewByIdCompat(R.id.swiperefreshlayout) as SwipeRefreshLayout
        // Unscaled spinner path from 0 to 300 pixels below the top.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, 300)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_1)
        mRecyclerView = view.findViewByIdCompat(R.id.recyclerview) as RecyclerView
    }

    public override fun getLayoutResId(): Int {
        return R.layout.fragment_user_comment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy, so events arrive for the fragment's whole lifetime
        // and not just while its view exists.
        EventBus.getDefault().register(this)
        if (arguments != null) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If the base returns no view, initViews is skipped and the lateinit views stay unset.
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        initViews(view)
        return view
    }

    /**
     * EventBus delivers matching events on the main thread to methods named onEventMainThread;
     * after a post is deleted, the list reloads from the first page.
     */
    fun onEventMainThread(event: PostDeleteEvent) {
        refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mSwipeRefreshLayout.setOnRefreshListener { this.refresh() }

        // The adapter's items list is the one store that the click handlers and requestComments
        // read and change.
        mCommentAdapter = UserCommentAdapter(this as PageLifecycle)
        // With no attached activity, no load-more view is created and null is handed to
        // addLoadMoreView.
        val loadMoreView = activity?.let { LoadMoreView(it) }
        loadMoreView?.setExcludeTabView(true)
        mCommentAdapter.addLoadMoreView(loadMoreView)
        mCommentAdapter.loadMoreAction = object : Action1<String> {
            override fun action(beforeId: String) {
                // Load-more is ignored while the list is empty, so only a refresh can fill an
                // empty list.
                if (mCommentAdapter.items.size != 0) {
                    requestComments(true)
                }
            }
        }

        mCommentAdapter.itemClickAction = object : Action1<BaseViewHolder<CommentMsgModel>> {
            override fun action(viewHolder: BaseViewHolder<CommentMsgModel>) {
                if (viewHolder is UserCommentViewHolder) {
                    openCommentDetail(viewHolder)
                }
            }
        }
        mCommentAdapter.setUserClickAction(object : Action1<UserModel> {
            override fun action(user: UserModel) {
                IntentUtils.startUserPageActivity(activity, user.siteId.toString(), pageName)
                activity?.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)
            }
        })

        mCommentAdapter.setContentClickAction(object : Action2<UserCommentViewHolder, String> {
            override fun action(viewHolder: UserCommentViewHolder, type: String) {
                // A post card takes precedence over a video card; an item with neither makes the
                // tap do nothing.
                val commentMsgModel = viewHolder.item ?: return

                val feedCard = commentMsgModel.feedCard
                val postCard = feedCard?.postCard
                if (postCard != null) {
                    IntentUtils.startBlogDetailActivity(activity, postCard.post_id, postCard, pageName)
                    return
                } else {
                    val videoCard = feedCard?.videoCard
                    if (videoCard != null) {
                        if (videoCard.isNewFilm) {
                            val newFilmPageName = pageName
                            // Gathers the feed card of every loaded item whose video is a new
                            // film; the !! below holds because this filter already required a
                            // non-null feedCard.
                            val newFilmFeedCards = mCommentAdapter.items
                                .filter { it.feedCard?.videoCard?.isNewFilm == true }
                                .map { it.feedCard!! }
                            startActivity(BeatVideoFlowActivity.createIntentForVideo(newFilmPageName, videoCard, newFilmFeedCards))
                        } else {
                            val intent = VideoDetailActivity.createIntent(this@UserCommentFragment, videoCard.vid, videoCard.ttVideoId, videoCard, 0, false, false)
                            // Sets the target component to VideoDetailActivity explicitly, using
                            // the application as the package context.
                            intent.setClass(EvviDexApplication.instance(), VideoDetailActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
            }
        })

        mRecyclerView.setAdapter(mCommentAdapter)
        refresh()
    }

    /**
     * Resolves the thread id, then opens a post's thread in CommentExpandActivity or a video's in
     * CommentExpandListActivity, both with extras built by CommentExpandListActivity.createExtras.
     * For example, parentNoteId "0" with noteId "42" opens thread 42, while parentNoteId "17"
     * opens thread 17.
     */
    fun openCommentDetail(viewHolder: UserCommentViewHolder) {
        val commentMsgModel = viewHolder.item ?: return
        val noteId: String
        // A parent note id of "0" means the comment itself is the thread root
        if (TextUtils.equals("0", viewHolder.item?.parentNoteId)) {
            noteId = commentMsgModel.noteId
        } else {
            noteId = commentMsgModel.parentNoteId
        }

        val feedCard = commentMsgModel.feedCard

        val postCard = feedCard?.postCard
        if (postCard != null) {
            val intent = Intent(activity, CommentExpandActivity::class.java)
            intent.putExtras(CommentExpandListActivity.createExtras(pageRefer, noteId, postCard, false))
            activity?.startActivity(intent)
        } else {
            val videoCard = feedCard?.videoCard
            if (videoCard != null) {
                val intent = Intent(activity, CommentExpandListActivity::class.java)
                intent.putExtras(CommentExpandListActivity.createExtras(pageRefer, noteId, videoCard, false))
                activity?.startActivity(intent)
            }
        }
    }

    override fun showNoContent() {
        super.showNoContent()
        // The swipe layout is hidden in the empty and error states and shown again by showLoading
        // and loadingFinished.
        mSwipeRefreshLayout.setVisible(false)
    }

    override fun showError() {
        super.showError()
        mSwipeRefreshLayout.setVisible(false)
    }

    override fun firstLoad() {
        // The request is started and the spinner set before the base loading state is shown.
        refresh()
        showLoading()
    }

    override fun onResume() {
        super.onResume()
        // Resets this preference to false on every resume.
        SharedPrefHelper.getInstance().sp.edit().putBoolean("should_recommend_show_message", false).apply()
    }

    fun refresh() {
        // Only end() in requestComments' handler sets this back to false.
        mSwipeRefreshLayout.isRefreshing = true
        requestComments(false)
    }

    override fun showLoading() {
        super.showLoading()
        mSwipeRefreshLayout.setVisible(true)
    }

    override fun loadingFinished() {
        super.loadingFinished()
        mSwipeRefreshLayout.setVisible(true)
    }

    private fun requestComments(isLoadMore: Boolean) {
        // Example: a load-more with beforeId "abc" sends the shared pager and "abc", while a
        // refresh sends a new pager and "".
        val currentPager = if (isLoadMore) pager else Pager.newPager()
        UserMessageApi.getCommentMessages(currentPager, if (isLoadMore) beforeId ?: "" else "", object : UserMessageApi.CommentMsgResultHandler<CommentMsgListResultModel>() {
            override fun success(result: CommentMsgListResultModel) {
                loadingFinished()
                beforeId = result.beforeId

                // A response with more == false tells the adapter that no more pages remain.
                mCommentAdapter.setNoMoreData(!result.more)
                if (isLoadMore) {
                    pager.next(result.beforeTimestamp)
                } else {
                    pager.reset(result.beforeTimestamp)
                    // Items are cleared only once a refresh succeeds, so a failed refresh leaves
                    // the old list on screen.
                    mCommentAdapter.items.clear()
                }
                // The check below runs after the merge, so an empty load-more page keeps the
                // existing items and only a list that is empty overall shows the no-content state.
                mCommentAdapter.items.addAll(result.commentList)
                mCommentAdapter.notifyDataSetChanged()

                if (mCommentAdapter.items.size <= 0) {
                    showNoContent()
                }
            }

            override fun errNoFailed(result: ErrNoFailedResult) {
                loadingFinished()
                // errNo 1: clear the accounts and send the user to log in again
                if (result.errNo == 1) {
                    AppUtil.clearAllAccount()
                    IntentUtils.startLoginStartActivity(activity, pageName, "tabbar_review", null)
                    activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                } else {
                    showMessageDialog(result.errNo, result.errMsg)
                }

                // The error view replaces the list only when nothing is loaded; otherwise the
                // existing items stay on screen behind the dialog or the login screen.
                if (mCommentAdapter.items.size <= 0) {
                    showError()
                }
            }

            override fun begin() {
            }

            override fun end(result: IResult) {
                // Stops the spinner that refresh started.
                mSwipeRefreshLayout.isRefreshing = false
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}

/*
 * Shows and manages the comment list for a single post inside a view inflated once at
 * construction. bind() must run first: it fills the lateinit fields, wires the adapter callbacks,
 * registers with EventBus and starts loadFirstPage(). The first page replaces the adapter items
 * and resets the shared pager, and loadMoreComments() then appends further pages from that cursor.
 * Replies, likes and new comments are sent through PostApi and shown right away. The EventBus
 * handlers keep the list in line with changes made on other screens. The shared loading flag stops
 * a second list request while one is still running, and onDestroy() must be called to unregister
 * from EventBus.
 */
package com.ss.android.evvidex.comment.controller

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.CommentActionHandler
import com.bytedance.bdtracker.CommentActionHelper
import com.bytedance.bdtracker.CommentPopupWindow
import com.bytedance.bdtracker.CommentReplyEvent
import com.bytedance.bdtracker.DeleteSubCommentEvent
import com.bytedance.bdtracker.EmotionFaceRepository
import com.bytedance.bdtracker.LikeCommentEvent
import com.bytedance.bdtracker.PostApi
import com.bytedance.bdtracker.PostCommentWrapper
import com.bytedance.bdtracker.PostDeleteEvent
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.comment.model.CommentListAdapter
import com.ss.android.evvidex.comment.model.CreateCommentEventModel
import com.ss.android.evvidex.comment.rich.face.FaceInfo
import com.ss.android.evvidex.comment.rich.face.TCFaceGridView
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.common.dialog.controller.CommentDialogFragment
import com.ss.android.evvidex.common.dialog.controller.CustomListDialogFragment
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.view.loading.LoadStateManager
import com.ss.android.evvidex.detail.model.CommentListResultModel
import com.ss.android.evvidex.detail.model.CommentModel
import com.ss.android.evvidex.detail.model.PostCommentLikeResultModel
import com.ss.android.evvidex.detail.model.PostCommentResultModel
import com.ss.android.evvidex.detail.view.CommentItemViewHolder
import de.greenrobot.event.EventBus
import platform.android.extension.setVisible
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action1
import platform.util.action.Action2

class PostCommentListViewWrapper @JvmOverloads constructor(
    private val theme: CommentTheme = CommentTheme.LIGHT
) {

    /**
     * This and the other lateinit views and fields are set only in bind(), so any method that
     * reads them before bind() throws UninitializedPropertyAccessException.
     */
    private lateinit var post: PostCard
    private var referId: String? = null
    private lateinit var activity: BaseActivity
    private lateinit var recyclerView: RecyclerView
    private lateinit var commentLayout: LinearLayout
    private lateinit var commentTextView: TextView
    private lateinit var titleView: TextView

    private lateinit var adapter: CommentListAdapter
    /**
     * The comment being answered, or null for a new top-level comment. replyToComment() sets it,
     * the input box and face taps clear it, and sendComment() reads it when deciding where to
     * insert the new comment.
     */
    private var replyComment: CommentModel? = null
    /**
     * Set from the server total after the first page loads, then changed locally on each post,
     * remove or event. updateTitle() shows it.
     */
    private var commentCount = 0
    private var pinnedNoteId: String? = null
    private var loading = false
    private var timestamp = 0
    private var scrollToTop = false
    /**
     * A one-shot flag from bind(). The first successful page load opens the composer and then
     * clears it.
     */
    private var openCommentInput = false

    /**
     * A cached sub-comment popup, used only in dialog mode. It is kept while the same top comment
     * of the same post is tapped again.
     */
    private var replyDialog: CommentPopupWindow? = null

    private var loadStateManager: LoadStateManager? = null

    private val dialogModels = ArrayList<CustomListDialogFragment.CustomListDialogModel>()
    private val contentView: View
    /**
     * When true, tapping a reply list opens a CommentPopupWindow instead of starting
     * CommentExpandListActivity.
     */
    private var dialogMode = false
    private val pageName = "page_comment_list"
    private var pageRefer = ""

    /**
     * Lazy, so the lookup happens on first use in bind(), after init has inflated contentView.
     */
    private val faceView by lazy { findViewById<TCFaceGridView>(R.id.comment_list_popup_fl_fast_faces) }

    /**
     * Inflates with the application context and no parent, so the root view gets no layout params
     * from a container.
     */
    init {
        contentView = if (theme == CommentTheme.LIGHT) {
            LayoutInflater.from(EvviDexApplication.instance()).inflate(R.layout.layout_comment_list_light, null)
        } else {
            LayoutInflater.from(EvviDexApplication.instance()).inflate(R.layout.layout_comment_list_dark, null)
        }
    }

    fun getPageName() : String {
        return pageName
    }

    fun getContentView() : View {
        return contentView
    }

    fun setDialogMode(dialogMode : Boolean) {
        this.dialogMode = dialogMode
    }

    fun isDialogMode() : Boolean {
        return dialogMode
    }

    /**
     * The paging cursor for loadMoreComments(). loadFirstPage() resets it and each later page
     * advances it.
     */
    private var pager = Pager()
    /**
     * The order matters. post, activity and the views must be set before the adapter callbacks and
     * loadFirstPage() use them, and loadStateManager must exist before loadFirstPage() calls
     * showLoading().
     */
    fun bind(post: PostCard, openCommentInput: Boolean, referId: String?, pageRefer: String, activity: BaseActivity, whenFinish: () -> Unit) {
        this.post = post
        this.openCommentInput = openCommentInput
        // A null referId is stored as an empty string.
        this.referId = referId ?: ""
        this.pageRefer = pageRefer
        this.activity = activity

        this.onFinish = whenFinish

        titleView = findViewById(R.id.comment_title_bar_tv_title)
        recyclerView = findViewById(R.id.comment_recyclerview)
        commentLayout = findViewById(R.id.ll_comment)
        commentTextView = findViewById(R.id.tv_comment)

        // Registration lets the onEventMainThread handlers below receive events. onDestroy()
        // undoes it.
        EventBus.getDefault().register(this)

        findViewById<View>(R.id.comment_title_bar_iv_close).setOnClickListener {
            fireFinishCallback()
        }

        // The retry action of the loading view reloads the first page.
        loadStateManager = object : LoadStateManager(findViewById<View>(R.id.post_comment_dialog_i_loading)) {
            override fun reLoad() {
                loadFirstPage()
            }
        }

        adapter = CommentListAdapter((activity as PageLifecycle), post.siteName, theme, false)
        adapter.addLoadMoreView(LoadMoreView(activity))
        // Paging only starts once the list has items, so an empty or failed first page never
        // triggers a load-more request.
        adapter.loadMoreAction = object : Action1<String> {
            override fun action(it: String) {
                if (adapter.items.size != 0) {
                    loadMoreComments()
                }
            }
        }

        //点击头像
        adapter.userClickAction = object : Action2<UserModel, CommentItemViewHolder> {
            override fun action(user: UserModel, holder: CommentItemViewHolder) {
                IntentUtils.startUserPageActivity(this@PostCommentListViewWrapper.activity, user.siteId.toString(), pageRefer)
            }
        }

        //长按评论
        adapter.commentLongClickAction = CommentActionHelper(activity as PageLifecycle, false, this::removeComment)
        adapter.itemLongClickAction = CommentActionHandler(activity as PageLifecycle, false, this::removeComment)

        //点赞评论
        adapter.likeClickAction = object : Action1<CommentItemViewHolder> {
            override fun action(holder: CommentItemViewHolder) {
                if (AccountManager.instance().isLogin) {
                    likeComment(holder)
                } else {
                    IntentUtils.startLoginStartActivityForFinish(this@PostCommentListViewWrapper.activity, pageRefer)
                }
            }
        }

        //删除评论
        adapter.deleteClickAction = object : Action1<CommentItemViewHolder> {
            override fun action(holder: CommentItemViewHolder) {
            }
        }

        //回复展开列表
        adapter.replyItemClickAction = object : Action1<CommentItemViewHolder> {
            // Outside dialog mode, this opens CommentExpandListActivity for the tapped top
            // comment, with content_type added to its bundle. In dialog mode it reuses or replaces
            // the popup instead.
            override fun action(holder: CommentItemViewHolder) {
                holder.item?.let {
                    if(!isDialogMode()){
                        val intent = Intent(activity, CommentExpandListActivity::class.java)
                        val bundle = CommentExpandListActivity.createBundle(pageRefer, it.noteId, post, true)
                        bundle.putString("content_type", "music_album")
                        intent.putExtras(bundle)
                        activity.startActivity(intent)
                        activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                    }else{
                        // A new popup is built only if none exists or if its top comment or post
                        // differs. For example, tapping comment A twice reuses the popup, while
                        // tapping B refreshes the A popup and then replaces it.
                        if (replyDialog == null || !TextUtils.equals(replyDialog!!.topCommentId, it.noteId) ||
                                !TextUtils.equals(post.post_id, replyDialog!!.postId)) {
                            replyDialog?.refresh()
                            replyDialog = CommentPopupWindow(this@PostCommentListViewWrapper.activity as FragmentActivity,
                                    theme, pageRefer, it.noteId, post, null)
                        }

                        replyDialog!!.show()
                    }
                }
            }
        }

        //点击评论
        adapter.itemClickAction = object : Action1<BaseViewHolder<CommentModel>> {
            // A tap on the row and a tap on the comment text both lead to replyToComment().
            override fun action(model: BaseViewHolder<CommentModel>) {
                model.item?.let { replyToComment(it) }
            }
        }

        adapter.commentClickAction = object : Action1<CommentModel> {
            override fun action(model: CommentModel) {
                replyToComment(model)
            }
        }

        recyclerView.setAdapter(adapter)

        // A new top-level comment uses "0" for both the parent id and the reply id, with no reply
        // author.
        commentTextView.setOnClickListener {
            replyComment = null
            showCommentDialog(post.post_id, "0", "0", "", "")
        }
        commentTextView.setText(AppUtils.getRandomTip())

        loadFirstPage()

        // Tapping one of the quick faces opens the composer with that face's value already filled
        // in as the content.
        val list = EmotionFaceRepository.threeFastFaces
        faceView.setFaces(list, activity, EmotionFaceRepository.threeFastFaces.size, false)
        faceView.faceClickAction = (object : Action1<FaceInfo> {
            override fun action(faceInfo: FaceInfo) {
                replyComment = null
                ButtonClickLogHelper.clickFace("comment_list")
                showCommentDialog(post.post_id, "0", "0", "", "", faceInfo.value)
            }
        })

    }

    /**
     * Refreshes any open reply popup so it does not outlive this list.
     */
    fun onDestroy() {
        EventBus.getDefault().unregister(this)
        if (replyDialog != null) {
            replyDialog!!.refresh()
        }
    }

    /**
     * Searches only the inflated contentView. The result is cast to whatever type the caller
     * expects.
     */
    private fun <T : View> findViewById(@IdRes id: Int): T {
        return contentView.findViewById(id)
    }

    /**
     * Requires a login. On success it remembers the target so sendComment() can attach the reply
     * to it locally.
     */
    private fun replyToComment(model: CommentModel) {
        if (!AccountManager.instance().isLogin) {
            IntentUtils.startLoginStartActivityForFinish(activity, pageRefer)
            return
        }

        replyComment = model
        // An empty author id and name are used when the comment has no author.
        val userId = if (null != model.author) model.author!!.siteId.toString() else ""
        val userName = model.author?.name ?: ""

        // 如果当前点击的是评论则回复
        val parentNoteId = if (model.parentNoteId == "0") model.noteId else model.parentNoteId
        showCommentDialog(post.post_id, parentNoteId, model.noteId, userId, userName)
    }

    /**
     * Builds the event model passed to the create-comment dialog. content pre-fills the text, for
     * example a face from the quick-face row. If dialogFactory is null, no dialog is shown.
     */
    private fun showCommentDialog(contentId: String, parentNoteId: String,
                                  replyNoteId: String, replyAuthorId: String, userName: String, content : String = "") {
        val model = CreateCommentEventModel()
        model.pageType = if (post.type == "text") "text" else "post"
        model.positionType = 6
        model.content = content
        model.content_id = contentId
        model.parent_note_id = parentNoteId
        model.reply_note_id = replyNoteId
        model.replyAuthorId = replyAuthorId
        model.userName = userName
        activity.dialogFactory?.showCreateCommentDialog(model, object : CommentDialogFragment.CommentListener {

            override fun onCommentDialogDismiss(p0: DialogInterface?) {
                // Hides the keyboard 100 ms after the dialog closes, using the window token of
                // whatever view in contentView still has focus.
                recyclerView.postDelayed(Runnable {
                    val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(contentView.findFocus()?.windowToken, 0)
                }, 100)
            }

            override fun onCommentConfirm(fragment: CreateCommentEventModel?) {
                // Only comments aimed at the post now shown are sent. A confirm carrying another
                // content_id is dropped.
                if (fragment != null &&
                        TextUtils.equals(post.post_id, fragment.content_id)) {
                    sendComment(fragment)
                }
            }
        })
    }

    /**
     * 点赞评论
     */
    private fun likeComment(holder: CommentItemViewHolder) {
        // Updates optimistically. For example, with likes 10 and not liked, the row shows liked
        // with 11 at once. On success the model takes the server count, and on failure the row
        // goes back to not liked with 10, since the model was not changed.
        val model = holder.item
        if (model != null) {
            val isLiked = model.liked
            val count = model.likes + if (isLiked) -1 else 1
            holder.updateCommentLike(!isLiked, count)

            val contentType = if (post.type == "text") "text" else "photo"
            LogFacade.interactiveCommentLike(contentType, post.post_id, !isLiked, pageName, pageRefer)
            val commentId = model.noteId

            val handler = object : JsonResponseHandler<PostCommentLikeResultModel>() {

                override fun success(bean: PostCommentLikeResultModel) {
                    model.liked = !isLiked
                    model.likes = bean.likes
                    holder.updateCommentLike(model.liked, model.likes)
                }

                override fun lifecycle(): PageLifecycle? {
                    return activity
                }

                override fun failed(result: FailedResult) {
                    holder.updateCommentLike(isLiked, model.likes)
                }

            }
            // The previous state picks the call: like when the comment was not liked, unlike when
            // it was.
            if (!isLiked) {
                PostApi.likeComment(commentId, handler)
            } else {
                PostApi.unlikeComment(commentId, handler)
            }
        }
    }

    /**
     * Posts the comment, then updates the list, the title and the other listeners when the server
     * returns the created comment. The analytics call below runs right away, without waiting for
     * the response.
     */
    private fun sendComment(fragment: CreateCommentEventModel) {
        val postId = post.post_id
        val content = fragment.content
        val replyCommentNoteId = fragment.reply_note_id
        val parentNoteId = fragment.parent_note_id
        val replyAuthorId = fragment.replyAuthorId
        val rqtId = post.rqt_id

        PostApi.postComment(postId, content, replyCommentNoteId, parentNoteId, replyAuthorId ?: "", rqtId ?: "", object : JsonResponseHandler<PostCommentResultModel>() {
            override fun success(bean: PostCommentResultModel) {
                val comment = bean.comment
                if (comment != null) {

                    // When the response includes points, the toast shows the earned score;
                    // otherwise the standard success message is shown.
                    if (bean.point > 0) {
                        ToastUtils.show("评论成功！+" + bean.point + "贡献分")
                    } else {
                        ToastUtils.show(R.string.comment_publish_success)
                    }

                    commentCount++
                    updateTitle()
                    // A reply is attached locally only when the target is the new comment's
                    // parent, that is, a top-level comment. A reply to a sub-comment is counted
                    // but not inserted into any list here.
                    if (replyComment != null) {
                        if (replyComment!!.noteId == comment.parentNoteId) {
                            replyComment!!.subNotesCount++
                            replyComment!!.subNotes.add(comment)
                        }
                    } else {
                        // A new top-level comment goes first, and the list scrolls so it can be
                        // seen.
                        adapter.items.add(0, bean.comment!!)
                        smoothScrollToTop()
                    }
                    showContent()
                    adapter.notifyDataSetChanged()
                    // Clears the stored comment input draft after a successful post.
                    AccountManager.modify("user_comment_input_data", "")

                    // The wrapperType tag lets this class's own PostCommentWrapper handler skip
                    // this broadcast.
                    EventBus.getDefault().post(PostCommentWrapper(post.post_id, commentCount, comment, "PostCommentListViewWrapper"))

                    activity.dialogFactory.showPushHitDialog(getPageName(), activity.resources.getString(R.string.push_text_3))
                }
            }

            override fun lifecycle(): PageLifecycle? {
                return activity
            }
        })

        // The comment is logged as "reply" when it has a reply note id, and as "comment"
        // otherwise. A post with music is logged as music_album ahead of the text or photo check.
        val commentPosition = if (fragment.hasReplyNoteId()) "reply" else "comment"
        var contentType : String
        if (post.musicModel != null) {
            contentType = "music_album"
        } else {
            contentType = if (post.type == "text") "text" else "photo"
        }
        LogFacade.interactiveComment(commentPosition, contentType, post, pageRefer,
                pageName, fragment.isSpeedy, fragment.content, fragment.faceCount, fragment.atCount)
    }

    /**
     * Called by the long-press helpers after a comment is deleted. The count is clamped so it
     * never shows below zero.
     */
    private fun removeComment(view: CommentModel) {
        adapter.items.remove(view)
        if (adapter.items.size > 0) {
            showContent()
        } else {
            showNoContent()
        }
        commentCount--
        if (commentCount < 0) {
            commentCount = 0
        }
        updateTitle()
        adapter.notifyDataSetChanged()
    }

    /**
     * Handles comments posted from other screens and skips the ones this class sent itself. The
     * comment is appended to the end of the list, and both the local count and post.comments go
     * up.
     */
    fun onEventMainThread(event: PostCommentWrapper) {
        val comment = event.comment
        if (comment != null && event.wrapperType != "PostCommentListViewWrapper") {
            adapter.items.add(comment)
            commentCount++
            post.commentList?.add(comment)
            post.comments = post.comments + 1
            updateTitle()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Finds the first top comment that holds a sub-note with the event's id and copies its like
     * state. Only that row is refreshed, offset by the header count. For example, a match at i=2
     * with one header refreshes position 3.
     */
    fun onEventMainThread(event: CommentReplyEvent) {
        var isChange = false
        for (i in 0 until adapter.items.size) {
            val item = adapter.items[i]
            for (replyItem in item.subNotes) {
                if (replyItem.noteId == event.replyItem.noteId) {
                    replyItem.likes = event.replyItem.likes
                    replyItem.liked = event.replyItem.liked
                    isChange = true
                    break
                }
            }
            if (isChange) {
                adapter.notifyItemChanged(adapter.headerViewCount + i)
                break
            }
        }
    }

    /**
     * Matches top-level comments only. The first match takes the event's like state, and the whole
     * list is redrawn.
     */
    fun onEventMainThread(event: LikeCommentEvent) {
        for (model in adapter.items) {
            if (model.noteId == event.noteId) {
                model.liked = event.liked
                model.likes = event.likes
                adapter.notifyDataSetChanged()
                break
            }
        }
    }

    /**
     * Finds the parent by id, removes the matching sub-note and lowers its count. The search stops
     * at the first parent whose id matches, even if no sub-note there matched.
     */
    fun onEventMainThread(event: DeleteSubCommentEvent) {
        for (item in adapter.items) {
            if (item.noteId == event.parentNoteId) {
                for (i in 0 until item.subNotes.size) {
                    if (item.subNotes[i].noteId == event.noteId){
                        item.subNotes.removeAt(i)
                        item.subNotesCount--
                        adapter.notifyDataSetChanged()
                        break
                    }
                }
                break
            }
        }
    }

    private fun smoothScrollToTop() {
        recyclerView.smoothScrollToPosition(1)
    }

    /**
     * Does nothing while a request is running. It uses a fresh pager for the request, then resets
     * the shared pager with beforeTimestamp so the next loadMoreComments() continues after this
     * page.
     */
    private fun loadFirstPage() {
        if (loading) {
            return
        }

        showLoading()
        val firstPager = Pager.newPager()
        val postId = post.post_id
        PostApi.getCommentList(firstPager, postId, timestamp, object : JsonResponseHandler<CommentListResultModel>() {

            override fun success(bean: CommentListResultModel) {
                pager.reset(bean.beforeTimestamp)
                // Moves the comment with the pinned id to index 0. If the id appears more than
                // once, every copy is removed and the last one is put back at the front.
                if (!TextUtils.isEmpty(pinnedNoteId)) {
                    var commentModel: CommentModel? = null
                    val commentIterator = bean.commentList.iterator()
                    while (commentIterator.hasNext()) {
                        val model = commentIterator.next()
                        if (TextUtils.equals(model.noteId, pinnedNoteId)) {
                            commentIterator.remove()
                            commentModel = model
                        }
                    }
                    // 将指定置顶回复放在首位
                    if (commentModel != null) bean.commentList.add(0, commentModel)
                }
                // The first page replaces the items entirely, and commentCount is taken from the
                // server total, not from the size of the page.
                adapter.items = bean.commentList
                if (bean.commentList.size > 0) {
                    showContent()
                } else {
                    showNoContent()
                }

                adapter.setNoMoreData(!bean.more)
                adapter.notifyDataSetChanged()
                commentCount = bean.comments
                updateTitle()

                if (scrollToTop) {
                    scrollToTop = false
                    smoothScrollToTop()
                }

                // Opens the composer for a top-level comment, once, only after the first page has
                // loaded.
                if (openCommentInput) {
                    openCommentInput = false
                    replyComment = null
                    showCommentDialog(post.post_id, "0", "0", "", "")
                }
            }

            override fun lifecycle(): PageLifecycle? {
                return activity
            }

            // Marks the adapter as failed and shows the no-connection view, whose retry calls this
            // method again.
            override fun failed(result: FailedResult) {
                adapter.isError = true
                showNoConnect()
            }

            // Keeps the default error handling. For this code it also broadcasts PostDeleteEvent
            // and closes the list through the finish callback.
            override fun errNoFailed(result: ErrNoFailedResult) {
                super.errNoFailed(result)

                // 动态已被删除
                if (result.errNo == 14) {
                    EventBus.getDefault().post(PostDeleteEvent(post.post_id))
                    fireFinishCallback()
                }
            }

            // loading is set in begin() and cleared in end(), which is what the early-return
            // guards at the top of both loaders check.
            override fun begin() {
                loading = true
            }

            override fun end(result: IResult) {
                loading = false
            }
        })
    }
    /**
     * The close action passed to bind(). It is used by the close button and when the post turns
     * out to be deleted.
     */
    private var onFinish: (() -> Unit)? = null

    private fun fireFinishCallback() {
        onFinish?.invoke()
    }

    /**
     * Appends the next page using the shared pager, and advances it with the returned
     * beforeTimestamp. On failure only the adapter's error flag is set, and the items already
     * loaded stay visible.
     */
    private fun loadMoreComments() {
        if (loading) {
            return
        }

        val postId = post.post_id
        PostApi.getCommentList(pager, postId, timestamp, object : JsonResponseHandler<CommentListResultModel>() {

            override fun success(bean: CommentListResultModel) {
                pager.next(bean.beforeTimestamp)
                adapter.addItems(bean.commentList)
                adapter.setNoMoreData(!bean.more)
                adapter.notifyDataSetChanged()
            }

            override fun lifecycle(): PageLifecycle? {
                return activity
            }

            override fun failed(result: FailedResult) {
                adapter.isError = true
            }

            override fun begin() {
                loading = true
            }

            override fun end(result: IResult) {
                loading = false
            }
        })
    }

    /**
     * For example, a count of 12 gives the title "12条评论".
     */
    private fun updateTitle() {
        val title = "${commentCount}条评论"
        titleView.text = title
    }

    /**
     * In each state helper the RecyclerView is visible only in the content state, and the
     * load-state view handles the others.
     */
    private fun showLoading() {
        if (loadStateManager != null) {
            loadStateManager!!.showLoading()
        }
        recyclerView.setVisible(false)
    }

    private fun showContent() {
        if (loadStateManager != null) {
            loadStateManager!!.hideContentView()
        }
        recyclerView.setVisible(true)
    }

    private fun showNoContent() {
        if (loadStateManager != null) {
            loadStateManager!!.showNoContent()
        }
        recyclerView.setVisible(false)
    }

    private fun showNoConnect() {
        if (loadStateManager != null) {
            loadStateManager!!.showNoConnect()
        }
        recyclerView.setVisible(false)
    }

    enum class CommentTheme {
        DARK, LIGHT
    }
}

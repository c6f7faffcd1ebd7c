/*
 * Runs a popup list of comments for one video, inflated from a light or dark layout. show() stores
 * the video, activity and callbacks, registers for EventBus events, binds views, wires the
 * adapter's click handlers and loads the first page. Requests go through VideoApi with
 * JsonResponseHandler callbacks whose begin/end toggle isLoading, so a first-page load and a
 * load-more never overlap, while commentPager carries the timestamp cursor between pages. Each way
 * of writing a comment goes through postComment, which opens the activity's comment dialog, then
 * submitComment, which inserts the result locally and posts a count event. The onEventMainThread
 * handlers keep likes and sub-comments in step with other screens, and release() unregisters them.
 */
package com.bytedance.bdtracker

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
import androidx.recyclerview.widget.RecyclerView

import com.kedian.wei.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.comment.controller.CommentExpandListActivity
import com.ss.android.evvidex.comment.controller.PostCommentListViewWrapper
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
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.model.bean.VideoCard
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

/**
 * The theme picks which layout is inflated and is passed on to the adapter and to reply popups.
 */
class CommentListPopup(private val theme: PostCommentListViewWrapper.CommentTheme = PostCommentListViewWrapper.CommentTheme.LIGHT) {
    /**
     * Total taken from the first page, then kept by hand: plus one per successful post, minus one
     * per removal, floored at 0.
     */
    private var commentCount = 0
    private lateinit var commentAdapter: CommentListAdapter
    private var loadStateManager: LoadStateManager? = null
    /**
     * Comment being replied to, or null for a top-level comment; set before the composer opens and
     * captured by submitComment.
     */
    private var replyTarget: CommentModel? = null
    /**
     * Set in begin() and cleared in end() of each list request; both loaders return early while it
     * is true.
     */
    private var isLoading: Boolean = false
    /**
     * False makes a tap on an item's replies open CommentExpandListActivity; true opens an
     * in-place CommentPopupWindow instead.
     */
    private var isReplyMode: Boolean = false
    /**
     * When true, the next first-page load scrolls to the top once and clears the flag.
     */
    private var scrollOnLoad: Boolean = false
    private val faceView by lazy { findViewById<TCFaceGridView>(R.id.comment_list_popup_fl_fast_faces) }
    val pageReferTag: String = "page_comment_list"
    /**
     * Inflated at construction from the application context with no parent, so views exist before
     * show() binds them.
     */
    val contentView: View = (if (theme == PostCommentListViewWrapper.CommentTheme.LIGHT) {
        LayoutInflater.from(EvviDexApplication.instance()).inflate(R.layout.layout_comment_list_light, null)
    } else {
        LayoutInflater.from(EvviDexApplication.instance()).inflate(R.layout.layout_comment_list_dark, null)
    })
    private lateinit var recyclerView: RecyclerView
    private lateinit var commentContainer: LinearLayout
    private lateinit var commentTextView: TextView
    private lateinit var titleView: TextView
    private lateinit var videoCard: VideoCard
    private var onFinish: (() -> Unit)? = null
    private var replyDialog: CommentPopupWindow? = null
    /**
     * Reset with the first page's beforeTimestamp and advanced by each later page's, so load-more
     * continues after the last loaded comment.
     */
    private var commentPager: Pager = Pager()
    /**
     * Passed unchanged to every fetchCommentList call; nothing here changes it.
     */
    private var pageOffset: Int = 0
    private var pageRefer: String = ""
    private lateinit var activity: BaseActivity
    /**
     * When true, the composer opens once by itself after the first page arrives.
     */
    private var pendingAutoComment: Boolean = false
    /**
     * Comment moved to the top of the first page; null or empty leaves the server order.
     */
    private var pinnedNoteId: String? = null

    fun setReplyMode(replyMode : Boolean){
        this.isReplyMode = replyMode;
    }

    fun isReplyMode(): Boolean {
        return this.isReplyMode
    }

    /**
     * Must run before any other method, since it fills the lateinit fields that bindViews,
     * setupAdapter and loadComments read, in that order.
     */
    fun show(videoCard: VideoCard, pendingComment: Boolean, noteId: String?,  pageRefer: String, activity: BaseActivity, onFinish: () -> Unit) {
        this.videoCard = videoCard
        this.pinnedNoteId = noteId
        this.pendingAutoComment = pendingComment
        this.activity = activity
        this.pageRefer = pageRefer
        this.onFinish = onFinish
        // Without this the onEventMainThread handlers receive nothing; release() undoes it.
        EventBus.getDefault().register(this)
        bindViews()
        setupAdapter()
        loadComments()
        // The activity is cast to PageLifecycle here and in setupAdapter, so a BaseActivity that
        // is not one fails with ClassCastException.
        faceView.setFaces(EmotionFaceRepository.faces, (activity as PageLifecycle), EmotionFaceRepository.faces.size, false)
        faceView.faceClickAction = Action1 { it: FaceInfo ->
            replyTarget = null
            ButtonClickLogHelper.clickFace("list")
            postComment(videoCard.vid, "0", "0", "", "", it.value)
        }
    }

    /**
     * Also refreshes any open reply popup, because it outlives the click that created it.
     */
    fun release() {
        EventBus.getDefault().unregister(this)
        replyDialog?.refresh()
    }

    private fun bindViews() {
        recyclerView = findViewById(R.id.comment_recyclerview)
        commentContainer = findViewById(R.id.ll_comment)
        commentTextView = findViewById(R.id.tv_comment)
        titleView = findViewById(R.id.comment_title_bar_tv_title)
    }

    /**
     * Searches only inside contentView; the view type is inferred from the call site.
     */
    private fun <T : View> findViewById(@IdRes id: Int): T {
        return contentView.findViewById(id)
    }

    private fun setupAdapter() {
        // Closing only invokes onFinish; hiding the popup is left to the caller.
        findViewById<View>(R.id.comment_title_bar_iv_close).setOnClickListener {
            runFinishCallback()
        }
        commentAdapter = CommentListAdapter(activity as PageLifecycle, videoCard.author?.name, theme, true)
        commentAdapter.addLoadMoreView(LoadMoreView(activity))
        // Ignored while the list is empty, so no load-more starts before the first page has items.
        commentAdapter.loadMoreAction = Action1 {
            if (commentAdapter.items.size != 0) {
                loadMoreComments()
            }
        }
        commentAdapter.userClickAction = Action2<UserModel, CommentItemViewHolder> { user, _ ->
            IntentUtils.startUserPageActivity(activity, user.siteId.toString(), pageReferTag)
        }
        commentAdapter.likeClickAction = Action1 { it: CommentItemViewHolder ->
            toggleLike(it)
        }
        // clicks on this part of an item are ignored
        commentAdapter.deleteClickAction = Action1<CommentItemViewHolder> { }
        // Tapping an item's reply area either opens the full reply screen or a reply popup,
        // depending on isReplyMode.
        commentAdapter.replyItemClickAction = Action1 { it: CommentItemViewHolder ->
            val item = it.item
            item?.let {
                if(!isReplyMode()) {
                    val intent = Intent(activity, CommentExpandListActivity::class.java)
                    val extras = CommentExpandListActivity.Companion.createBundle(pageRefer, item.noteId, videoCard, true)
                    extras.putString("content_type", "video")
                    intent.putExtras(extras)
                    this.activity.startActivity(intent)
                    this.activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                }else{
                    // reuse the open dialog only when it shows the same comment of the same video
                    if (replyDialog == null || !TextUtils.equals(replyDialog!!.topCommentId, item.noteId)
                            || !TextUtils.equals(videoCard.vid, replyDialog?.postId)
                    ) {
                        // The previous popup is refreshed before being replaced, for example when
                        // a different comment or video is tapped.
                        replyDialog?.refresh()
                        replyDialog = CommentPopupWindow(activity, theme, pageRefer, item.noteId, videoCard, null)
                    }
                    replyDialog!!.show()
                }
            }
        }
        commentAdapter.itemClickAction = Action1 { it: BaseViewHolder<CommentModel> ->
            val item = it.item
            if (item != null) {
                replyToComment(item)
            }
        }
        commentAdapter.commentClickAction = Action1 { it: CommentModel ->
            replyToComment(it)
        }
        // Both long-click handlers end in removeComment, which drops the comment from the local
        // list.
        commentAdapter.itemLongClickAction = CommentActionHandler(activity as PageLifecycle, true) {
            removeComment(it)
        }
        commentAdapter.commentLongClickAction = CommentActionHelper(activity as PageLifecycle, true) {
            removeComment(it)
        }
        recyclerView.adapter = commentAdapter
        commentTextView.setOnClickListener {
            replyTarget = null
            postComment(videoCard.vid, "0", "0", "", "", "")
        }
        // The text box shows a random tip as its hint text.
        commentTextView.text = AppUtils.getRandomTip()
        val contentView = findViewById<View>(R.id.post_comment_dialog_i_loading)
        // Its retry action reruns loadComments, which ignores the call while a request is running.
        loadStateManager = object : LoadStateManager(contentView) {
            override fun reLoad() {
                loadComments()
            }
        }
    }

    /**
     * Without a login it opens the login screen and leaves replyTarget unchanged. The parent sent
     * is the thread root: a top-level comment has parentNoteId "0" and is its own parent. Example:
     * replying to top-level A sends parent A, reply A; replying to sub-comment B under A sends
     * parent A, reply B.
     */
    private fun replyToComment(comment: CommentModel) {
        if (!AccountManager.isLogin()) {
            IntentUtils.startLoginStartActivityForFinish(activity, pageRefer)
            return
        }
        replyTarget = comment
        val authorId = comment.author?.siteId?.toString() ?: ""
        val authorNickName = comment.author?.name ?: ""
        val noteId = if (comment.parentNoteId == "0") {
            comment.noteId
        } else {
            comment.parentNoteId
        }
        postComment(videoCard.vid, noteId, comment.noteId, authorId, authorNickName, "")
    }

    fun updateTitle() {
        // The title joins the current count with a fixed text suffix.
        titleView.text = "${commentCount}\u6761\u8bc4\u8bba"
    }

    /**
     * Looks through each top-level item's sub-comments for the one in the event, copies its likes
     * and liked state, and redraws only that row. Example: a match under item 2 with one header
     * view refreshes row 3. It stops at the first match.
     */
    fun onEventMainThread(event: CommentReplyEvent) {
        for ((index, it) in commentAdapter.items.withIndex()) {
            val oldSubCommentList: MutableList<CommentModel> = mutableListOf()
            oldSubCommentList.addAll(it.subNotes)
            var subComment: CommentModel? = null
            for (comment in oldSubCommentList) {
                if (comment.noteId == event.replyItem.noteId) {
                    subComment = comment
                    break
                }
            }
            if (subComment == null) continue
            subComment.likes = event.replyItem.likes
            subComment.liked = event.replyItem.liked
            commentAdapter.notifyItemChanged(commentAdapter.headerViewCount + index)
            break
        }
    }

    /**
     * Only top-level items are matched here; sub-comment likes arrive through CommentReplyEvent.
     */
    fun onEventMainThread(event: LikeCommentEvent) {
        val target = commentAdapter.items.firstOrNull { it.noteId == event.noteId }
        target?.let {
            it.liked = event.liked
            it.likes = event.likes
            commentAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Finds the parent among top-level items, removes the first sub-comment with the event's
     * noteId and lowers subNotesCount by one; if either is missing nothing changes.
     */
    fun onEventMainThread(event: DeleteSubCommentEvent) {
        val target = commentAdapter.items.firstOrNull { it.noteId == event.parentNoteId }
        target?.let {
            var position = -1
            for ((index, sub) in it.subNotes.withIndex()) {
                if (TextUtils.equals(sub.noteId, event.noteId)) {
                    position = index
                    break
                }
            }
            if (position != -1) {
                target.subNotes.removeAt(position)
                target.subNotesCount--
                commentAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun runFinishCallback() {
        this.onFinish?.invoke()
    }

    /**
     * Always fetches with a fresh Pager, so it loads the first page; it runs from show() and from
     * the retry action.
     */
    private fun loadComments() {
        if (isLoading) {
            return
        }
        // The list is hidden until the response picks content, empty or error state.
        showLoading()
        val pager = Pager.newPager()
        VideoApi.fetchCommentList(pager, videoCard.vid, pageOffset, object : JsonResponseHandler<CommentListResultModel>() {

            fun handleFirstPage(data: CommentListResultModel) {
                // Restarts the load-more cursor from this page, so a reload replaces rather than
                // extends paging.
                this@CommentListPopup.commentPager.reset(data.beforeTimestamp)
                // move the requested comment to the top of the list
                if (!TextUtils.isEmpty(pinnedNoteId)) {
                    // Every entry with the pinned id is removed and the last one found goes to
                    // index 0; if the id is not on this page the order stays as sent.
                    var commentToTop: CommentModel? = null
                    val iterator = data.commentList.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (TextUtils.equals(next.noteId, pinnedNoteId)) {
                            iterator.remove()
                            commentToTop = next
                        }
                    }
                    if (commentToTop != null) {
                        data.commentList.add(0, commentToTop)
                    }
                }
                commentAdapter.setItems(data.commentList)
                if (data.commentList.size > 0) {
                    showContent()
                } else {
                    showEmpty()
                }
                // The adapter's end-of-list footer follows the server's more flag.
                commentAdapter.setNoMoreData(!data.more)
                commentAdapter.notifyDataSetChanged()
                // The title shows the server's total, which can exceed the number of rows loaded.
                commentCount = data.comments
                updateTitle()
                if (scrollOnLoad) {
                    scrollOnLoad = false
                    scrollToTop()
                }
                // Opens the composer for a top-level comment once, only after the list is ready.
                if (pendingAutoComment) {
                    pendingAutoComment = false
                    replyTarget = null
                    postComment(videoCard.vid, "0", "0", "", "", "")
                }
            }

            override fun success(data: CommentListResultModel) {
                handleFirstPage(data)
            }

            override fun begin() {
                isLoading = true
            }

            override fun end(result: IResult) {
                isLoading = false
            }

            override fun lifecycle(): PageLifecycle? {
                return activity
            }

            override fun failed(r: FailedResult) {
                commentAdapter.setError(true)
                showNetworkError()
            }

            override fun errNoFailed(r: ErrNoFailedResult) {
                super.errNoFailed(r)
                // Error number 14 closes the popup through onFinish, after the default handling in
                // super.
                if (r.errNo == 14) {
                    runFinishCallback()
                }
            }
        })
    }

    /**
     * Unlike loadComments it shows no loading state and on failure only marks the footer as
     * errored, keeping loaded rows visible.
     */
    private fun loadMoreComments() {
        if (isLoading) {
            return
        }
        VideoApi.fetchCommentList(commentPager, videoCard.vid, pageOffset, object : JsonResponseHandler<CommentListResultModel>() {

            override fun success(data: CommentListResultModel) {
                this@CommentListPopup.commentPager.next(data.beforeTimestamp)
                commentAdapter.addItems(data.commentList)
                commentAdapter.setNoMoreData(!data.more)
                commentAdapter.notifyDataSetChanged()
            }

            override fun begin() {
                isLoading = true
            }

            override fun end(result: IResult) {
                isLoading = false
            }

            override fun lifecycle(): PageLifecycle? {
                return activity
            }

            override fun failed(r: FailedResult) {
                commentAdapter.setError(true)
            }
        })
    }

    /**
     * Fills a CreateCommentEventModel and opens the activity's comment dialog with it. Parent "0",
     * reply "0" and empty author mean a top-level comment. If mDialogFactory is null no dialog
     * opens and nothing is posted.
     */
    private fun postComment(contentId: String, parentNoteId: String, replyNoteId: String,
                            replyAuthorId: String, userName: String, content: String) {
        val model = CreateCommentEventModel()
        model.pageType = "video"
        model.positionType = 1
        model.content_id = contentId
        model.parent_note_id = parentNoteId
        model.reply_note_id = replyNoteId
        model.replyAuthorId = replyAuthorId
        model.userName = userName
        model.content = content
        activity.mDialogFactory?.showCreateCommentDialog(model, object : CommentDialogFragment.CommentListener {
            override fun onCommentDialogDismiss(dialog: DialogInterface?) {
                // The keyboard is hidden 100 ms after dismissal; if nothing in contentView has
                // focus the token passed is null.
                recyclerView.postDelayed({
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    val currentFocus = contentView.findFocus()
                    imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
                }, 100)
            }

            override fun onCommentConfirm(commentModel: CreateCommentEventModel?) {
                if (commentModel != null) {
                    // Only comments written for this popup's video are sent.
                    if (TextUtils.equals(videoCard.vid, commentModel.content_id)) {
                        submitComment(commentModel)
                    }
                }
            }

        })
    }

    /**
     * Updates the row at once, then asks the server. Example: not liked with 5 likes shows liked
     * with 6 right away; success replaces the count with the server's, failure redraws not liked
     * with the unchanged 5. The old state picks like or unlike.
     */
    private fun toggleLike(holder: CommentItemViewHolder) {
        val item = holder.item ?: return
        val liked = item.liked
        holder.updateCommentLike(!liked, item.likes + if (liked) -1 else 1)
        LogFacade.interactiveCommentLike("video", videoCard.vid, !liked, this.pageReferTag, pageRefer)
        val noteId = item.noteId
        val parentNoteId = item.parentNoteId
        val handler = object : JsonResponseHandler<PostCommentLikeResultModel>() {

            override fun success(data: PostCommentLikeResultModel) {
                item.liked = !liked
                item.likes = data.likes
                holder.updateCommentLike(item.liked, item.likes)
            }

            override fun lifecycle(): PageLifecycle? {
                return activity
            }

            override fun failed(r: FailedResult) {
                holder.updateCommentLike(liked, item.likes)
                r.setIsHandled(true)
            }
        }
        if (!liked) {
            VideoApi.likeComment(noteId, parentNoteId, handler)
        } else {
            VideoApi.unlikeComment(noteId, parentNoteId, handler)
        }
    }

    private fun submitComment(model: CreateCommentEventModel) {
        // Captured at send time; see the note in success.
        val postTarget = replyTarget
        VideoApi.postComment(videoCard.vid, model.content, model.reply_note_id, model.parent_note_id, model.replyAuthorId
                ?: "", object : JsonResponseHandler<PostCommentResultModel>() {

            override fun success(data: PostCommentResultModel) {
                val comment = data.comment ?: return
                // A positive point value adds it to the success toast; otherwise a fixed string
                // resource is shown.
                if (data.point > 0) {
                    ToastUtils.show("\u8bc4\u8bba\u6210\u529f\uff01+" + data.point + "\u8d21\u732e\u5206")
                } else {
                    ToastUtils.show(R.string.comment_publish_success)
                }
                commentCount++
                updateTitle()
                // Taken when the post was sent, because the field can change if the composer is
                // opened again before the response arrives.
                val replyTarget = postTarget
                if (replyTarget != null) {
                    // The reply is attached locally only when the target is the new comment's
                    // parent. Example: replying to sub-comment B under A gives the new comment
                    // parent A, which does not match B, so only the count and title change.
                    if (replyTarget.noteId == comment.parentNoteId) {
                        replyTarget.subNotesCount++
                        replyTarget.subNotes.add(comment)
                    }
                } else {
                    val list = commentAdapter.items
                    // A top-level comment is inserted first in the adapter's own list, then the
                    // view scrolls up.
                    list.add(0, data.comment!!)
                    scrollToTop()
                }
                showContent()
                commentAdapter.notifyDataSetChanged()
                // Clears the stored comment draft after a successful post.
                AccountManager.modify("user_comment_input_data", "")
                // Other screens get the new total and the comment through this event.
                EventBus.getDefault().post(VideoCommentCountEvent(videoCard.vid, commentCount, comment))
            }

            override fun lifecycle(): PageLifecycle? {
                return activity
            }
        })
        // Logged as soon as the request is sent, whatever its outcome.
        val type = if (model.hasReplyNoteId()) "reply" else "comment"
        LogFacade.interactiveVideoComment(type, videoCard, pageRefer, pageReferTag, model.isSpeedy,
                model.content, model.faceCount, model.atCount)
    }

    /**
     * Runs after a long-click action; the count drops by one, never below 0, and the empty state
     * shows when no rows remain.
     */
    private fun removeComment(model: CommentModel) {
        commentAdapter.items.remove(model)
        commentCount--
        if (commentCount < 0) {
            commentCount = 0
        }
        updateTitle()
        if (commentAdapter.items.size > 0) {
            showContent()
        } else {
            showEmpty()
        }
        commentAdapter.notifyDataSetChanged()
    }

    private fun scrollToTop() {
        recyclerView.smoothScrollToPosition(1)
    }

    /**
     * Each state helper pairs a LoadStateManager state with the list's visibility; only
     * showContent makes the list visible.
     */
    private fun showLoading() {
        this.loadStateManager?.showLoading()
        recyclerView.setVisible(false)
    }


    private fun showContent() {
        this.loadStateManager?.hideContentView()
        recyclerView.setVisible(true)
    }

    private fun showEmpty() {
        this.loadStateManager?.showNoContent()
        recyclerView.setVisible(false)
    }


    private fun showNetworkError() {
        this.loadStateManager?.showNoConnect()
        recyclerView.setVisible(false)
    }
}

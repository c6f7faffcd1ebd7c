/*
 * Shows the reply thread under one top-level comment on a post or a video, inside a panel that can
 * be light or dark. `bind` must be called first: it sets the lateinit fields, registers with
 * EventBus, wires the adapter callbacks and starts the first load. `unregisterEvents` undoes the
 * EventBus registration. The content type chosen in `bind` ("post" or "video") decides whether
 * each load, like and reply request goes to PostApi or VideoApi. A reply goes from
 * `showCommentDialog`, which fills the shared `createCommentModel`, to `sendComment` when the user
 * confirms. Like changes and removals are posted on EventBus, and incoming `CommentReplyEvent`s
 * update like state here.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.kedian.wei.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.comment.controller.PostCommentListViewWrapper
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
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.detail.controller.PicDetailActivity
import com.ss.android.evvidex.detail.model.CommentExpandAdapter
import com.ss.android.evvidex.detail.model.CommentModel
import com.ss.android.evvidex.detail.model.PostCommentLikeResultModel
import com.ss.android.evvidex.detail.model.PostCommentResultModel
import com.ss.android.evvidex.detail.model.SubCommentResultModel
import com.ss.android.evvidex.detail.view.CommentItemViewHolder
import de.greenrobot.event.EventBus
import java.io.Serializable
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action1
import platform.util.action.Action2

/**
 * The theme is fixed at construction; it picks the layout and is also passed to the adapter in
 * `bind`.
 */
class CommentExpandViewWrapper(private val mTheme: PostCommentListViewWrapper.CommentTheme = PostCommentListViewWrapper.CommentTheme.LIGHT) {

    /**
     * Inflated eagerly with the application context and no parent, so the view exists before
     * `bind`; every `findChildView` lookup searches this tree.
     */
    val contentView: View = if (mTheme == PostCommentListViewWrapper.CommentTheme.LIGHT) {
        LayoutInflater.from(EvviDexApplication.instance()).inflate(R.layout.layout_expand_comment_list_light, null)
    } else {
        LayoutInflater.from(EvviDexApplication.instance()).inflate(R.layout.layout_expand_comment_list_dark, null)
    }

    /**
     * Set in `bind` only when the passed object is a PostCard or VideoCard; reading it before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var contentId: String
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var commentLayout: LinearLayout
    private lateinit var commentCountView: TextView
    private lateinit var titleView: TextView
    /**
     * The comment a reply is aimed at; `sendComment` reads its authorId and needs it non-null.
     */
    private var replyComment: CommentModel? = null
    private lateinit var adapter: CommentExpandAdapter
    /**
     * Id of the top-level comment whose replies are requested by both load methods.
     */
    private lateinit var topCommentId: String
    private var post: PostCard? = null
    private var video: VideoCard? = null
    /**
     * Parent note from the last successful full load; it is the reply target for the bottom bar
     * and the fast faces, and it decides whether a new reply belongs to this thread.
     */
    private var selectedComment: CommentModel? = null
    /**
     * Set in a handler's `begin` and cleared in its `end`, so only one load request runs at a
     * time.
     */
    private var loading: Boolean = false
    /**
     * Paging cursor, reset from `beforeTimestamp` after each load; only `loadMoreComments` sends
     * it.
     */
    private var pager = Pager()
    private var contentType = "post" //post video
    private lateinit var activity: BaseActivity
    private var sourceRefer = "page_comment"
    private var pageRefer: String = ""
    private var finishCallback: (() -> Unit)? = null
    /**
     * One model is reused for every dialog opening, so an unsent draft survives while the reply
     * target's author stays the same.
     */
    private val createCommentModel = CreateCommentEventModel()
    var hidden: Boolean = false

    /**
     * Lazy so the lookup runs on first use in `bind`, after `contentView` has been inflated.
     */
    private val faceGridLazy: TCFaceGridView by lazy {
        findChildView<TCFaceGridView>(R.id.comment_list_popup_fl_fast_faces)
    }

    /**
     * Sets up the panel for one thread. Call it once per instance: EventBus rejects a second
     * registration of the same subscriber.
     */
    fun bind(activity: BaseActivity, pageRefer: String, topCommentId: String, post: Serializable, finishCallback: (() -> Unit)?) {
        this.activity = activity
        this.pageRefer = pageRefer
        this.topCommentId = topCommentId
        if (post is PostCard) {
            this.post = post
            video = null
            contentType = "post"
            contentId = post.post_id
        } else if (post is VideoCard) {
            this.post = null
            video = post
            contentType = "video"
            contentId = post.vid
        }

        // From here on, `onEventMainThread` receives events, including the ones this class posts
        // itself.
        EventBus.getDefault().register(this)

        this.finishCallback = finishCallback
        swipeRefresh = findChildView(R.id.srl)
        recyclerView = findChildView(R.id.rv)
        commentLayout = findChildView(R.id.ll_comment)
        commentCountView = findChildView(R.id.tv_comment)
        titleView = findChildView(R.id.comment_title_bar_tv_title)

        findChildView<View>(R.id.comment_title_bar_iv_close).setOnClickListener { invokeFinishCallback() }
        // Placeholder until `loadComments` writes the parent's real reply count.
        titleView.text = "0条回复"
        swipeRefresh.setOnRefreshListener {
            loadComments()
        }

        // `activity` must implement PageLifecycle, or this cast throws ClassCastException.
        val scrollProvider = activity as PageLifecycle

        adapter = CommentExpandAdapter(scrollProvider, mTheme, "video" == contentType)
        adapter.addLoadMoreView(LoadMoreView(activity))
        // With an empty list, for example after a failed first load, the whole thread is reloaded;
        // otherwise the next page is appended.
        adapter.loadMoreAction = Action1<String> {
            if (adapter.items.size == 0) {
                loadComments()
            } else {
                loadMoreComments()
            }
        }
        adapter.setUserClickAction(Action2<UserModel, CommentItemViewHolder> { user, _ ->
            IntentUtils.startUserPageActivity(activity, user.siteId.toString(), sourceRefer)
        })
        adapter.setLikeClickAction(Action1<CommentItemViewHolder> {
            if (AccountManager.instance().isLogin) {
                toggleLike(it)
            } else {
                IntentUtils.startLoginStartActivityForFinish(activity, sourceRefer)
            }
        })
        // Delete taps do nothing here; comments are removed through the long-click handlers
        // instead.
        adapter.setDeleteClickAction(ClickNoopAction)
        adapter.itemClickAction = Action1<BaseViewHolder<CommentModel>> {
            if (it.getItem() == null) {
                return@Action1
            }
            replyToComment(it.getItem()!!)
        }
        adapter.setCommentClickAction(Action1<CommentModel> {
            replyToComment(it)
        })
        // Both long-click handlers remove the comment only locally, through `removeComment`; the
        // boolean tells them whether the content is a video.
        adapter.itemLongClickAction = CommentActionHandler(scrollProvider, video != null) {
            removeComment(it)
        }
        adapter.setCommentLongClickAction(CommentActionHelper(scrollProvider, video != null) {
            removeComment(it)
        })
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter


        // Replies to the thread's parent comment. Before a load succeeds, `selectedComment` is
        // null and the tap does nothing. A parentNoteId of "0" marks a top-level note, so its own
        // noteId becomes the thread id.
        commentCountView.setOnClickListener {
            selectedComment?.let {
                replyComment = it
                showCommentDialog(contentId,
                    contentType,
                    if (it.parentNoteId == "0") it.noteId else it.parentNoteId,
                    it.noteId,
                    it.author?.siteId?.toString() ?: "",
                    it.author!!.name)
            }
        }
        // Placeholder hint shown in the bottom bar.
        commentCountView.text = AppUtils.getRandomTip()
        loadComments()

        faceGridLazy.setFaces(EmotionFaceRepository.threeFastFaces, scrollProvider, EmotionFaceRepository.threeFastFaces.size, false)
        // `replyComment` is cleared first, so a tap before the parent is loaded leaves no stale
        // target. Otherwise the face value is passed as content and replaces any draft.
        faceGridLazy.faceClickAction = Action1<FaceInfo> { face ->
            replyComment = null
            selectedComment?.let {
                replyComment = it
                showCommentDialog(contentId,
                    contentType,
                    if (it.parentNoteId == "0") it.noteId else it.parentNoteId,
                    it.noteId,
                    it.author?.siteId?.toString() ?: "",
                    it.author!!.name,
                    face.value)
                ButtonClickLogHelper.clickFace("sub_comment_list")
            }
        }
    }


    /**
     * Must pair with the registration done in `bind`.
     */
    fun unregisterEvents() {
        EventBus.getDefault().unregister(this)
    }

    private fun <T : View> findChildView(@IdRes resId: Int): T {
        return contentView.findViewById<T>(resId)
    }

    /**
     * Replies need a login; without one the user is sent to log in and no dialog opens.
     */
    private fun replyToComment(it: CommentModel) {
        if (!AccountManager.instance().isLogin) {
            IntentUtils.startLoginStartActivityForFinish(activity, pageRefer)
            return
        }
        replyComment = it
        // For example, a top-level note with noteId "42" and parentNoteId "0" gives thread id
        // "42". A reply inside that thread keeps "42" as its parent.
        val parentNoteId = if (it.parentNoteId == "0") it.noteId else it.parentNoteId
        if (contentType == "post") {
            showCommentDialog(contentId,
                "post",
                parentNoteId,
                it.noteId,
                it.author?.siteId?.toString() ?: "",
                it.author!!.name)
        } else {
            showCommentDialog(video!!.vid,
                "video",
                parentNoteId,
                it.noteId,
                it.author?.siteId?.toString() ?: "",
                it.author!!.name)
        }
    }

    /**
     * 加载子评论
     */
    fun loadComments() {
        // A call made while a load is running is dropped.
        if (loading) {
            return
        }
        val handler = object : JsonResponseHandler<SubCommentResultModel>() {
            override fun success(data: SubCommentResultModel) {
                // The parent note becomes the default reply target for the bottom bar and the
                // faces.
                selectedComment = data.parentNote
                titleView.text = "${data.parentNote?.subNotesCount ?: 0}条回复"
                // Saves the cursor that the next `loadMoreComments` call sends.
                pager.reset(data.beforeTimestamp)
                adapter.setParentComment(data.parentNote)
                // Replaces the list rather than appending, so pull-to-refresh starts the thread
                // over.
                adapter.setItems(data.commentList)
                adapter.setNoMoreData(!data.more)
                adapter.notifyDataSetChanged()
            }

            override fun failed(r: FailedResult) {
                adapter.setError(true)
            }

            override fun begin() {
                loading = true
            }

            override fun end(result: IResult) {
                loading = false
                swipeRefresh.isRefreshing = false
            }

            override fun lifecycle(): PageLifecycle? {
                return activity
            }
        }
        if (contentType == "post") {
            // A fresh pager always asks for the first page, whatever state `pager` is in.
            PostApi.getSubComments(Pager.newPager(), topCommentId, handler)
        } else {
            VideoApi.fetchSubComments(Pager.newPager(), topCommentId, handler)
        }
    }

    /**
     * Appends the next page; the adapter triggers it only when the list already has items.
     */
    fun loadMoreComments() {
        if (loading) {
            return
        }
        val handler = object : JsonResponseHandler<SubCommentResultModel>() {
            override fun success(data: SubCommentResultModel) {
                pager.reset(data.beforeTimestamp)
                // A null commentList leaves the list as it is, but the no-more-data flag is still
                // updated.
                data.commentList?.let { adapter.getItems().addAll(it) }
                adapter.setNoMoreData(!data.more)
                adapter.notifyDataSetChanged()
            }

            override fun failed(r: FailedResult) {
                adapter.setError(true)
            }

            override fun begin() {
                loading = true
            }

            override fun end(result: IResult) {
                loading = false
                swipeRefresh.isRefreshing = false
            }

            override fun lifecycle(): PageLifecycle? {
                return activity
            }
        }
        if (contentType == "post") {
            PostApi.getSubComments(pager, topCommentId, handler)
        } else {
            VideoApi.fetchSubComments(pager, topCommentId, handler)
        }
    }


    /**
     * 喜欢评论操作
     **/
    private fun toggleLike(holder: CommentItemViewHolder) {
        // Optimistic toggle. For example, with liked=false and likes=5, the row shows liked with 6
        // at once. On success the count is replaced by the server's value; on failure the row goes
        // back to unliked with 5, because `item.likes` has not changed yet.
        val item = holder.getItem()
        if (item != null) {
            val like = item.liked
            holder.updateCommentLike(!like, item.likes + if (like) -1 else 1)
            if ("post" == contentType) {
                LogFacade.interactiveCommentLike(resolveContentType(),
                    post?.post_id,
                    !like,
                    sourceRefer,
                    pageRefer)
            } else {
                LogFacade.interactiveCommentLike("video",
                    video?.vid,
                    !like,
                    sourceRefer,
                    pageRefer)
            }
            // Unlike the load handlers, this one does not touch `loading`, so likes can run during
            // a load.
            val handler = object : JsonResponseHandler<PostCommentLikeResultModel>() {
                override fun success(data: PostCommentLikeResultModel) {
                    item.liked = !like
                    item.likes = data.likes
                    holder.updateCommentLike(item.liked, item.likes)
                    holder.getItem()?.let {
                        // A like on the thread's parent is posted as LikeCommentEvent; a like on
                        // any other reply is posted as CommentReplyEvent, which this instance also
                        // receives and reapplies.
                        if (holder.getItem() == selectedComment) {
                            EventBus.getDefault().post(LikeCommentEvent(item.noteId, item.liked, item.likes))
                        } else {
                            EventBus.getDefault().post(CommentReplyEvent(item))
                        }
                    }
                }

                override fun lifecycle(): PageLifecycle? {
                    return activity
                }

                override fun failed(r: FailedResult) {
                    holder.updateCommentLike(like, item.likes)
                }
            }

            // Like or unlike is chosen from the state before the toggle; the video endpoints also
            // need the reply's parentNoteId.
            if (!like) {
                if (contentType == "post") {
                    PostApi.likeComment(item.noteId, handler)
                } else {
                    VideoApi.likeComment(item.noteId, item.parentNoteId, handler)
                }
            } else {
                if (contentType == "post") {
                    PostApi.unlikeComment(item.noteId, handler)
                } else {
                    VideoApi.unlikeComment(item.noteId, item.parentNoteId, handler)
                }
            }
        }
    }


    /**
     * EventBus calls this on the main thread. It copies the like state onto the first item with
     * the same noteId and stops; if no item matches, nothing changes.
     */
    fun onEventMainThread(event: CommentReplyEvent) {
        adapter.getItems()?.withIndex()?.forEach { (_, value) ->
            if (value.noteId == event.replyItem.noteId) {
                value.likes = event.replyItem.likes
                value.liked = event.replyItem.liked
                adapter.notifyDataSetChanged()
                return
            }
        }
    }


    /**
     * 移除评论
     */
    private fun removeComment(item: CommentModel) {
        // Removal is local only. The post id, or the video vid when there is no post, is posted so
        // other screens can drop the same reply.
        adapter.getItems().remove(item)
        adapter.notifyDataSetChanged()
        val id = if (post == null) video!!.vid else post!!.post_id
        EventBus.getDefault().post(DeleteSubCommentEvent(id, item.noteId, item.parentNoteId))
    }

    /**
     * Sends the confirmed reply, then logs it right away without waiting for the server's answer.
     */
    private fun sendComment(it: CreateCommentEventModel) {
        val handler = object : JsonResponseHandler<PostCommentResultModel>() {
            override fun success(data: PostCommentResultModel) {
                data.comment?.let {
                    // A positive point value is shown in the toast; otherwise the plain success
                    // text is shown.
                    if (data.point > 0) {
                        ToastUtils.show("评论成功！+" + data.point + "贡献分")
                    } else {
                        ToastUtils.show(R.string.comment_publish_success)
                    }
                    // Only a reply whose parent is this thread's parent is counted and inserted at
                    // index 0; `selectedComment` must have been set by a successful load.
                    if (selectedComment!!.noteId == it.parentNoteId) {
                        selectedComment!!.subNotesCount = selectedComment!!.subNotesCount.inc()
                        selectedComment!!.subNotes.add(it)
                        adapter.getItems().add(0, it)
                    }
                    titleView.text = "${selectedComment!!.subNotesCount}条回复"
                    adapter.notifyDataSetChanged()
                    // Clears the stored input draft once the reply is published.
                    AccountManager.instance().modify("user_comment_input_data", "")
                    if (contentType == "post") {
                        // The post's comment count is incremented before it is broadcast. The
                        // video count is broadcast as it stands.
                        post!!.comments++
                        EventBus.getDefault().post(PostCommentWrapper(post!!.post_id, post!!.comments, it, "CommentExpandViewWrapper"))
                    } else {
                        EventBus.getDefault().post(PostCommentWrapper(video!!.vid, video!!.getComments(), it, "CommentExpandViewWrapper"))
                    }
                    activity.dialogFactory.showPushHitDialog(sourceRefer, activity.resources.getString(R.string.push_text_3))
                }
            }

            override fun lifecycle(): PageLifecycle? {
                return activity
            }
        }

        if (contentType == "post") {
            // `replyComment` is set by every path that opens the dialog here; `authorId` must be
            // non-null.
            PostApi.postComment(it.content_id, it.content, it.reply_note_id, it.parent_note_id, replyComment?.authorId!!, "", handler)
        } else {
            VideoApi.postComment(it.content_id, it.content, it.reply_note_id, it.parent_note_id, replyComment?.authorId!!, handler)
        }
        // The post log uses `resolveContentType`, so a music album or a text post is logged under
        // its own type.
        if (contentType == "post") {
            LogFacade.interactiveComment(
                "reply",
                resolveContentType(),
                post,
                pageRefer,
                sourceRefer,
                it.isSpeedy,
                it.content,
                it.faceCount,
                it.atCount
            )
        } else {
            LogFacade.interactiveVideoComment(
                "reply",
                video,
                pageRefer,
                sourceRefer,
                it.isSpeedy,
                it.content,
                it.faceCount,
                it.atCount
            )
        }
    }

    /**
     * The `contentType` parameter shadows the field inside this method.
     */
    private fun showCommentDialog(
        commentContentId: String,
        contentType: String,
        parentNoteId: String,
        replyNoteId: String,
        replyAuthorId: String,
        userName : String,
        content: String = ""
    ) {
        // The draft is kept only for the same author. For example, type to author "7", dismiss,
        // then reopen for "7" and the text is still there; reopen for "9" and it is cleared.
        if (!TextUtils.equals(replyAuthorId,createCommentModel.replyAuthorId)){
            createCommentModel.content = ""
        }
        // A post whose type is "text" is marked "text"; every other post is marked "post";
        // anything else is marked "video".
        createCommentModel.pageType = if (contentType == "post") {
            if (post!!.type == "text") {
                "text"
            } else {
                "post"
            }
        } else {
            "video"
        }
        // Non-empty content, such as a tapped face, overwrites whatever draft is there.
        if (!TextUtils.isEmpty(content)) {
            createCommentModel.content = content
        }
        createCommentModel.content_id = commentContentId
        createCommentModel.reply_note_id = replyNoteId
        createCommentModel.parent_note_id = parentNoteId
        createCommentModel.replyAuthorId = replyAuthorId
        createCommentModel.positionType = 7
        // Falls back to the generic hint when the author has no name.
        createCommentModel.userName = if (TextUtils.isEmpty(userName)) "写评论...." else userName

        activity.dialogFactory.showCreateCommentDialog(
            createCommentModel,
            object : CommentDialogFragment.CommentListener {
                override fun onCommentDialogDismiss(dialog: DialogInterface?) {
                    // Waits 100 ms after the dismiss, then hides the keyboard from whichever view
                    // inside `contentView` still has focus; if none has focus, nothing happens.
                    titleView.postDelayed({
                        val focusView = contentView.findFocus()
                        if (focusView != null) {
                            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.run {
                                hideSoftInputFromWindow(focusView.windowToken, 0)
                            }
                        }
                    }, 100)

                }

                override fun onCommentConfirm(commentModel: CreateCommentEventModel?) {
                    commentModel?.let {
                        // `this@` reaches the field, because the name alone would resolve to the
                        // shadowing parameter.
                        val currentType = this@CommentExpandViewWrapper.contentType
                        val matchContentId = if (currentType == "post" || currentType == "text") post?.post_id else video!!.vid
                        // The reply is sent only if the dialog's content_id matches this panel's
                        // post or video.
                        if (TextUtils.equals(matchContentId, it.content_id)) {
                            sendComment(it)
                        }
                    }
                }
            }
        )
    }


    /**
     * For example, a post with a musicModel opened outside PicDetailActivity gives "music_album".
     * Any post in PicDetailActivity gives "post". With neither a post nor a video, the result is
     * "".
     */
    private fun resolveContentType(): String = when {
        post != null -> if (activity is PicDetailActivity) {
            "post"
        } else {
            if (post!!.musicModel != null) {
                "music_album"
            } else {
                if ("text" == post!!.type) {
                    "text"
                } else {
                    "post"
                }
            }
        }
        video != null -> "video"
        else -> ""
    }

    /**
     * Called from the close button; it does nothing if `bind` received a null callback.
     */
    private fun invokeFinishCallback() {
        finishCallback?.invoke()
    }

    /**
     * Used as the delete action, so delete taps have no effect.
     */
    private object ClickNoopAction : Action1<CommentItemViewHolder> {
        override fun action(holder: CommentItemViewHolder) {
            onItemClick(holder)
        }

        fun onItemClick(holder: CommentItemViewHolder) {

        }

    }

    companion object

}

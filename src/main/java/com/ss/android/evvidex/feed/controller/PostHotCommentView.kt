/*
 * Shows a post's hot comments as a vertical list of rows: a "check all" line, then each hot
 * comment followed by its replies. Assigning `post` puts the current child rows into the optional
 * recycle bin, clears the view and rebuilds it. Rows come from `obtainLayoutView`, which tags each
 * one with its layout id so the next assignment can return it to the bin under that key. A like
 * tap logs the event, then either sends a like or unlike request or opens login. The theme getters
 * read `commentTheme` as each row is built.
 */
package com.ss.android.evvidex.feed.controller

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.PostApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.comment.rich.CommentRichTextView
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.detail.model.CommentModel
import com.ss.android.evvidex.detail.model.PostCommentLikeResultModel
import com.ss.android.ui.tools.RecycleBin
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.util.action.Action0
import platform.util.action.Action1

class PostHotCommentView : LinearLayout {
    var pageName: String = ""

    /**
     * Returning rows to the bin must happen before `removeAllViews`; otherwise the old rows are
     * dropped and every row is inflated again. A null post or a null comment list hides the view
     * and adds nothing.
     */
    var post: PostCard? = null
        set(value) {
            field = value
            // 回收当前子视图以便复用
            mRecycleBin?.run {
                val count = childCount
                for (index in 0 until count) {
                    getChildAt(index).apply {
                        // Only views tagged by `obtainLayoutView` carry an Int here, so untagged
                        // children are not recycled.
                        val layoutId = getTag(R.id.cache_layout_res_id)
                        if (layoutId is Int) {
                            this@run.put(layoutId, this)
                        }
                    }
                }
            }

            removeAllViews()
            val commentList = value?.commentList
            if (value != null && commentList != null) {
                // 显示热门评论
                setVisible(true)
                // When the post's total comment count is zero or less, this call hides the whole
                // view, so the rows added below stay hidden.
                addCheckAllLine(value.comments)
                commentList.forEach { item ->
                    addHotComment(item, value)
                    // 显示消息回复
                    item.subNotes.forEach { subNote ->
                        if (!TextUtils.isEmpty(subNote.noteId) && subNote.author != null) {
                            addSubComment(item, subNote)
                        }
                    }
                }
            } else {
                setVisible(false)
            }
        }

    /**
     * Two spaces go between the name and the text. The comment-colour span relies on this: it
     * starts at the name length plus one.
     */
    private val separator = "  "
    /**
     * Fallback display name, used when an author or the author's name is null.
     */
    private val defaultName = context.getString(R.string.ss_hot_comment)
    var totalCommentClickAction: Action0? = null
    var commentLineClickAction: Action1<CommentModel>? = null
    var commentLikeClickAction: Action1<CommentModel>? = null
    var mRecycleBin: RecycleBin<View>? = null
    var pageLifecycle: PageLifecycle? = null
    /**
     * Zero selects the dark-on-light colours and full opacity. Any other value gives white text at
     * 0.7 alpha.
     */
    var commentTheme: Int = 0

    /**
     * Each constructor starts hidden and vertical, so nothing shows until a post with comments is
     * assigned.
     */
    constructor(context: Context) : super(context) {
        setVisible(false)
        orientation = VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setVisible(false)
        orientation = VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setVisible(false)
        orientation = VERTICAL
    }

    /**
     * Gray for theme 0, white otherwise. The other colour getters follow the same two-way rule.
     */
    private fun getColorForCheckAllLine(): Int {
        return if (commentTheme == 0) {
            Color.parseColor("#999999")
        } else
            Color.WHITE
    }

    private fun getColorForUsername(): Int {
        return if (commentTheme == 0) {
            Color.BLACK
        } else
            Color.WHITE
    }

    private fun getColorForComment(): Int {
        return if (commentTheme == 0) {
            Color.parseColor("#222222")
        } else
            Color.WHITE
    }

    private fun getUseAlpha(): Float {
        return if (commentTheme == 0) {
            1f
        } else
            0.7f
    }

    /**
     * Tapping the line calls `totalCommentClickAction`, if one is set.
     */
    private fun addCheckAllLine(count: Int) {
        if (count > 0) {
            addView((obtainLayoutView(R.layout.layout_post_hot_comment_count_line) as TextView).apply {
                text = context.getString(R.string.check_all_n_comments, count)
                setTextColor(getColorForCheckAllLine())
                alpha = getUseAlpha()
                setOnClickListener {
                    totalCommentClickAction?.action()
                }
            })
        } else
            setVisible(false)
    }

    /**
     * Builds one hot-comment row. For name "Ann" and content "hi", the text is "Ann  hi" (length
     * 7). Name colour and bold cover 0 to 3, and the comment colour covers 4 to 7, which is the
     * second space plus "hi". The like icon starts from `comment.liked`.
     */
    private fun addHotComment(comment: CommentModel, postCard: PostCard) {
        val commentLayout = obtainLayoutView(R.layout.feed_list_post_item_footer_comment_1)
        val commentView =
            commentLayout.findViewById(R.id.tv_blog_hot_comment_1) as CommentRichTextView
        val user = comment.author
        val userName = user?.name ?: defaultName
        val spannableStringBuilder = SpannableStringBuilder(userName)
        spannableStringBuilder.append(separator).append(comment.content)
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(getColorForUsername()), 0, userName.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.BOLD), 0, userName.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(getColorForComment()), userName.length + 1,
            spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        commentView.text = spannableStringBuilder
        // A tap on the rich text and a tap on the row both report the same comment.
        commentView.setRichTextClickListener(CommentRichTextView.ActionClickListener {
            commentLineClickAction?.action(comment)
        })

        val commentLikeView = commentLayout.findViewById(R.id.iv_comment_like) as ImageView
        commentLikeView.setOnClickListener {
            // Any type other than "text" is logged as "photo".
            val postType = if (postCard.type != "text") "photo" else "text"
            val postId = postCard.post_id
            // The logged flag is the state the tap is asking for, which is the opposite of the
            // current `liked`.
            LogFacade.interactiveCommentLike(
                postType,
                postId,
                !comment.liked,
                pageName,
                AppUtils.toPageRefer(pageLifecycle)?.pageRefer
            )

            if (AccountManager.instance().isLogin()) {
                sendLikeRequest(commentLikeView, comment)
                // This runs right after the request is sent, before any response, so the listener
                // still sees the old `liked` value.
                commentLikeClickAction?.action(comment)
            } else {
                // Login opens only when the lifecycle is a Fragment (through its activity) or an
                // Activity. For any other lifecycle the tap only logs.
                val pl = pageLifecycle
                if (pl is Fragment) {
                    IntentUtils.startLoginStartActivity(pl.activity, pageName)
                } else if (pl is Activity) {
                    IntentUtils.startLoginStartActivity(pl, pageName)
                }
            }
        }
        if (comment.liked) {
            commentLikeView.setImageResource(R.drawable.feed_comment_like_red)
        } else {
            commentLikeView.setImageResource(R.drawable.feed_comment_like_black)
        }
        commentLayout.alpha = getUseAlpha()
        commentLayout.setOnClickListener {
            commentLineClickAction?.action(comment)
        }
        addView(commentLayout)
    }

    private fun addSubComment(model: CommentModel, subComment: CommentModel) {
        val commentLayout = obtainLayoutView(R.layout.feed_list_post_item_footer_comment_2)
        val commentView =
            commentLayout.findViewById(R.id.tv_blog_hot_comment_2) as CommentRichTextView
        val user = subComment.author
        val userName = user?.name ?: defaultName
        val spannableStringBuilder = SpannableStringBuilder(userName)
        val mainName = model.author?.name ?: defaultName
        spannableStringBuilder.append(separator + "@").append(mainName).append(separator)
            .append(subComment.content)
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(getColorForUsername()), 0, userName.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.BOLD), 0, userName.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(getColorForComment()), userName.length + 1,
            spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        commentView.text = spannableStringBuilder
        // Taps report the reply, not its parent comment.
        commentView.setRichTextClickListener(CommentRichTextView.ActionClickListener {
            commentLineClickAction?.action(subComment)
        })
        commentLayout.alpha = getUseAlpha()
        commentLayout.setOnClickListener {
            commentLineClickAction?.action(subComment)
        }
        addView(commentLayout)
    }

    /**
     * Takes a cached view for this layout id from the bin, or inflates a new one without attaching
     * it, since the caller adds it with `addView`. Tagging the result with the layout id is what
     * lets the `post` setter recycle it later.
     */
    private fun obtainLayoutView(layoutResId: Int): View {
        val view =
            mRecycleBin?.let { it.get(layoutResId) } ?: LayoutInflater.from(context)
                .inflate(layoutResId, this, false)
        view.setTag(R.id.cache_layout_res_id, layoutResId)
        return view
    }

    /**
     * The icon changes at once to the requested state, and `liked` is the only input that decides
     * between like and unlike. A repeated tap while a request is pending sees the unchanged flag
     * and sends the same kind of request again.
     */
    private fun sendLikeRequest(
        likeImg: ImageView,
        commentModel: CommentModel
    ) {
        val chatHandler = object : JsonResponseHandler<PostCommentLikeResultModel>() {
            override fun success(data: PostCommentLikeResultModel) {
                updateLike(data)
            }

            // The flag is still unchanged here, so this puts back the icon that matches the
            // pre-tap state.
            override fun failed(r: FailedResult) {
                likeImg.setImageResource(
                    if (commentModel.liked) R.drawable.feed_comment_like_red
                    else R.drawable.feed_comment_like_black
                )
            }

            // The handler is bound to the hosting page's lifecycle. A null lifecycle is passed on
            // unchanged.
            override fun lifecycle(): PageLifecycle? {
                return pageLifecycle
            }

            private fun updateLike(likeModel: PostCommentLikeResultModel) {
                // The flag flips only on success. The icon was switched before the request, so a
                // failed call sets the icon back from the model.
                commentModel.liked = !commentModel.liked
                // The like count comes from the server response, not from a local increment.
                commentModel.likes = likeModel.likes
            }
        }
        if (!commentModel.liked) {
            likeImg.setImageResource(R.drawable.feed_comment_like_red)
            PostApi.likeComment(commentModel.noteId, chatHandler)
        } else {
            likeImg.setImageResource(R.drawable.feed_comment_like_black)
            PostApi.unlikeComment(commentModel.noteId, chatHandler)
        }
    }

    companion object
}

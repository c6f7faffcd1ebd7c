/*
 * Renders a post card's comment preview as a vertical list: a best-comment row, then (outside the
 * find page) one row per other comment, each followed by rows for its replies. Assigning post
 * drives everything: the setter hands the current rows to the optional recycle bin, clears the
 * layout, decides visibility, and builds rows through obtainItemView, which reuses or inflates
 * layouts. Each row sends taps to commentLineClickAction with a feed log call, and wires its like
 * control through bindLikeButton. Liking checks login first; toggleLike then shows the new count
 * at once and settles it from the server reply. Set pageName before post, because the setter reads
 * it to choose which rows to build.
 */
package com.ss.android.evvidex.feed.controller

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
import android.widget.LinearLayout
import android.widget.TextView

import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.PostApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.comment.rich.CommentRichTextView
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.applog.FeedLogHelper
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.view.AvatarImageView
import com.ss.android.evvidex.detail.model.CommentModel
import com.ss.android.evvidex.detail.model.PostCommentLikeResultModel
import com.ss.android.ui.tools.RecycleBin

import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.util.action.Action1

class CirclePostHotCommentView : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Fallback display name for a row whose comment or reply has no author.
     */
    private val hotCommentLabel = context.getString(R.string.ss_hot_comment)

    /** "<用户>: <评论>" 中间分隔符 */
    private val separator = ": "

    /** 回复 中间词语*/
    private val replyText = "回复"

    /**
     * Called after a logged-in user taps a like control, right after the like request is sent; it
     * is not called when the login screen is opened instead.
     */
    var commentLikeClickAction: Action1<CommentModel>? = null

    /**
     * Called with the tapped comment or reply when any part of its row is tapped: the row, its
     * text, or on the best row the name and avatar.
     */
    var commentLineClickAction: Action1<CommentModel>? = null

    /**
     * Passed to image loading, to the like request handler and to the lookup of the activity used
     * for login; it may be null.
     */
    var pageLifecycle: PageLifecycle? = null

    /**
     * Falls back to an empty string when no refer can be derived from pageLifecycle.
     */
    val pageRefer: String get() = AppUtils.toPageRefer(pageLifecycle)?.pageRefer ?: ""

    /**
     * The value "page_find" limits the view to the best comment only; the value is also sent with
     * every log call.
     */
    var pageName: String = ""

    var post: PostCard? = null
        set(value) {
            field = value

            // Without a recycle bin, the old rows are simply dropped and every row is inflated
            // again.
            mRecycleBin?.let { recycleBin ->
                val childCount = childCount
                for (i in 0 until childCount) {
                    val view = getChildAt(i)
                    // Only rows tagged by obtainItemView carry this Int, so only they are returned
                    // to the bin, keyed by their layout.
                    val layoutId = view.getTag(R.id.cache_layout_res_id)
                    if (layoutId is Int) {
                        recycleBin.put(layoutId, view)
                    }
                }
            }
            removeAllViews()
            // && binds tighter than ||, so this hides the view when there is no post, or when the
            // comment list is missing or empty and there is also no best comment.
            if (value == null || value.commentList.isNullOrEmpty() && value.bestComment == null) {
                setVisible(false)
                return
            }

            // On the find page only the best comment is shown, so a post with comments but no best
            // comment stays hidden there.
            if( pageName == "page_find" && value.bestComment == null) {
                setVisible(false)
                return
            }

            setVisible(true)
            // post was just set to value, which is non-null past the checks above. The best
            // comment returns early if absent, so a post with only a comment list has no top row.
            appendBestCommentLine(post!!)

            // 发现页只展示热门评论
            if( pageName == "page_find")  {
                return
            }
            val bestComment = value.bestComment
            value.commentList?.forEach {
                // Null entries are skipped, as is the entry with the best comment's noteId, so the
                // best comment is not listed twice.
                if (it != null && (bestComment == null || it.noteId != bestComment.noteId)) {
                    appendCommentLine(it, value)
                    it.subNotes.forEach { subComment ->
                        if (!TextUtils.isEmpty(subComment.noteId) && subComment.author != null) {
                            appendSubCommentLine(it, subComment, value)
                        }
                    }
                }
            }
        }

    init {
        // Stays hidden until a post with something to show is assigned.
        setVisible(false)
        orientation = LinearLayout.VERTICAL
    }

    /**
     * Optional shared pool of row views keyed by layout id; the post setter fills it and
     * obtainItemView draws from it.
     */
    var mRecycleBin: RecycleBin<View>? = null

    /**
     * highlightColor marks names; mutedColor marks the reply word and the comment bodies.
     */
    private val highlightColor = Color.parseColor("#222200")
    private val mutedColor = Color.parseColor("#6D6F73")

    /**
     * The layout id tag lets the post setter later return this view to the bin under the right
     * key. The view is inflated without attaching; each caller adds it.
     */
    private fun obtainItemView(layoutId: Int): View {
        var view: View? = mRecycleBin?.get(layoutId)
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutId, this, false)
        }
        view?.setTag(R.id.cache_layout_res_id, layoutId)
        return view!!
    }

    /**
     * A reused row keeps its old listeners until they are set again below, so every listener is
     * assigned on each bind.
     */
    private fun appendBestCommentLine(postCard: PostCard) {
        val bestComment = postCard.bestComment ?: return
        val view = obtainItemView(R.layout.circle_feed_post_hot_comment)

        val ivAvatarView = view.findViewById<AvatarImageView>(R.id.iv_hot_comment)
        val author = bestComment.author
        if (author != null) {
            view.findViewById<TextView>(R.id.tv_hot_comment_user_name)?.text = author.name
            ivAvatarView.updateItem(pageLifecycle, author.icon, author.verifications, author.verificationList)
        } else {
            view.findViewById<TextView>(R.id.tv_hot_comment_user_name)?.text = ""
            ImageLoaderUtils.genGlideRequests(pageLifecycle, ivAvatarView.context)?.clear(ivAvatarView.ivAvatar)
        }

        bindLikeButton(view, R.id.tv_hot_comment_like, bestComment, postCard)
        val commentView = view.findViewById<CommentRichTextView>(R.id.tv_hot_comment_content)
        commentView.text = bestComment.content
        commentView.setRichTextClickListener(CommentRichTextView.ActionClickListener {
            commentLineClickAction?.action(bestComment)
            FeedLogHelper.feedContentBtnClickAction(postCard.post_id, pageName, pageRefer, "hot_comment")
        })
        addView(view)
        view.noDoubleClick {
            commentLineClickAction?.action(bestComment)
            FeedLogHelper.feedContentBtnClickAction(postCard.post_id, pageName, pageRefer, "hot_comment")
        }
        commentView.noDoubleClick {
            commentLineClickAction?.action(bestComment)
            FeedLogHelper.feedContentBtnClickAction(postCard.post_id, pageName, pageRefer, "hot_comment")
        }
        view.findViewById<TextView>(R.id.tv_hot_comment_user_name)?.noDoubleClick {
            commentLineClickAction?.action(bestComment)
            FeedLogHelper.feedContentBtnClickAction(postCard.post_id, pageName, pageRefer, "hot_comment")
        }
        ivAvatarView.noDoubleClick {
            commentLineClickAction?.action(bestComment)
            FeedLogHelper.feedContentBtnClickAction(postCard.post_id, pageName, pageRefer, "hot_comment")
        }
    }

    /**
     * Builds "reply author + 回复 + parent author + separator + reply text". For example, reply
     * author "A", parent "B" and text "hi" give "A回复B: hi". The spans cover 0..1 (highlight,
     * bold), 1..3 (muted), 3..6 "B: " (highlight, bold) and 6..8 (muted).
     */
    private fun appendSubCommentLine(model: CommentModel, subModel: CommentModel, postCard: PostCard) {
        val view = obtainItemView(R.layout.circle_feed_list_post_item_footer_comment)
        val commentView = view.findViewById<CommentRichTextView>(R.id.tv_post_hot_comment)
        val subName = subModel.author?.name ?: hotCommentLabel

        val spannable = SpannableStringBuilder(subName)

        val nickName = model.author?.name ?: hotCommentLabel

        // This is the reply author's length, because the builder so far holds only subName.
        val nickNameLength = subName.length
        spannable.setSpan(ForegroundColorSpan(highlightColor), 0, nickNameLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(StyleSpan(Typeface.BOLD), 0, nickNameLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        val subNameLength = spannable.length
        spannable.append(replyText)
        spannable.setSpan(ForegroundColorSpan(mutedColor), subNameLength, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        val nickNameStart = spannable.length
        spannable.append(nickName)
        spannable.append(separator)

        val nickNameEnd = spannable.length
        spannable.setSpan(ForegroundColorSpan(highlightColor), nickNameStart, nickNameEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(StyleSpan(Typeface.BOLD), nickNameStart, nickNameEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        val subCommentStart = spannable.length
        val subComment = subModel.content
        spannable.append(subComment)
        val subCommentEnd = spannable.length
        spannable.setSpan(ForegroundColorSpan(mutedColor), subCommentStart, subCommentEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        commentView.text = spannable
        commentView.setRichTextClickListener(CommentRichTextView.ActionClickListener {
            commentLineClickAction?.action(subModel)
            FeedLogHelper.feedContentBtnClickAction(postCard.post_id, pageName, pageRefer, "comment_area")
        })
        view.noDoubleClick {
            // Taps pass the reply itself, not its parent comment, to the click action.
            commentLineClickAction?.action(subModel)
            FeedLogHelper.feedContentBtnClickAction(postCard.post_id, pageName, pageRefer, "comment_area")
        }
        bindLikeButton(view, R.id.tv_comment_like, subModel, postCard, R.id.fl_comment_like)
        addView(view)
    }

    /**
     * Builds "name + separator" in highlight bold and the body in muted. For example, author "Ann"
     * gives a head "Ann: " of length 5, so bold covers 0..5 and the content runs from 5 to the
     * end.
     */
    private fun appendCommentLine(commentModel: CommentModel, postCard: PostCard) {
        val view = obtainItemView(R.layout.circle_feed_list_post_item_footer_comment)
        val commentView = view.findViewById<CommentRichTextView>(R.id.tv_post_hot_comment)
        val nickName = commentModel.author?.name ?: hotCommentLabel
        val head = "$nickName$separator"
        val spannable = SpannableStringBuilder(head).apply {
            append(commentModel.content)
            setSpan(ForegroundColorSpan(highlightColor), 0, head.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(StyleSpan(Typeface.BOLD), 0, head.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(mutedColor), head.length, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        commentView.text = spannable
        commentView.setRichTextClickListener(CommentRichTextView.ActionClickListener {
            commentLineClickAction?.action(commentModel)
            FeedLogHelper.feedContentBtnClickAction(postCard.post_id, pageName, pageRefer, "comment_area")
        })
        view.noDoubleClick {
            commentLineClickAction?.action(commentModel)
            FeedLogHelper.feedContentBtnClickAction(postCard.post_id, pageName, pageRefer, "comment_area")
        }

        bindLikeButton(view, R.id.tv_comment_like, commentModel, postCard, R.id.fl_comment_like)
        addView(view)
    }

    /**
     * With the default -1 the like text itself takes taps. A positive id makes that container the
     * tap target, falling back to the text if the layout lacks it.
     */
    private fun bindLikeButton(view: View, likeViewId: Int, commentModel: CommentModel, postCard: PostCard, clickedViewId: Int = -1) {
        val tvCommentLike = view.findViewById<TextView>(likeViewId)
        renderLikeState(tvCommentLike, commentModel.liked, commentModel.likes)

        val clickView = if (clickedViewId > 0) {
            view.findViewById<View>(clickedViewId) ?: tvCommentLike
        } else {
            tvCommentLike
        }
        clickView.noDoubleClick {
            // Logs the state the tap is asking for (the negation of the current liked), and logs
            // it before the login check, so taps by logged-out users are logged too.
            LogFacade.interactiveCommentLike(if (postCard.type != "text") "photo" else "text", postCard.post_id, !commentModel.liked, pageName, pageRefer)

            if (AccountManager.instance().isLogin()) {
                toggleLike(tvCommentLike, commentModel)
                commentLikeClickAction?.action(commentModel)
            } else {
                // Logged-out taps only open login, and only when pageLifecycle yields an activity;
                // neither the like state nor the callback changes.
                AppUtils.toBaseActivity(pageLifecycle)?.let {
                    IntentUtils.startLoginStartActivity(it, pageName)
                }
            }
        }
    }

    /**
     * Shows the expected result at once without touching the model. On success the model's liked
     * flag is flipped and its count replaced by the server's count. On failure the unchanged model
     * is drawn again, undoing the early display.
     */
    private fun toggleLike(tvCommentLike: TextView, commentModel: CommentModel) {
        val likeHandler = object : JsonResponseHandler<PostCommentLikeResultModel>() {
            override fun lifecycle(): PageLifecycle? = pageLifecycle

            override fun success(data: PostCommentLikeResultModel) {
                // The flip happens here, not before the request, so a failed request leaves the
                // model as it was.
                commentModel.liked = !commentModel.liked
                commentModel.likes = data.likes
                renderLikeState(tvCommentLike, commentModel.liked, commentModel.likes)
            }

            override fun failed(failedResult: FailedResult) {
                super.failed(failedResult)
                renderLikeState(tvCommentLike, commentModel.liked, commentModel.likes)
            }
        }

        if (commentModel.liked) {
            // For example, a liked comment with 3 likes shows as not liked with 2 until the reply
            // arrives; the count of 0 shows 0, not -1, through renderLikeState.
            renderLikeState(tvCommentLike, !commentModel.liked, commentModel.likes - 1)
            PostApi.unlikeComment(commentModel.noteId, likeHandler)
        } else {
            renderLikeState(tvCommentLike, !commentModel.liked, commentModel.likes + 1)
            PostApi.likeComment(commentModel.noteId, likeHandler)
        }
    }

    private fun renderLikeState(tvCommentLike: TextView, liked: Boolean, num: Int) {
        if (liked) {
            tvCommentLike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_comment_like_ok, 0)
        } else {
            tvCommentLike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_comment_like_not, 0)
        }

        // Negative counts are shown as "0", which covers an early display of likes - 1 when the
        // count is already 0.
        tvCommentLike.text = if (num < 0) "0" else num.toString()
    }

}

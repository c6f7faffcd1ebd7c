/*
 * Binds one comment to a themed list row: author avatar, a clickable name line that may read
 * "author reply target", like state, rich-text body, relative time, and up to three inline
 * sub-replies plus a "more replies" summary row. Most clicks are not handled here but forwarded
 * through nullable action fields that the owner assigns; the one exception is a sub-reply like,
 * which is handled locally. init must run before updateWithItem, because it fills the lateinit
 * views. Sub-reply rows are pooled inside llReply and re-used on every bind. A sub-reply like is
 * shown at once, sent to the video or the post API depending on isVideo, and reverted if the
 * request fails.
 */
package com.ss.android.evvidex.detail.view

import com.bytedance.bdtracker.VideoApi
import com.bytedance.bdtracker.PostApi
import com.bytedance.bdtracker.CommentReplyEvent
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.comment.controller.PostCommentListViewWrapper
import com.ss.android.evvidex.comment.rich.CommentRichTextView
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.util.DataTools
import com.ss.android.evvidex.common.util.DateTimeUtils
import com.ss.android.evvidex.common.view.AvatarImageView
import com.ss.android.evvidex.detail.model.CommentModel
import com.ss.android.evvidex.detail.model.PostCommentLikeResultModel

import de.greenrobot.event.EventBus

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import platform.android.extension.findColor
import platform.android.extension.findViewByIdCompat
import platform.android.extension.setVisible
import platform.android.extension.toIntSafely
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.util.action.Action1
import platform.util.action.Action2
import platform.util.action.Action3
import platform.util.tuple.Tuple2

class CommentItemViewHolder(
        itemView: View
        , private val postAuthorName: String
        , private val pageLifeCycle: PageLifecycle
        , private val mTheme: PostCommentListViewWrapper.CommentTheme
        , private val isVideo: Boolean = false
) : BaseViewHolder<CommentModel>(itemView) {
    /**
     * Callbacks are set by the owner after construction; while one is null, the matching click
     * does nothing. The listeners read these fields at click time, so they can be reassigned after
     * init.
     */
    var userClickAction: Action2<UserModel, CommentItemViewHolder>? = null
    var likeClickAction: Action1<CommentItemViewHolder>? = null
    var deleteClickAction: Action1<CommentItemViewHolder>? = null
    var replyItemClickAction: Action1<CommentItemViewHolder>? = null
    var commentLongClickAction: Action1<CommentModel>? = null
    var commentClickAction: Action1<CommentModel>? = null
    var replyItemLikeClickAction: Action3<CommentItemViewHolder, CommentModel, Int>? = null

    /**
     * Only NORMAL renders the inline sub-reply block (see updateWithItem); other modes hide
     * llReply.
     */
    var mode = NORMAL//NORMAL:普通comment;PARENT_COMMENT:回复comment页面的父comment;SUB_COMMENT:回复页面的子comment

    /**
     * When this is null, a reply that has a target always shows "author reply target", because
     * nothing is compared.
     */
    var parentComment: CommentModel? = null//如果是子回复，则记录父回复，用于判断回复前缀

    private lateinit var rlItem: RelativeLayout
    private lateinit var ivAvatar: AvatarImageView
    private lateinit var tvName: TextView
    private lateinit var llLike: LinearLayout
    private lateinit var ivLike: ImageView
    private lateinit var tvLike: TextView
    private lateinit var rlContent: RelativeLayout
    private lateinit var tvContent: CommentRichTextView
    private lateinit var tvTime: TextView
    private lateinit var tvDelete: TextView
    private lateinit var llReply: LinearLayout
    private lateinit var ivHotComment: ImageView

    /**
     * Each cast assumes the inflated layout holds views of exactly these types under these ids; a
     * mismatch throws ClassCastException here.
     */
    private fun assignViews() {
        rlItem = itemView.findViewByIdCompat(R.id.comment_item_layout) as RelativeLayout
        ivAvatar = itemView.findViewByIdCompat(R.id.iv_avatar) as AvatarImageView
        tvName = itemView.findViewByIdCompat(R.id.tv_name) as TextView
        llLike = itemView.findViewByIdCompat(R.id.ll_like) as LinearLayout
        ivLike = itemView.findViewByIdCompat(R.id.iv_like) as ImageView
        tvLike = itemView.findViewByIdCompat(R.id.tv_like) as TextView
        rlContent = itemView.findViewByIdCompat(R.id.rl_content) as RelativeLayout
        tvContent = itemView.findViewByIdCompat(R.id.tv_content) as CommentRichTextView
        tvTime = itemView.findViewByIdCompat(R.id.tv_time) as TextView
        tvDelete = itemView.findViewByIdCompat(R.id.tv_delete) as TextView
        llReply = itemView.findViewByIdCompat(R.id.ll_reply) as LinearLayout
        ivHotComment = itemView.findViewByIdCompat(R.id.iv_hot_comment) as ImageView
    }

    /**
     * Listeners are attached once per holder. The avatar listener reads item when clicked, so it
     * follows whatever comment is bound at that moment, and it ignores clicks while that item has
     * no author.
     */
    override fun init() {
        assignViews()
        // Runs after assignViews because the lateinit fields would throw if touched first.
        ivAvatar.setOnClickListener {
            val author = item?.author ?: return@setOnClickListener
            userClickAction?.action(author, this@CommentItemViewHolder)
        }
        ivLike.setOnClickListener {
            likeClickAction?.action(this@CommentItemViewHolder)
        }
        tvDelete.setOnClickListener {
            deleteClickAction?.action(this@CommentItemViewHolder)
        }
        llReply.setOnClickListener {
            replyItemClickAction?.action(this@CommentItemViewHolder)
        }
    }


    /**
     * A comment whose author is null returns before any view is touched, so the row keeps its
     * previous content.
     */
    override fun updateWithItem(item: CommentModel) {
        val author = item.author
                ?: return
        ivAvatar.updateItem(pageLifeCycle, author.icon, author.verifications, author.verificationList)
        if (mTheme == PostCommentListViewWrapper.CommentTheme.DARK)
            ivAvatar.setBorderColor(R.color.gray_99)
        val nameColor = itemView.findColor(R.color.gray_22)
        // The target is hidden when there is no reply target, or when the target is the parent
        // comment itself. replyToNoteId is matched against the parent's noteId when it is
        // non-zero; otherwise the first target's siteId is matched against the parent's authorId.
        // Example: parent noteId "42" and replyToNoteId 42 shows only the author name.
        var hideReplyTarget = item.replyTo.size == 0
        if (!hideReplyTarget) {
            val parent = parentComment
            if (parent != null) {
                hideReplyTarget = if (item.replyToNoteId != 0) {
                    parent.noteId.toIntSafely() == item.replyToNoteId
                } else {
                    //通过匹配siteId，确定是哪个子评论或父评论
                    parent.authorId.toIntSafely() == item.replyTo[0].siteId
                }
            }
        }

        if (hideReplyTarget) {  //不存在回复显示
            tvName.text = makeSpannable("%"
                    , Tuple2(decorateUserName(author.name), UserNameSpan(author, nameColor))
            )
        } else {
            val reply = item.replyTo[0]
            tvName.text = makeSpannable("% 回复 %",
                    Tuple2(decorateUserName(author.name), UserNameSpan(author, nameColor)),
                    Tuple2(decorateUserName(reply.name), UserNameSpan(reply, nameColor))
            )
        }
        //评论like
        updateCommentLike(item.liked, item.likes)
        // 评论内容
        tvContent.text = item.content
        // Returns true (consuming the long press) only when an action is set, so the view's
        // default long-press handling still runs otherwise.
        tvContent.setOnLongClickListener {
            if (commentLongClickAction != null) {
                commentLongClickAction!!.action(item)
                true
            } else {
                false
            }
        }
        tvContent.setRichTextClickListener(CommentRichTextView.ActionClickListener {
            commentClickAction?.action(item)
        })

        // 评论日期 formatPretty
        val commentTime = DateTimeUtils.parse(item.createdAt)
        tvTime.text = DateTimeUtils.formatPretty(commentTime)
        // The delete button is hidden on every bind; no code in this class shows it again.
        tvDelete.setVisible(false)

        // 子评论
        // 样例参考 layout_comment_list_reply_cell


        if (mode == NORMAL && item.subNotes.size != 0) {//只有普通评论显示子回复
            makeReplyItems(item)
            llReply.visibility = View.VISIBLE
        } else {
            llReply.visibility = View.GONE
        }
    }

    /**
     * Appends the decorator string only when the name equals postAuthorName exactly
     * (TextUtils.equals), marking the post's author in name lines.
     */
    private fun decorateUserName(originName: String): String {
        return if (TextUtils.equals(originName, postAuthorName)) {
            originName + itemView.context.getString(R.string.comment_list_user_decorator)
        } else {
            originName
        }
    }

    /**
     * 作为热评显示
     */
    fun promoteToHotComment() {
        rlItem.setBackgroundResource(R.drawable.bg_hot_comment)
        val layoutParams = rlItem.layoutParams as RecyclerView.LayoutParams
        layoutParams.setMargins(DataTools.dip2px(rlItem.context, 15f), 0, DataTools.dip2px(rlItem.context, 15f), 0)
        rlItem.layoutParams = layoutParams
        ivHotComment.visibility = View.VISIBLE
    }

    /**
     * 变为普通非推荐评论
     */
    fun downToNormalComment() {
        rlItem.setBackgroundColor(Color.parseColor("#FFFFFF"))
        val layoutParams = rlItem.layoutParams as RecyclerView.LayoutParams
        layoutParams.setMargins(0, 0, 0, 0)
        rlItem.layoutParams = layoutParams
        ivHotComment.visibility = View.GONE
    }

    /**
     * Public so the owner can refresh the top-level like after its own request. A count of 0 shows
     * no number rather than "0".
     */
    fun updateCommentLike(isLiked: Boolean, likes: Int) {
        ivLike.setImageResource(if (isLiked) R.drawable.comment_fav_heart_solid else R.drawable.comment_fav_heart_empty)
        tvLike.text = if (likes != 0) "" + likes else ""
    }

    /**
     * Existing reply cells are collected before removeAllViews so that they can be re-used instead
     * of inflated again.
     */
    private fun makeReplyItems(item: CommentModel) {
        val cachedViews = ArrayList<View>()
        for (i in 0..llReply.childCount - 1) {
            cachedViews.add(llReply.getChildAt(i))
        }
        llReply.removeAllViews()
        // At most three sub-notes are drawn, even if more are loaded.
        val showCount = Math.min(item.subNotes.size, 3)
        val nameColor = itemView.findColor(R.color.gray_22)
        for (i in 0..showCount - 1) {
            val replyCell = reuseReplyItem(cachedViews)
            val tvName = replyCell.findViewById<TextView>(R.id.comment_reply_item_tv_name)
            val tvDesc = replyCell.findViewById<CommentRichTextView>(R.id.comment_reply_item_tv_content)
            val ivAvatar = replyCell.findViewById<AvatarImageView>(R.id.comment_reply_item_civ_avatar)
            val ivTimeStamp = replyCell.findViewById<TextView>(R.id.comment_reply_item_tv_time)
            val ivLike = replyCell.findViewById<ImageView>(R.id.comment_reply_item_iv_like)
            val tvLikeCount = replyCell.findViewById<TextView>(R.id.comment_reply_item_tv_like)

            // Reset steps: a cell taken from the pool may last have been the "more replies" row,
            // which hid the content and avatar, so those are restored here.
            tvName.setCompoundDrawables(null, null, null, null)
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            tvDesc.setVisible(true)
            ivAvatar.visibility = View.VISIBLE

            val reply = item.subNotes[i]
            val user = reply.author
                    ?: continue

            ivAvatar.setOnClickListener {
                userClickAction?.action(user, this@CommentItemViewHolder)
            }

            tvName.setOnClickListener {
                userClickAction?.action(user, this@CommentItemViewHolder)
            }

            // Same rule as the top-level name line, but the parent here is item itself. A reply to
            // the parent comment shows only its author.
            val hideReplyTarget = if (reply.replyTo.size == 0) {
                true
            } else if (reply.replyToNoteId != 0) {
                item.noteId.toIntSafely() == reply.replyToNoteId//回复的父评论
            } else {
                item.authorId.toIntSafely() == reply.replyTo[0].siteId//回复的父评论
            }

            replyCell.setOnClickListener {
                replyItemClickAction?.action(this@CommentItemViewHolder)
            }

            //評論内容
            ivAvatar.updateItem(pageLifeCycle, user.icon, user.verifications, user.verificationList)

            tvDesc.text = reply.content
            tvDesc.setRichTextClickListener(CommentRichTextView.ActionClickListener {
                replyItemClickAction?.action(this@CommentItemViewHolder)
            })
            if (hideReplyTarget) {
                tvName.text = makeSpannable(
                        "%"
                        , Tuple2(decorateUserName(user.name), UserNameSpan(user, nameColor))
                )
            } else {
                val replyTarget = reply.replyTo[0]
                tvName.text = makeSpannable(
                        "% 回复 %"
                        , Tuple2(decorateUserName(user.name), UserNameSpan(user, nameColor))
                        , Tuple2(decorateUserName(replyTarget.name), UserNameSpan(replyTarget, nameColor))
                )
            }

            val timeStampStr = reply.createdAt
            val likeTime = DateTimeUtils.parse(timeStampStr)
            ivTimeStamp.text = DateTimeUtils.formatPretty(likeTime)
            // The tag records which reply this like icon currently shows; updateReplyLikeView
            // compares it later, so a network result for a reply whose cell has since been
            // re-bound does not overwrite the new reply's state.
            ivLike.setTag(R.id.reply_item_like_view_comment_id, reply.noteId)
            updateReplyLikeView(ivLike, tvLikeCount, reply)
            ivLike.setOnClickListener {
                // Optimistic toggle, clamped at zero. Example: liked=false, likes=4 becomes
                // liked=true, likes=5 and is drawn at once; postReplyLike reverts it on failure.
                reply.liked = !reply.liked
                reply.likes = if (reply.liked) reply.likes + 1 else reply.likes - 1
                if (reply.likes <= 0) {
                    reply.likes = 0
                }
                updateReplyLikeView(ivLike, tvLikeCount, reply)
                postReplyLike(ivLike, tvLikeCount, reply)
            }
            llReply.addView(replyCell)
        }

        //最后一个特殊处理
        if (item.subNotesCount > 3 && item.subNotes.size >= 3) {
            val replyCell = reuseReplyItem(cachedViews)
            val tvDesc = replyCell.findViewById<View>(R.id.comment_reply_item_tv_content)
            // The content, like icon and count are hidden here; the normal path restores them when
            // this cell is re-used.
            tvDesc.setVisible(false)
            val ivAvatar = replyCell.findViewById<AvatarImageView>(R.id.comment_reply_item_civ_avatar)
            val ivLike = replyCell.findViewById<ImageView>(R.id.comment_reply_item_iv_like)
            ivLike.visibility = View.GONE
            val tvLikeCount = replyCell.findViewById<View>(R.id.comment_reply_item_tv_like)
            tvLikeCount.setVisible(false)
            val tvName = replyCell.findViewById<TextView>(R.id.comment_reply_item_tv_name)

            // The avatar and name show lastReplied, falling back to the third shown sub-note's
            // author. The text reads "<name>等人共<subNotesCount>条回复".
            var user: UserModel? = item.lastReplied ?: item.subNotes[2].author
            ivAvatar.setOnClickListener { user?.let { userClickAction?.action(it, this@CommentItemViewHolder) } }
            tvName.setOnClickListener { user?.let { userClickAction?.action(it, this@CommentItemViewHolder) } }
            if (user != null) {
                ivAvatar.visibility = View.VISIBLE
                ivAvatar.updateItem(pageLifeCycle, (user).icon, (user).verifications, (user).verificationList)
                tvName.text = generateMoreRepliesString(((item.lastReplied ?: item.subNotes[2].author)!!.name), "等人", "共" + item.subNotesCount + "条回复")
            } else {
                // INVISIBLE rather than GONE keeps the avatar's space, so the text stays aligned
                // with the other rows.
                ivAvatar.visibility = View.INVISIBLE
            }
            llReply.addView(replyCell)
        }
    }

    /**
     * Sends the state that the optimistic toggle already applied: liked now true means like, false
     * means unlike. Video comments also pass parentNoteId.
     */
    private fun postReplyLike(ivLike: ImageView, tvLikeCount: TextView, replyItem: CommentModel) {
        val handler = object : JsonResponseHandler<PostCommentLikeResultModel>() {
            // Success only broadcasts a CommentReplyEvent carrying the changed reply, so that
            // other listeners can sync; the view already shows the new state.
            override fun success(data: PostCommentLikeResultModel) {
                EventBus.getDefault().post(CommentReplyEvent(replyItem))
            }

            // Hands the page lifecycle to the HTTP layer along with this handler.
            public override fun lifecycle(): PageLifecycle? {
                return pageLifeCycle
            }

            // Reverses the optimistic toggle. A like that fails goes back to unliked and drops
            // one, floored at 0; an unlike that fails goes back to liked and adds one.
            override fun failed(r: FailedResult) {
                super.failed(r)
                if (replyItem.liked) {
                    replyItem.liked = false
                    replyItem.likes--
                    if (replyItem.likes < 0) {
                        replyItem.likes = 0
                    }
                } else {
                    replyItem.liked = true
                    replyItem.likes++
                }
                updateReplyLikeView(ivLike, tvLikeCount, replyItem)
            }
        }
        if (isVideo) { // 视频详情内评论列表
            if (replyItem.liked) {
                VideoApi.likeComment(replyItem.noteId, replyItem.parentNoteId, handler)
            } else {
                VideoApi.unlikeComment(replyItem.noteId, replyItem.parentNoteId, handler)
            }
        } else {
            if (replyItem.liked) {
                PostApi.likeComment(replyItem.noteId, handler)
            } else {
                PostApi.unlikeComment(replyItem.noteId, handler)
            }
        }
    }

    /**
     * Returns without drawing when the icon's tag no longer holds this reply's noteId, meaning the
     * cell now shows another reply.
     */
    private fun updateReplyLikeView(ivLike: ImageView, tvLikeCount: TextView, replyItem: CommentModel) {
        // 检查replyId
        val currentReplyTag = ivLike.getTag(R.id.reply_item_like_view_comment_id)
        if (currentReplyTag == null || currentReplyTag != replyItem.noteId)
            return
        ivLike.setVisible(true)
        tvLikeCount.setVisible(true)

        ivLike.setImageResource(if (replyItem.liked) R.drawable.comment_fav_heart_solid else R.drawable.comment_fav_heart_empty)
        // A count of zero or less hides the count view entirely, instead of showing an empty gap.
        if (replyItem.likes <= 0) {
            tvLikeCount.text = ""
            tvLikeCount.visibility = View.GONE
        } else {
            tvLikeCount.text = "" + replyItem.likes
            tvLikeCount.visibility = View.VISIBLE
        }
    }

    /**
     * Bolds and colors s1 and s3, leaving s2 plain. Example: s1="ab", s2="等人", s3="共5条回复" gives
     * spans [0,2) and [4,9).
     */
    private fun generateMoreRepliesString(s1: String, s2: String, s3: String): SpannableString {
        val result = SpannableString(s1 + s2 + s3)

        result.setSpan(ForegroundColorSpan(Color.parseColor("#222222")), 0, s1.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        result.setSpan(TypefaceSpan("default-bold"), 0, s1.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        result.setSpan(ForegroundColorSpan(Color.parseColor("#222222")), s1.length + s2.length, s1.length + s2.length + s3.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        result.setSpan(TypefaceSpan("default-bold"), s1.length + s2.length, s1.length + s2.length + s3.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)


        return result
    }

    /**
     * Replaces each '%' in order with the matching argument's text and spans that text with its
     * style. Extra placeholders stay as literal '%', and extra arguments are ignored.
     */
    private fun makeSpannable(template: String, vararg p: Tuple2<String, CharacterStyle>): SpannableString {
        val indexes = ArrayList<Int>()
        template.forEachIndexed { i, c ->
            if (c == '%') indexes.add(i)
        }
        // 只替换占位符与参数都存在的部分
        val count = Math.min(indexes.size, p.size)
        val strIndex = ArrayList<Int>()
        val sb = StringBuilder(template)
        // offset accumulates how much earlier replacements have lengthened the string, so later
        // '%' positions stay correct. Example: "% 回复 %" with "ab" and "cde": the first '%' becomes
        // "ab", offset becomes 1, and the second '%' at 5 is replaced at 6, giving "ab 回复 cde"
        // with spans [0,2) and [6,9).
        var offset = 0
        for (i in 0 until count) {
            val ns = offset + indexes[i] + 1
            sb.replace(ns - 1, ns, p[i].first!!)
            strIndex.add(ns - 1)
            offset += p[i].first!!.length - 1
        }

        val sp = SpannableString(sb.toString())

        for (i in 0 until count) {
            val e = strIndex[i]
            sp.setSpan(p[i].second, e, e + p[i].first!!.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        return sp
    }

    /**
     * Takes from the end of the pool; only newly inflated cells get their content text color set
     * from the theme, so re-used cells keep the color they already had.
     */
    private fun reuseReplyItem(pool: ArrayList<View>): View {
        val item: View
        if (pool.size > 0) {
            item = pool.removeAt(pool.size - 1)
        } else {
            val context = itemView.context
            item = LayoutInflater.from(context.applicationContext).inflate(R.layout.layout_comment_list_reply_cell, null)
            if (mTheme == PostCommentListViewWrapper.CommentTheme.LIGHT) {
                item.findViewById<TextView>(R.id.comment_reply_item_tv_content).setTextColor(itemView.context.resources.getColor(R.color.black))
            } else {
                item.findViewById<TextView>(R.id.comment_reply_item_tv_content).setTextColor(itemView.context.resources.getColor(R.color.white))
            }
        }

        return item
    }

    companion object {
        /**
         * The mode values assigned to mode; only NORMAL is compared in this class.
         */
        @JvmField val NORMAL = 0
        @JvmField var PARENT_COMMENT = 1// 回复页面的父评论
        @JvmField var SUB_COMMENT = 2//回复页面的子评论

        /**
         * Inflates with a null root, so the layout root's own layout_ attributes are not turned
         * into layout params and the view stays unattached. The theme chooses between the light
         * and dark layouts.
         */
        @JvmStatic fun make(pageLifeCycle: PageLifecycle
                            , postAuthorName: String = ""
                            , theme: PostCommentListViewWrapper.CommentTheme = PostCommentListViewWrapper.CommentTheme.LIGHT
                            , isVideo: Boolean = false): CommentItemViewHolder {
            val view: View

            if (theme == PostCommentListViewWrapper.CommentTheme.LIGHT) {
                view = LayoutInflater.from(EvviDexApplication.getAppContext()).inflate(R.layout.widget_comment_item_view_light, null)
            } else {
                view = LayoutInflater.from(EvviDexApplication.getAppContext()).inflate(R.layout.widget_comment_item_view_dark, null)
            }
            return CommentItemViewHolder(view, postAuthorName, pageLifeCycle, theme, isVideo)
        }

        /**
         * Passes parent only to create correct layout params; attachToRoot is false, so the
         * caller, typically a RecyclerView adapter, adds the view itself.
         */
        @JvmStatic fun makeWithParent(pageLifeCycle: PageLifecycle
                                      , parent: ViewGroup
                                      , postAuthorName: String = ""
                                      , theme: PostCommentListViewWrapper.CommentTheme = PostCommentListViewWrapper.CommentTheme.LIGHT
                                      , isVideo: Boolean = false): CommentItemViewHolder {
            val view: View

            if (theme == PostCommentListViewWrapper.CommentTheme.LIGHT) {
                view = LayoutInflater.from(EvviDexApplication.getAppContext()).inflate(R.layout.widget_comment_item_view_light, parent, false)
            } else {
                view = LayoutInflater.from(EvviDexApplication.getAppContext()).inflate(R.layout.widget_comment_item_view_dark, parent, false)
            }
            return CommentItemViewHolder(view, postAuthorName, pageLifeCycle, theme, isVideo)
        }
    }

    /**
     * Clicking the name forwards the user to userClickAction; a null user makes the click a no-op.
     */
    inner class UserNameSpan(private val user: UserModel?, private val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            user ?: return
            userClickAction?.action(user, this@CommentItemViewHolder)
        }

        /**
         * Replaces ClickableSpan's default link styling with the given color and no underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = false
        }
    }
}

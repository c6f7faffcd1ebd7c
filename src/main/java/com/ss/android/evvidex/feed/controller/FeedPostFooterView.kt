/*
 * Renders the footer of one feed post: who liked it, the post's text with tappable tag links, a
 * quick-comment entry bar with fast faces, and a short hot-comment list. Call setPageLifecycle
 * before binding, because image loading, the face grid and the comment list read the stored
 * lifecycle and page name when they are bound. setInitUpdateView binds the sections one after
 * another, and each installs listeners that capture the current PostCard. User actions are not
 * handled here; they are passed to the public Action fields, and a null field drops the event.
 * contentStatus is the only state kept between taps.
 */
package com.ss.android.evvidex.feed.controller

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.EmotionFaceRepository
import com.ctetin.expandabletextviewlibrary.ExpandableTextView
import com.ctetin.expandabletextviewlibrary.app.LinkType
import com.ctetin.expandabletextviewlibrary.app.StatusType
import com.ss.android.evvidex.R
import com.ss.android.evvidex.comment.rich.face.FaceInfo
import com.ss.android.evvidex.comment.rich.face.TCFaceGridView
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.applog.FeedLogHelper
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.detail.model.CommentModel
import com.ss.android.ui.tools.RecycleBin
import platform.android.extension.bind
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2

/**
 * Vertical LinearLayout that inflates its own children. The host decides what taps do by assigning
 * the nullable Action fields below.
 */
class FeedPostFooterView : LinearLayout {

    /**
     * Receives the TagEntity whose link was tapped in the content text.
     */
    var tagClickAction: Action1<TagEntity>? = null

    /**
     * Called with the post and the label "comment_choice" from three places: a tap on the comment
     * list, on a comment line, or on the total-comment control.
     */
    var commentBtnClickAction: Action2<PostCard, String>? = null

    /**
     * Called with the post and the tapped face's value, or with an empty string when the entry bar
     * itself is tapped.
     */
    var commentInputClickAction: Action2<PostCard, String>? = null

    /**
     * Passes on the comment liked in the hot-comment list, together with the post that owns it.
     */
    var commentLikeClickAction: Action2<PostCard, CommentModel>? = null
    /**
     * Stays null until setPageLifecycle runs, and while it is null bindLikeUsers skips filling the
     * face grid.
     */
    private var pageLifecycle: PageLifecycle? = null

    /**
     * Used by logging and follow-list navigation; stays empty until setPageLifecycle.
     */
    private var pageName: String = ""
    private var referer: String = ""

    /**
     * Copy of the expandable text's state, so a tap on the surrounding layout knows whether to log
     * an expansion. Each content bind resets it to collapsed.
     */
    private var contentStatus: StatusType = StatusType.STATUS_CONTRACT

    private val llUserLikeLayout: LinearLayout by bind(R.id.ll_user_like_layout)
    private val ivLikeUserAvatar: ImageView by bind(R.id.iv_like_user_avatar)
    private val ivLikeUserName: TextView by bind(R.id.tv_like_user_name)
    private val ivLikeUserCount: TextView by bind(R.id.tv_like_count)

    private val rlBlogContent: RelativeLayout by bind(R.id.rl_blog_content)
    private val mPostContent: ExpandableTextView by bind(R.id.etv_blog_content)
    private val mPostContentUserName: TextView by bind(R.id.blog_content_user_name)

    private val tvCommentCount: TextView by bind(R.id.tv_comment_count)
    private val llCommentListLayout: PostHotCommentView by bind(R.id.feed_list_comment_ll_container)

    private val ivPortraitView: ImageView by bind(R.id.let_me_say_layout_civ_portrait)
    private val tvBottomCommentRootView: View by bind(R.id.let_me_say_layout_ll_root)
    private val mFaceGridView: TCFaceGridView by bind(R.id.let_me_say_fl_face_group)
    private val mCommentEntryText: TextView by bind(R.id.let_me_say_layout_tv_text)

    /**
     * Written in front of the title or excerpt, after the author prefix.
     */
    private val indent: String = "  "

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        System.currentTimeMillis()
        // Inflating with this view as root attaches the layout's children here, which lets the
        // bind delegates find their views.
        LayoutInflater.from(context).inflate(R.layout.feed_list_post_item_footer, this)
        setOrientation(LinearLayout.VERTICAL)

        val padding_text_margin10 = context.resources.getDimensionPixelSize(R.dimen.text_margin_10)
        val padding_text_margin16 = context.resources.getDimensionPixelSize(R.dimen.text_margin_16)
        // Gives 16 on the left and bottom and 10 on the top and right.
        setPadding(padding_text_margin16, padding_text_margin10, padding_text_margin10, padding_text_margin16)

        // Setting any listener makes the footer clickable, so taps on empty areas are consumed
        // here and do not reach a parent's click handler.
        setOnClickListener { }

    }

    /**
     * Stores context that later binds use, so it has to run before setInitUpdateView for the
     * values to take effect.
     */
    fun setPageLifecycle(pageLifecycle: PageLifecycle, pageName: String, referer: String) {
        this.pageLifecycle = pageLifecycle
        this.pageName = pageName
        this.referer = referer
    }

    /**
     * Binds likes plus the entry bar, then content, then comments; the recycle bin is only
     * forwarded to the comment list.
     */
    fun setInitUpdateView(postCard: PostCard, recycleBin: RecycleBin<View>?) {
        bindLikeUsers(postCard)
        bindBlogContent(postCard)
        bindCommentList(postCard, recycleBin)
    }

    /**
     * Besides the like row, this also fills the comment entry bar's portrait, fast faces, hint and
     * visibility.
     */
    fun bindLikeUsers(postCard: PostCard) {
        if (postCard.favorites <= 0) {
            llUserLikeLayout.visibility = View.GONE
        } else {
            llUserLikeLayout.visibility = View.VISIBLE
            ivLikeUserCount.visibility = View.VISIBLE

            // A null or empty users list takes the count-only branch. Any other list shows
            // its first user and counts the remaining favourites.
            if (postCard.users == null || postCard.users.isEmpty()) {
                ivLikeUserAvatar.visibility = View.GONE
                ivLikeUserName.visibility = View.GONE

                // Example: favorites 12 gives "共12人喜欢". The span starts at 1 and ends at 1 + 2, so
                // only "12" becomes bold black.
                val activeCount = postCard.favorites.toString()
                val highText = "共" + activeCount + "人喜欢"
                val style = SpannableStringBuilder(highText)
                style.setSpan(ForegroundColorSpan(Color.BLACK), 1, 1 + activeCount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                style.setSpan(StyleSpan(Typeface.BOLD), 1, 1 + activeCount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                ivLikeUserCount.text = style
            } else {
                ivLikeUserAvatar.visibility = View.VISIBLE
                ivLikeUserName.visibility = View.VISIBLE

                ImageLoaderUtils.displayImage(pageLifecycle, postCard.users.get(0).icon, ivLikeUserAvatar)
                ivLikeUserName.text = postCard.users.get(0).name

                ivLikeUserAvatar.setOnClickListener {
                    // The avatar, the name and the count all open the same follow list for this
                    // post.
                    IntentUtils.startFollowListActivityForNewTask(context, postCard.post_id, 3, pageName)
                }

                ivLikeUserName.setOnClickListener {
                    IntentUtils.startFollowListActivityForNewTask(context, postCard.post_id, 3, pageName)
                }

                // The first user is shown by name, so the count excludes them. For favorites 5 the
                // text is "和其他4人喜欢" with span 3 to 4; for favorites 1 it is just "喜欢".
                if (postCard.favorites - 1 > 0) {
                    val activeCount: String = (postCard.favorites - 1).toString()
                    val highText = "和其他" + activeCount + "人喜欢"
                    val style = SpannableStringBuilder(highText)
                    style.setSpan(ForegroundColorSpan(Color.BLACK), 3, 3 + activeCount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    style.setSpan(StyleSpan(Typeface.BOLD), 3, 3 + activeCount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ivLikeUserCount.text = style
                } else {
                    ivLikeUserCount.text = "喜欢"
                }
            }
            ivLikeUserCount.setOnClickListener {
                IntentUtils.startFollowListActivityForNewTask(context, postCard.post_id, 3, pageName)
            }
        }

        //customizeLetMeSayLayout
        if (AccountManager.isLogin() && AccountManager.getIcon().isNotEmpty()) {
            ImageLoaderUtils.displayImage(pageLifecycle, AccountManager.getIcon(), ivPortraitView)
        }
        pageLifecycle?.let {
            // The column count equals the number of fast faces, so they all fit on a single row.
            mFaceGridView.setFaces(EmotionFaceRepository.threeFastFaces, it, EmotionFaceRepository.threeFastFaces.size, false)
            mFaceGridView.faceClickAction = Action1<FaceInfo> { face ->
                ButtonClickLogHelper.clickFace("feed")
                // The face value is passed on so the comment input can open with it prefilled.
                commentInputClickAction?.action(postCard, face.value)
            }
        }

        mCommentEntryText.text = AppUtils.getRandomTip()

        tvBottomCommentRootView.setOnClickListener {
            commentInputClickAction?.action(postCard, "")
        }

        // Visibility comes from the post on every bind, so it replaces any earlier
        // setBottomCommentVisible call.
        tvBottomCommentRootView.setVisible(postCard.showUserComment)
    }

    /**
     * Lets the host show or hide the entry bar after binding without rebinding the post.
     */
    fun setBottomCommentVisible(visible: Boolean) {
        tvBottomCommentRootView.setVisible(visible)
    }

    /**
     * Builds one markup string. Example: site "News", title "A", excerpt "B", a text post, and tag
     * "x" with id 7 give "News " + "  A • B" + "[#x](7)".
     */
    private fun bindBlogContent(post: PostCard) {

        val builder = StringBuilder()
        val title = post.title
        val excerpt = post.excerpt

        // When both title and excerpt are empty, the builder can only receive tags, and gets no
        // indent.
        if (title.isNotEmpty() || excerpt.isNotEmpty()) {
            rlBlogContent.visibility = View.VISIBLE

            contentStatus = StatusType.STATUS_CONTRACT
            builder.append(indent)
            if (post.title.isNotEmpty()) {
                builder.append(post.title)
                if (post.excerpt.isNotEmpty()) {
                    // The separator depends on the excerpt. Non-text posts still append content,
                    // not the excerpt.
                    builder.append(" • ")
                }
            }
            builder.append(if (post.isPostText) post.excerpt else post.content)
        }

        // Tags are appended as [#name](id) links, resolved by tag id on click
        if (post.tags != null && !post.tags.isEmpty()) {

            for (tag in post.tags) {
                val tag_name = tag.tag_name
                builder.append("[#${tag_name}](${tag.tag_id})")
            }
        }

        // When site is null the prefix is a single space.
        val siteName = post.site?.name ?: ""
        val author = siteName + " "
        // The builder is empty only when there is no title, excerpt or tag. In that case the
        // section hides and the author is not shown alone.
        if (builder.length == 0) {
            mPostContent.setContent("")
            mPostContentUserName.text =""
            rlBlogContent.visibility = View.GONE
        } else {
            mPostContentUserName.text = author
            // The author is prepended after the emptiness check, so an author by itself never
            // makes the section visible.
            builder.insert(0, author)
            mPostContent.setContent(builder.toString())
            rlBlogContent.visibility = View.VISIBLE

            mPostContent.setLinkClickListener { type, charSequence, tagId ->
                if (LinkType.SELF === type) {
                    // Only SELF links are handled. The first tag whose id matches is logged and
                    // forwarded, and an id with no match does nothing.
                    post.tags.firstOrNull {
                        tagId == it.tag_id
                    }?.let {
                        FeedLogHelper.feedContentBtnClickAction(post.post_id, pageName, referer , "description_tags")
                        tagClickAction?.action( it)
                    }
                }
            }

            // Keeps contentStatus in step with taps on the expand toggle, and logs only when the
            // text expands.
            mPostContent.setExpandOrContractClickListener {
                if (it === StatusType.STATUS_CONTRACT) {
                    contentStatus = StatusType.STATUS_CONTRACT
                } else {
                    contentStatus = StatusType.STATUS_EXPAND

                    FeedLogHelper.feedContentBtnClickAction(post.post_id, pageName, referer , "description_expansion")
                }
            }

            // A tap anywhere on the content area asks the text to expand, and it logs an expansion
            // only if the stored state was collapsed.
            rlBlogContent.setOnClickListener {
                mPostContent.setCurrStatus(StatusType.STATUS_EXPAND)
                if (contentStatus === StatusType.STATUS_CONTRACT) {
                    contentStatus = StatusType.STATUS_EXPAND
                    FeedLogHelper.feedContentBtnClickAction(post.post_id, pageName, referer , "description_expansion")
                } else {
                    contentStatus = StatusType.STATUS_CONTRACT
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindCommentList(postCard: PostCard, bin: RecycleBin<View>?) {
        llCommentListLayout.commentTheme = 0
        llCommentListLayout.pageName = pageName
        llCommentListLayout.mRecycleBin = bin
        llCommentListLayout.post = postCard
        llCommentListLayout.pageLifecycle = pageLifecycle
        llCommentListLayout.setOnClickListener {
            commentBtnClickAction?.action(postCard, "comment_choice")
        }
        // Wraps the callback so the host also receives the post the liked comment belongs to.
        llCommentListLayout.commentLikeClickAction = Action1<CommentModel> {
            model ->  commentLikeClickAction?.action(postCard, model)
        }
        // A tap on a single comment line sends the same label as a tap on the list, so the host
        // cannot tell them apart.
        llCommentListLayout.commentLineClickAction = Action1<CommentModel> {
            commentBtnClickAction?.action(postCard, "comment_choice")
        }
        llCommentListLayout.totalCommentClickAction = Action0 {
            commentBtnClickAction?.action(postCard, "comment_choice")
        }
    }
}

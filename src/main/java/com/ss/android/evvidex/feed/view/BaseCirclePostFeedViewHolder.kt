/*
 * Binds one feed card's post into a RecyclerView row. The row has a site header, a "circle source"
 * bar, a description with clickable tag spans and a cut-off suffix, an image container that
 * subclasses fill, and a footer with a button row. updateWithItem drives each bind in a fixed
 * order: it styles the row for "page_find", wires the source bar and the header, builds the
 * description, recycles and refills the container, and finally wires the footer and buttons.
 * Owners set the nullable click-action fields. The like and collect handlers first check login,
 * then change the PostCard's counts in place before forwarding. init() must assign the lateinit
 * views before any update method reads them.
 */
package com.ss.android.evvidex.feed.view

import android.content.res.Resources
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.ClickableSpanTouchListener
import com.bytedance.bdtracker.DescriptionUpdater
import com.bytedance.bdtracker.FeedViewBinder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.applog.FeedLogHelper
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.util.DataTools
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.comment.rich.CommentRichText.CenteredImageSpan
import com.ss.android.evvidex.common.view.recycleview.OnViewRecycledListener
import com.ss.android.evvidex.detail.model.CommentModel
import com.ss.android.evvidex.feed.controller.CircleFeedPostButtonsView
import com.ss.android.evvidex.feed.controller.CircleFeedPostFooterView
import com.ss.android.evvidex.feed.view.feedheaderview.FeedHeaderViewForSite
import com.ss.android.ui.tools.RecycleBin

import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2
import platform.util.tuple.Tuple2

@LayoutResource(R.layout.circle_post_feed_list_item)
abstract class BaseCirclePostFeedViewHolder(
    itemView: View,
    val pageLifecycle: PageLifecycle,
    val pageRefer: PageRefer,
    val recycleBin: RecycleBin<View>?
) : BaseFeedViewHolder(itemView),
    DescriptionUpdater, OnViewRecycledListener {
    /**
     * Resources come from the application instance rather than the item's context; they are used
     * for dimensions and the star drawable.
     */
    protected val resources: Resources = EvviDexApplication.instance().resources
    /**
     * Suffix appended when the description is cut; updateDescriptionText gives its last two
     * characters the link color.
     */
    private val moreTip: String = "...全文"
    /**
     * Only its length is used: setClickable adds it to a tag's name length to find where the tag's
     * span ends.
     */
    private val showTextPrefix: String = "#"
    /**
     * Corner radius in pixels, passed to RoundedCorners for every image loaded by showImage.
     */
    protected val roundCorners: Int = resources.getDimensionPixelSize(R.dimen.topic_item_round_corner)
    /**
     * These nullable callbacks are set by the owner and receive the bound PostCard; a null action
     * means the click causes only the local updates done here.
     */
    var followForPostClickAction: Action2<PostCard, CheckBox>? = null
    var userClickAction: Action2<PostCard, String>? = null
    var circleAreaClickAction: Action2<PostCard, TagModel>? = null
    var medalClickAction: Action1<String>? = null
    var likeClickAction: Action1<PostCard>? = null
    var commentBtnClickAction: Action2<PostCard, String>? = null
    var shareClickAction: Action2<PostCard, String>? = null

    /**
     * Fired through noDoubleClick when the description TextView is tapped, after the "description"
     * click is logged.
     */
    var postItemClickAction: Action1<PostCard>? = null

    /**
     * Assigned in init() and reassigned on every bind by updateDescriptionText.
     */
    protected lateinit var mPostContentTv: TextView
    private lateinit var mWorkStarIcon: ImageView
    private lateinit var mCircleSourceLayout: LinearLayout

    private lateinit var mFeedHeaderView: FeedHeaderViewForSite
    protected lateinit var mContainerView: LinearLayout
    var collectClickAction: Action1<PostCard>? = null
    var moreClickAction: Action1<PostCard>? = null
    var commentInputClickAction: Action2<PostCard, String>? = null

    var commentLikeClickAction: Action2<PostCard, CommentModel>? = null


    /**
     * Nullable because each is looked up by id; every use goes through a safe call.
     */
    private var mItemPostFooterView: CircleFeedPostFooterView? = null
    private var mItemPostButtonsView: CircleFeedPostButtonsView? = null


    /**
     * Image width budget: the screen width minus four page margins on "page_find" and minus two
     * elsewhere. Example: with a 1080 px screen and a 30 px margin, this gives 960 on "page_find"
     * and 1020 on other pages.
     */
    protected val maxImageShowWidth: Int = if (pageRefer.pageName == "page_find") {
        ScreenUtil.getScreen_width() - resources.getDimensionPixelSize(R.dimen.margin_page) * 4
    } else {
        ScreenUtil.getScreen_width() - resources.getDimensionPixelSize(R.dimen.margin_page) * 2
    }

    /**
     * True once the description has been measured and cut for the current bind;
     * updateDescriptionText(true) clears it.
     */
    var textSet = false
    /**
     * Maps a character offset in the description to the tag starting there; setClickable reads it
     * and getPostContentString clears it.
     */
    private val positionArray: SparseArray<TagEntity> = SparseArray()
    var tagClickAction: Action1<TagEntity>? = null

    /**
     * Called by updateWithItem after the container has been emptied and made visible;
     * implementations add their image views to mContainerView.
     */
    abstract fun updateImageContainer(postCard: PostCard)

    /**
     * Landscape or square images take the full width, with height = width / ratio. Portrait images
     * take 2/3 of the width, and the ratio is floored at 1/1.2, so height is at most 1.2 × width.
     * Example with maxImageShowWidth 960: an 800x600 image gives 960x720, and a 600x1200 image
     * gives 640x768. A zero height makes the ratio infinite or NaN, which yields a height of 0.
     */
    protected fun getShowWidthHeight(width: Int, height: Int): Tuple2<Int, Int> {
        var showWidth: Int
        var showHeight: Int
        var ratio: Double = width / height.toDouble()
        if (width >= height) {
            showWidth = maxImageShowWidth
            showHeight = (showWidth / ratio).toInt()
        } else {
            showWidth = (maxImageShowWidth * 2.0 / 3).toInt()
            showHeight = (showWidth / ratio.coerceAtLeast(1.0 / 1.2)).toInt()
        }
        return Tuple2(showWidth, showHeight)
    }

    /**
     * Builds the large-image URL from the entity's user and image ids, then delegates to the URL
     * overload.
     */
    protected fun showImage(pageLifecycle: PageLifecycle, imageView: ImageView, imageEntity: ImageEntity) {
        val context = imageView.context ?: return
        val url = PostCard.getLargeImageUrl(context, imageEntity.getUser_id(), imageEntity.getImg_id())
        showImage(pageLifecycle, imageView, url);
    }

    /**
     * Every Glide step is safe-called, so a null request builder skips loading entirely.
     * CenterCrop runs before RoundedCorners so the corners are rounded on the cropped bitmap, and
     * the placeholder shows until the cross-fade.
     */
    protected fun showImage(pageLifecycle: PageLifecycle, imageView: ImageView, imageUrl: String) {
        var context = imageView.context
        context?.let { context ->
            ImageLoaderUtils.genGlideRequests(pageLifecycle, context)
                ?.load(imageUrl)
                ?.apply(
                    RequestOptions().transforms(
                        CenterCrop(), RoundedCorners(
                            roundCorners
                        )
                    )
                )
                ?.placeholder(R.drawable.shape_sezhi3_circle_post)
                ?.transition(
                    DrawableTransitionOptions.withCrossFade()
                )
                ?.into(imageView)
        }
    }

    /**
     * Looks up the child views; the lateinit fields must be set here before updateWithItem or any
     * update callback runs.
     */
    override fun init() {
        mCircleSourceLayout = itemView.findViewById(R.id.circle_source_bar)
        mFeedHeaderView = itemView.findViewById(R.id.feed_header_view_for_site)
        mContainerView = itemView.findViewById(R.id.container)
        mPostContentTv = itemView.findViewById(R.id.tv_post_content)

        mItemPostFooterView = itemView.findViewById(R.id.feed_item_footer_view)
        mItemPostButtonsView = itemView.findViewById(R.id.feed_item_post_buttons_view)
    }

    /**
     * Shifts the count by one, clamps it at zero, stores the flag and refreshes the button.
     * Example: unliking at 0 gives -1, which is clamped to 0.
     */
    private fun updatePostFavorites(isLike: Boolean) {
        val postCard = item?.postCard
        postCard?.let {
            if (isLike) {
                postCard.favorites += 1
            } else {
                postCard.favorites -= 1
            }
            if (postCard.favorites <= 0) {
                postCard.favorites = 0
            }
            postCard.is_favorite = isLike
            mItemPostButtonsView?.updateLike(postCard.is_favorite, postCard.favorites)
        }
    }

    /**
     * When logged out, this opens the login screen with the post id and a slide-up transition,
     * then returns without toggling or forwarding. Otherwise it flips the current like state
     * before calling the action.
     */
    private fun handleFavoriteClicked(
        postCard: PostCard, pageLifecycle: PageLifecycle,
        pageName: String, likeClickAction: Action1<PostCard>?
    ) {
        if (!AccountManager.instance().isLogin()) {//登录
            AppUtils.toBaseActivity(pageLifecycle)?.let {
                IntentUtils.startLoginStartActivity(it, pageName, pageName, postCard.post_id)
                it.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            }
            return
        }
        updatePostFavorites(!postCard.is_favorite)
        likeClickAction?.action(postCard)
    }

    /**
     * Uses the same login gate as likes. It flips isCollected, adds or removes one, clamps at
     * zero, and goes through updateCollect, which also writes the flag onto the bound item's post.
     */
    private fun handleCollectClicked(
        postCard: PostCard, pageLifecycle: PageLifecycle,
        pageName: String, collectClickAction: Action1<PostCard>?
    ) {
        if (!AccountManager.instance().isLogin()) {//登录
            AppUtils.toBaseActivity(pageLifecycle)?.let {
                IntentUtils.startLoginStartActivity(it, pageName, pageName, postCard.post_id)
                it.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            }
            return
        }
        postCard.isCollected = !postCard.isCollected
        if (postCard.isCollected) {
            postCard.collectNum++
        } else {
            postCard.collectNum--
        }
        if (postCard.collectNum < 0) {
            postCard.collectNum = 0
        }
        updateCollect(postCard.isCollected, postCard.collectNum)
        collectClickAction?.action(postCard)
    }

    /**
     * Passing true starts a fresh bind. Passing false returns at once after a completed pass, so a
     * repeated call does not cut the text twice.
     */
    override fun updateDescriptionText(isInUpdateViewHolder: Boolean) {
        if (isInUpdateViewHolder){
            this.textSet = false
        }
        if (textSet) {
            return
        }

        val postCard = item?.postCard
        postCard?.let {
            val contentSb = getPostContentString(postCard)
            // Tag spans are applied before the empty check and before any text is cut, so their
            // offsets refer to the full string.
            setClickable(postCard, contentSb)
            // Empty text hides the view and counts as done.
            if (contentSb.isEmpty()) {
                textSet = true
                mPostContentTv.visibility = View.GONE
                return
            }

            LogcatUtils.e("updateDescriptionText $isInUpdateViewHolder")
            //文本
            mPostContentTv.visibility =
                if ((postCard.isPostText.not() || postCard.title_image == null) && contentSb.isNotEmpty()) View.VISIBLE else View.GONE
            //星作品的star
            if (isStarWork(postCard)
                && (postCard.isPostText.not() || postCard.isPostText && postCard.title_image == null)
            ) {
                // The span covers offsets 0 to 6, which is exactly the "[star]" marker that
                // getPostContentString prepends under the same condition.
                val mWorkStarIcon = resources.getDrawable(R.drawable.feed_item_work_star_icon)
                mWorkStarIcon.setBounds(0, 0, mWorkStarIcon.intrinsicWidth, mWorkStarIcon.intrinsicHeight)
                contentSb.setSpan(CenteredImageSpan(mWorkStarIcon), 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            // The text must be set before the layout is read. If the TextView has no layout yet,
            // the method returns without setting textSet, so a later call with false can retry.
            // The touch listener is what lets the ClickableSpans receive taps.
            mPostContentTv.text = contentSb
            //使点击事件生效
            mPostContentTv.setOnTouchListener(ClickableSpanTouchListener.getInstance())
            //textview是否ellipsize了，没有则不作处理
            val layout = mPostContentTv.layout ?: return
            var maxLines = mPostContentTv.maxLines
            // Index of the last visible line: min(lineCount-1, maxLines-1). For example, 5
            // laid-out lines with maxLines 3 gives 2. No ellipsis there means the text fits, so no
            // cut is needed.
            var maybeLastLineNum = Math.min(layout.lineCount - 1, maxLines - 1)
            if (layout.getEllipsisCount(maybeLastLineNum) == 0) {
                textSet = true
                return
            }
            textSet = true

            // 获取初始行的开始位置和结束位置
            val lineCount = mPostContentTv.lineCount
            // firstStart is the offset where the last shown line begins, and lastEnd is where its
            // ellipsis starts. Example: line ends of 20 and 40 with lineCount 3 give firstStart
            // 40; an ellipsis start of 18 then gives lastEnd 58.
            val firstStart = if (lineCount >= 2) layout.getLineEnd(lineCount - 2) else layout.getLineEnd(0)
            val lastEnd = firstStart + layout.getEllipsisStart(lineCount - 1)
            // Detects a line break just before the ellipsis. Its length becomes getLineGap's
            // starting offset, so those characters are always dropped.
            var lineBreak = ""
            //插入情况
            if (lastEnd - firstStart < 2) {
                //仅只有一个替换字符在最后一行，前面一个行没到头
                lineBreak = "\r"
                if (lastEnd > firstStart) {
                    //尝试获取最后一个字符
                    if (contentSb.subSequence(lastEnd - 1, lastEnd).toString() == "\n") {
                        lineBreak = "\n"
                    } else if (contentSb.subSequence(
                            lastEnd - 1,
                            lastEnd
                        ).toString() == "\r"
                    ) {
                        lineBreak = "\r"
                    } else {
                        lineBreak = ""
                    }
                } else {
                    lineBreak = ""
                }
            } else {
                // lastEnd - firstStart is at least 2 here, so reading two characters back stays
                // inside the last line.
                if (contentSb.subSequence(lastEnd - 2, lastEnd).toString() == "\r\n") {
                    lineBreak = "\r\n"
                }
            }
            //获取最后一行需要保留的字符长度
            var lineEnd: Int =
                if (lineBreak.isNotEmpty()) getLineGap(contentSb, firstStart, lastEnd, lineBreak.length) else getLineGap(
                    contentSb,
                    firstStart,
                    lastEnd
                )

            // getLineGap usually returns a count of characters to drop from lastEnd, so lastEnd
            // minus it is the cut offset. Example: 58 - 3 cuts at 55. If the cut lands at or
            // before firstStart, everything from firstStart on is dropped, leaving the last line
            // holding only the suffix.
            if (lastEnd >= lineEnd && lastEnd - lineEnd <= contentSb.length) {
                lineEnd = lastEnd - lineEnd
                if (lineEnd > firstStart ) {
                    contentSb.delete(lineEnd, contentSb.length)
                } else{
                    contentSb.delete(firstStart, contentSb.length)
                }
            }
            // The color span covers only the last two characters of the appended suffix.
            contentSb.append(moreTip)
            val textPrimaryColor = itemView.context.resources.getColor(R.color.blue_view_all)
            contentSb.setSpan(
                ForegroundColorSpan(textPrimaryColor),
                contentSb.length - 2,
                contentSb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            mPostContentTv.text = contentSb
        }
    }

    /**
     * Tries dropping i characters, from startOffSet up to 4, and returns the first i for which the
     * last line plus moreTip measures narrower than the view. If i would reach firstStart, it
     * returns the offset lastEnd - i instead. Example: firstStart 40, lastEnd 42 and no fit at i=0
     * or 1 returns 40. The caller then computes 42-40=2, which is not past firstStart, so it cuts
     * at firstStart. If nothing fits, it returns 4.
     */
    private fun getLineGap(
        contentSb: SpannableStringBuilder,
        firstStart: Int,
        lastEnd: Int,
        startOffSet: Int = 0
    ): Int {
        for (i in startOffSet..4) {
            // 已退到首行末尾之前，不再测量
            if (lastEnd - i <= firstStart) {
                return lastEnd - i
            }
            if (mPostContentTv.paint.measureText(contentSb.subSequence(firstStart, lastEnd - i).toString() + moreTip) < mPostContentTv.measuredWidth) {
                return i
            }
        }
        return 4
    }

    /**
     * Each recorded tag gets a span from its offset over "#" plus its name plus one more
     * character, clamped to the text length. Example: a tag at 10 with a 4-letter name spans 10 to
     * 16 before clamping. A textShowLength of -1 disables the cut check, and offsets at or beyond
     * the length are skipped.
     */
    private fun setClickable(postCard: PostCard, contentSb: SpannableStringBuilder, textShowLength: Int = -1) {

        if (positionArray.size() > 0) {
            for (i in 0 until positionArray.size()) {
                val position = positionArray.keyAt(i)
                val tagEntity = positionArray.valueAt(i)
                tagEntity ?: continue
                val endSelection = position + tagEntity.tag_name.length + showTextPrefix.length
                /*
                 *   这里做了一个判断 :
                 *            textShowLength = -1 则表示要全部显示，即无需判断文字大小
                 *            1:需要加判断 textStart < contentSb.length --避免越界
                 *            2：截断文字 textStart > textShowLength 不设置点击事件
                 *
                 */
                if (1 <= textShowLength && position > textShowLength || position >= contentSb.length) {
                    continue
                }
                // A click logs "description_tags" with the page names, then forwards the tag; the
                // span draws without an underline.
                contentSb.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        FeedLogHelper.feedContentBtnClickAction(
                            postCard.post_id,
                            pageRefer.pageName,
                            pageRefer.pageRefer,
                            "description_tags"
                        )
                        tagClickAction?.action(tagEntity)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }
                }, position, (endSelection + 1).coerceAtMost(contentSb.length), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * Builds the optional "[star]" marker, then the title, then the body. The "·" separator
     * appears only when a body follows, and only non-text posts show a body, so a text post shows
     * just its title. Example: a non-text star post titled "A" with content "B" gives "[star]A·B".
     */
    private fun getPostContentString(postCard: PostCard): SpannableStringBuilder {
        positionArray.clear()
        val contentSb = SpannableStringBuilder()
        val postContent = if (postCard.isPostText) postCard.excerpt else postCard.content
        val postContentNeedShow = postCard.isPostText.not() && !TextUtils.isEmpty(postContent)
        if (isStarWork(postCard)
            && (postCard.isPostText.not() || postCard.isPostText && postCard.title_image == null)
        ) {
            contentSb.append("[star]")
        }
        if (!TextUtils.isEmpty(postCard.title)) {
            contentSb.append(postCard.title)
            if (postContentNeedShow) {
                contentSb.append("·")
            }
        }
        if (postContentNeedShow) {
            contentSb.append(postContent)
        }

        return contentSb
    }

    /**
     * Finds the topic whose tagId string equals toTopTag's tag_id. It is false when topics is
     * null, toTopTag is null or no topic matches.
     */
    private fun isStarWork(postCard: PostCard): Boolean {
        val tagModel = postCard.topics?.find { it.tagId.toString() == postCard.toTopTag?.tag_id }
        return tagModel?.isStarWork ?: false
    }

    /**
     * The bar is visible only on "page_find" and shows "来自" plus the first topic's name, or
     * nothing after it when there are no topics. The click listener is set on every page and
     * forwards only when a first topic exists.
     */
    private fun updateCircleSourceLayout(postCard: PostCard) {
        if (pageRefer.pageName != "page_find") {
            mCircleSourceLayout.visibility = View.GONE
        } else {
            mCircleSourceLayout.visibility = View.VISIBLE
            val mCircleSourceTextView: TextView =
                mCircleSourceLayout.findViewById(R.id.tv_circle_source_name)
            mCircleSourceTextView.text = "来自" + (getCircleSourceModel(postCard)?.tagName ?: "")
        }
        mCircleSourceLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                getCircleSourceModel(postCard)?.let { circleAreaClickAction?.action(postCard, it) }
            }
        })
    }

    private fun getCircleSourceModel(postCard: PostCard): TagModel? {
        return postCard.topics?.firstOrNull()
    }


    /**
     * Each bind replaces the header's actions so they capture the current postCard. The top label
     * flag is computed only when showCircleWorkTop() is true and is false otherwise. User clicks
     * forward an empty string, and follow clicks pass the header's follow checkbox.
     */
    private fun updateFeedHeaderView(feedHeaderView: FeedHeaderViewForSite, postCard: PostCard) {
        var site = postCard.site

        feedHeaderView.setInitUpdateView(
            pageLifecycle, site, if (showCircleWorkTop()) isCircleWorkTop(
                postCard
            ) else false,
            postCard.formatPrettyPublishAtTime
        )

        feedHeaderView.userClickAction = object : Action2<SiteEntity, String> {
            override fun action(user: SiteEntity, authorName: String) {
                userClickAction?.action(postCard, "")
            }
        }

        feedHeaderView.followClickAction = object : Action0 {
            override fun action() {
                followForPostClickAction?.action(postCard, feedHeaderView.cbBtnUserFollow)
            }
        }

        feedHeaderView.medalClickAction = object : Action0 {
            override fun action() {
                // The medal click is forwarded only when the post has a site, and it carries that
                // site's id.
                site?.let {
                    medalClickAction?.action(it.site_id)
                }
            }
        }
    }


    /**
     * The footer receives the holder's comment actions as they stand at bind time, so actions set
     * later reach it only on the next bind. The button wrappers, by contrast, read the fields when
     * clicked.
     */
    private fun updateFooterView(
        postCard: PostCard,
        refer: PageRefer,
        recycleBin: RecycleBin<View>?
    ) {
        mItemPostFooterView?.setPageLifecycle(pageLifecycle, refer.pageName)
        mItemPostFooterView?.setInitUpdateView(postCard, recycleBin)
        mItemPostFooterView?.commentBtnClickAction = commentBtnClickAction
        mItemPostFooterView?.commentInputClickAction = commentInputClickAction
        mItemPostFooterView?.commentLikeClickAction = commentLikeClickAction

        mItemPostButtonsView?.setPostUpdateView(postCard)

        // Likes and collects go through the login-gated handlers, which update counts before
        // forwarding.
        mItemPostButtonsView?.likeClickAction = object : Action0 {
            override fun action() {
                handleFavoriteClicked(postCard, pageLifecycle, refer.pageName, likeClickAction)
            }
        }

        // The comment icon logs "comment_icon", then forwards the fixed source "comment_send".
        mItemPostButtonsView?.commentBtnClickAction = object : Action0 {
            override fun action() {
                FeedLogHelper.feedContentBtnClickAction(
                    postCard.post_id,
                    refer.pageName,
                    refer.pageRefer,
                    "comment_icon"
                )
                commentBtnClickAction?.action(postCard, "comment_send")
            }
        }

        mItemPostButtonsView?.shareClickAction = object : Action0 {
            override fun action() {
                shareClickAction?.action(postCard, ("") as String?)
            }
        }
        mItemPostButtonsView?.collectClickAction = object : Action0 {
            override fun action() {
                handleCollectClicked(postCard, pageLifecycle, refer.pageName, collectClickAction)
            }
        }

        mItemPostButtonsView?.moreClickAction = object : Action0 {
            override fun action() {
                moreClickAction?.action(postCard)
            }
        }
    }

    private fun updateCircleWorkStar(isStar: Boolean) {
        mWorkStarIcon.visibility =
            if (isStar) View.VISIBLE else View.GONE
    }

    /**
     * Forwards to the header, which shows or hides its top label.
     */
    override fun updateCircleWorkTop(isCircleWorkTop: Boolean) {
        mFeedHeaderView.setCircleWorkTopLabelVisible(isCircleWorkTop)
    }

    /**
     * Keeps the bound model in step with the header's follow button.
     */
    override fun updateFollow(isFollowing: Boolean, isFollower: Boolean) {
        val item = item
        item?.postCard?.isFollowing = isFollowing
        mFeedHeaderView.updateFollowButton(isFollowing, isFollower)
    }

    /**
     * Only the flag is written to the model; the count goes only to the view.
     */
    override fun updateLike(isFavorite: Boolean, favoriteCount: Int) {
        val item = item
        item?.postCard?.is_favorite = isFavorite
        mItemPostButtonsView?.updateLike(isFavorite, favoriteCount)
    }

    override fun updateComment(comments: Int) {
        mItemPostButtonsView?.updateComment(comments)
    }

    override fun updateShare(shareCount: Int) {
        mItemPostButtonsView?.updateShare(shareCount)
    }

    /**
     * updateCollect also writes the flag to the model and passes the count only to the view.
     */
    override fun updateCollect(isCollected: Boolean, collectCount: Int) {
        val item = item
        item?.postCard?.isCollected = isCollected
        mItemPostButtonsView?.updateCollect(isCollected, collectCount)
    }

    /**
     * Hands the post to the footer, which shows its hot comments.
     */
    override fun updateHotComments(post: PostCard) {
        mItemPostFooterView?.setCommentListPost(post)
    }

    /**
     * Runs only when the container has children: they go to FeedViewBinder with the possibly-null
     * recycleBin and are then removed. Both binding and RecyclerView recycling call this.
     */
    protected fun recycleContainer() {
        if (mContainerView.childCount > 0) {
            FeedViewBinder.recycleViews(pageLifecycle, mContainerView, recycleBin)
            mContainerView.removeAllViews()
        }
    }

    override fun onViewRecycled() {
        recycleContainer()
    }

    /**
     * A feed card without a postCard leaves the row unchanged. On "page_find" the row gets 15dp
     * side margins, a 10dp bottom padding, a card background, elevation on Lollipop and later, and
     * a hidden divider.
     */
    override fun updateWithItem(feedCard: FeedCard) {
        var postCard = feedCard.postCard
        postCard?.let { postCard ->
            if (pageRefer.pageName == "page_find") {
                var params = itemView.layoutParams ?: RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
                // The cast requires the item's params to be RecyclerView.LayoutParams, as a
                // RecyclerView child's are.
                params = params as RecyclerView.LayoutParams
                params.leftMargin = DataTools.dip2px(itemView.context, 15f)
                params.rightMargin = DataTools.dip2px(itemView.context, 15f)
                itemView.layoutParams = params
                itemView.setPadding(0, 0, 0, DataTools.dip2px(itemView.context, 10f))
                itemView.setBackgroundResource(R.drawable.bg_dialog_circle_quit)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    itemView.translationZ = 5f
                val divider: View = itemView.findViewById(R.id.feed_item_divider)
                divider.visibility = View.GONE
            }
            updateCircleSourceLayout(postCard)
            updateFeedHeaderView(mFeedHeaderView, postCard)
            // noDoubleClick wraps the tap handler; each accepted tap logs "description" before
            // forwarding the post.
            noDoubleClick(mPostContentTv, object : rx.functions.Action1<Void> {
                override fun call(v: Void?) {
                    FeedLogHelper.feedContentBtnClickAction(
                        postCard.post_id,
                        pageRefer.pageName,
                        pageRefer.pageRefer,
                        "description"
                    )
                    postItemClickAction?.action(postCard)
                }
            })
            // The description is built before the container is refilled, and statTime is stamped
            // last with the bind time in milliseconds.
            updateDescriptionText(true)
            recycleContainer()
            mContainerView.visibility = View.VISIBLE
            updateImageContainer(postCard)
            updateFooterView(postCard, pageRefer, recycleBin)

            postCard.statTime = System.currentTimeMillis()
        }
    }

}

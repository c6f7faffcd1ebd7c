/*
 * Binds the video part of a feed card into a recommend-feed item and sends the item's taps to the
 * host through nullable action properties. The item shows the author avatar, name, time, follow
 * button, a bold title with a leading quotation-mark icon, like and comment counts and a
 * verification line. init must run before updateWithItem or any update* override, because those
 * read lateinit views that only init assigns. updateWithItem wires the avatar, follow button,
 * bottom area and the FeedPostButtonsView hooks to the action properties. The update* overrides
 * later patch both the views and the held item's videoCard after a like, follow, comment or
 * collect change.
 */
package com.ss.android.evvidex.feed.view

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.fragment.PageNameUtils
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.util.DateTimeUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.AvatarImageView
import com.ss.android.evvidex.comment.rich.CommentRichText.CenteredImageSpan
import com.ss.android.evvidex.feed.controller.FeedPostButtonsView
import com.ss.android.evvidex.feed.controller.RecommendFragment
import platform.android.extension.findDrawable
import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action3
import rx.functions.Action1 as RxAction1

open class RecommendBaseVideoViewHolder(val pageLifecycle: PageLifecycle,
                                        itemView: View, val pageName: String) : BaseFeedViewHolder(itemView) {

    /**
     * Unlike the other views, this one is looked up on its first use rather than in init.
     */
    private val mVerifyView: TextView by lazy { itemView.findViewById(R.id.tv_verify) as TextView }
    private lateinit var mSmallAvatar: AvatarImageView
    private lateinit var tvUserName: TextView
    private lateinit var tvTime: TextView
    private lateinit var ivDislike: ImageView
    lateinit var ctvUserFollow: CheckedTextView

    private lateinit var tvTitle: TextView
    private lateinit var mBottomLayout: View
    private lateinit var videoButtonsView: FeedPostButtonsView

    private lateinit var tvVideoLike: TextView
    private lateinit var tvVideoCommentCount: TextView

    /** 监听点击快拍区域的事件   */
    var bottomClickAction: Action1<VideoCard>? = null

    /** 监听点击头像点击事件   */
    var videoUserClickAction: Action1<VideoCard>? = null

    /** 监听关闭小视频点击事件   */
    var videoCloseClickAction: Action1<RecommendBaseVideoViewHolder>? = null

    /** 监听快拍用户关注事件   */
    var videoUserFollowClickAction: Action1<RecommendBaseVideoViewHolder>? = null

    /** 监听快拍点赞点击事件   */
    var videoLikeClickAction: Action1<RecommendBaseVideoViewHolder>? = null

    /** 监听快拍评论点击事件   */
    var videoCommentClickAction: Action1<VideoCard>? = null

    /** 监听视频分享点击事件   */
    var shareClickAction: Action3<RecommendBaseVideoViewHolder, String, String>? = null

    /** 监听视频收藏点击事件   */
    var collectVideoClickAction: Action1<RecommendBaseVideoViewHolder>? = null

    /** 监听视频更多点击事件   */
    var moreClickAction: Action3<RecommendBaseVideoViewHolder, String, String>? = null

    /**
     * Writes the flag and count back into the item's videoCard so a later rebind shows them. The
     * like text is shown only for a positive count, so a count of 0 hides it.
     */
    override fun updateLike(isFavorite: Boolean, favoriteCount: Int) {
        item?.videoCard?.liked = isFavorite
        item?.videoCard?.favorites = favoriteCount
        videoButtonsView.updateLikeIcon(isFavorite)
        updateLikeCount(favoriteCount)
        tvVideoLike.setVisible(favoriteCount > 0)
    }

    /**
     * The checked state mirrors isFollowing. Only an unfollow forces the button visible; a follow
     * leaves its visibility as it was, and updateWithItem hides it on its own.
     */
    override fun updateFollow(isFollowing: Boolean, isFollower: Boolean) {
        item?.videoCard?.author?.isFollowing = isFollowing
        ctvUserFollow.isChecked = isFollowing
        ctvUserFollow.text = Utils.getFollowText(isFollowing, isFollower)
        if (!isFollowing) {
            ctvUserFollow.setVisible(true)
        }
    }

    /**
     * The card keeps the comment count as a string, so the number is stored in text form.
     */
    override fun updateComment(comments: Int) {
        item?.videoCard?.comments = "$comments"
        videoButtonsView.onIndexChanged(comments)
        updateCommentCount(comments.toString())
    }

    /**
     * There is no share count in this layout, so nothing changes.
     */
    override fun updateShare(shareCount: Int) {
    }

    /**
     * Only the flag and the icon change; collectCount is not shown.
     */
    override fun updateCollect(isCollected: Boolean, collectCount: Int) {
        item?.videoCard?.isCollected = isCollected
        videoButtonsView.updateCollectIcon(isCollected)
    }

    override fun updateCircleWorkTop(isCircleWorkTop: Boolean) {

    }

    /**
     * Must run before any binding, since every lateinit view field is assigned only here.
     */
    override fun init() {
        mSmallAvatar = itemView.findViewById(R.id.avatar_small) as AvatarImageView
        tvUserName = itemView.findViewById(R.id.user_name) as TextView
        tvTime = itemView.findViewById(R.id.video_time) as TextView
        ivDislike = itemView.findViewById(R.id.btn_dislike) as ImageView
        ctvUserFollow = itemView.findViewById(R.id.btn_video_site_follow) as CheckedTextView

        tvTitle = itemView.findViewById(R.id.video_title) as TextView
        mBottomLayout = itemView.findViewById(R.id.video_item_bottom_layout)
        videoButtonsView = itemView.findViewById(R.id.feed_item_video_buttons_view) as FeedPostButtonsView

        tvVideoLike = itemView.findViewById(R.id.tv_video_like) as TextView
        tvVideoCommentCount = itemView.findViewById(R.id.tv_video_comment_count) as TextView
    }

    override fun updateHotComments(post: PostCard) {

    }

    override fun updateWithItem(feedCard: FeedCard) {
        feedCard.videoCard?.let {
            val videoCard = it

            // A card without an author shows the plain head and no badge.
            mSmallAvatar.updateItem(pageLifecycle, videoCard.author?.icon, videoCard.author?.verifications ?: 0, videoCard.author?.verificationList)

            // Each bind sets a new handler that closes over that bind's videoCard. A tap does
            // nothing when the card has no author.
            mSmallAvatar.noDoubleClick(RxAction1<Void> {
                videoUserClickAction?.takeIf { videoCard.author != null }?.action(videoCard)
            })

            tvUserName.text = videoCard.author?.name

            tvTime.text = videoCard.created
            tvTime.text = DateTimeUtils.formatPretty(DateTimeUtils.parse(videoCard.created))
            ivDislike.setVisible(false)

            // The follow tap is wired only when the holder belongs to the recommend page; on any
            // other page this bind sets no follow listener.
            if (pageName == PageNameUtils.getName(RecommendFragment::class.java)) {
                ctvUserFollow.noDoubleClick(RxAction1<Void> {
                    videoUserFollowClickAction?.action(this)
                })
            }

            // A followed author's button is hidden after its state is set; otherwise it is shown.
            if (videoCard.author?.isFollowing == true) {
                updateFollow(true, videoCard.isFollower)
                ctvUserFollow.setVisible(false)
            } else {
                updateFollow(false, videoCard.isFollower)
                ctvUserFollow.setVisible(true)
            }

            // The title is hidden first, so an empty title leaves no text from an earlier bind
            // visible.
            tvTitle.visibility = View.GONE
            if (videoCard.title.isNotEmpty()) {
                tvTitle.visibility = View.VISIBLE
                // The three spaces make room for the icon. The whole string, spaces included, is
                // made bold.
                val preStr = "   "
                var showStr: SpannableStringBuilder? = SpannableStringBuilder(preStr + videoCard.title)
                val sizeSpan = StyleSpan(Typeface.BOLD)
                showStr!!.setSpan(sizeSpan, 0, showStr!!.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                // leading quotation mark icon, scaled to the title's text size
                val drawable = itemView.findDrawable(R.drawable.ic_quotation_mark_black)
                // The icon keeps its aspect ratio at 80% of the text size. For example, a 40x30
                // drawable at a text size of 45 px gives a rate of 1.333, a height of 36 and a
                // width of 48.
                val rate = drawable.intrinsicWidth * 1.0f / drawable.intrinsicHeight
                val width = (tvTitle.textSize * rate * 0.8f).toInt()
                val height = (tvTitle.textSize * 0.8f).toInt()
                drawable.setBounds(0, 0, width, height)
                val span = CenteredImageSpan(drawable)
                // The image replaces only the first space, so the other two remain as a gap before
                // the title.
                showStr.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvTitle.text = showStr
            }


            videoButtonsView.setPageLifecycle(pageLifecycle)
            videoButtonsView.setPostUpdateView(videoCard.liked, videoCard.isCollected)

            // The card's liked flag is flipped before the host action runs, so the host sees the
            // new value on this card.
            videoButtonsView.likeClickAction = object : Action0 {
                override fun action() {
                    videoCard.liked = videoCard.liked.not()
                    videoLikeClickAction?.action(this@RecommendBaseVideoViewHolder)
                }
            }

            videoButtonsView.commentBtnClickAction = object : Action0 {
                override fun action() {
                    videoCommentClickAction?.action(videoCard)
                }
            }

            videoButtonsView.shareClickAction = object : Action0 {
                override fun action() {
                    // Share and more both pass an empty string and "share" to their host actions.
                    shareClickAction?.action(this@RecommendBaseVideoViewHolder, "", "share")
                }
            }

            videoButtonsView.collectClickAction = object : Action0 {
                override fun action() {
                    // As with likes, the collect flag is flipped before the host is told.
                    videoCard.isCollected = videoCard.isCollected.not()
                    collectVideoClickAction?.action(this@RecommendBaseVideoViewHolder)
                }
            }

            videoButtonsView.moreClickAction = object : Action0 {
                override fun action() {
                    moreClickAction?.action(this@RecommendBaseVideoViewHolder, "", "share")
                }
            }

            // A tap on the bottom area hands the card to the host.
            mBottomLayout.noDoubleClick(RxAction1<Void> {
                bottomClickAction?.action(videoCard)
            })

            // For example, favorites = 5 shows the like text with 5, while 0 hides it.
            updateLikeCount(videoCard.favorites)

            if (videoCard.favorites > 0) {
                tvVideoLike.visibility = View.VISIBLE
            } else {
                tvVideoLike.visibility = View.GONE
            }

            // comments is a string. If it is not a number, toInt throws and the catch resets the
            // count text to 0, hides it and clears its click listener.
            try {
                // For comments "12", the count text shows 12 and is made visible. For "abc", toInt
                // throws inside updateCommentCount, so the catch runs instead.
                updateCommentCount(videoCard.comments)
                if (videoCard.comments.toInt() > 0) {
                    tvVideoCommentCount.visibility = View.VISIBLE
                } else {
                    tvVideoCommentCount.visibility = View.GONE
                }

                tvVideoCommentCount.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        videoCommentClickAction?.action(videoCard)
                    }
                })
            } catch (e: Exception) {
                // Passing null makes updateCommentCount show 0.
                updateCommentCount(null)
                tvVideoCommentCount.visibility = View.GONE
                tvVideoCommentCount.setOnClickListener(null)
            }

            // The return leaves updateWithItem, which skips the hide below. The text comes from
            // the first entry of verificationList.
            videoCard.author?.run {
                if (showVerificationTitle()) {
                    mVerifyView.text = verificationList[0].verification_reason
                    mVerifyView.setVisible(true)
                    return
                }
            }

            // Reached when the card has no author or showVerificationTitle returns false.
            mVerifyView.setVisible(false)
        }
    }

    private fun updateLikeCount(count: Int) {
        // A zero or negative count is shown as 0.
        tvVideoLike.text = "共${if (count > 0) count.toString() else "0"}人喜欢"
    }

    private fun updateCommentCount(count: String?) {
        // A null count gives 0, while a non-numeric string throws NumberFormatException to the
        // caller.
        val countNum: Int = if (count != null) count!!.toInt() else 0
        tvVideoCommentCount.text = "共${if (countNum > 0) countNum.toString() else "0"}条评论"
    }
}

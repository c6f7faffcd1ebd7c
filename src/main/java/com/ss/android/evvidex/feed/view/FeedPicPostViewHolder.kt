package com.ss.android.evvidex.feed.view

import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.MarkLayoutController
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.detail.model.CommentModel
import com.ss.android.evvidex.feed.view.feedheaderview.FeedHeaderViewForSite
import com.ss.android.ui.tools.RecycleBin
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2

/**
 * A photo post of the home feeds: the site header, the title, the cover image with the photo
 * count, the footer (tags, like users, hot comments) and the buttons row.
 */
@LayoutResource(R.layout.feed_list_pic_post_item)
class FeedPicPostViewHolder(
        val pageLifecycle: PageLifecycle,
        itemView: View,
        val pageRefer: PageRefer,
        private val recycleBin: RecycleBin<View>?,
        private val markLayoutHolder: MarkLayoutController?
) : BasePostFeedViewHolder(itemView) {

    private lateinit var mFeedHeaderView: FeedHeaderViewForSite
    private lateinit var mTitleLayout: View
    private lateinit var mTitleText: TextView
    private lateinit var ivImage: ImageView
    private lateinit var tvImageCount: TextView
    private lateinit var mVerifyView: TextView

    override fun updateCircleWorkTop(isCircleWorkTop: Boolean) {
        mFeedHeaderView.setCircleWorkTopLabelVisible(isCircleWorkTop)
    }

    override fun updateFollow(isFollowing: Boolean, isFollower: Boolean) {
        item?.postCard?.isFollowing = isFollowing
        mFeedHeaderView.updateFollowButton(isFollowing, isFollower)
        item?.postCard?.let { mItemPostFooterView?.bindLikeUsers(it) }
    }

    override fun updateLike(isFavorite: Boolean, favoriteCount: Int) {
        item?.postCard?.is_favorite = isFavorite
        mItemPostButtonsView?.updateLikeIcon(isFavorite)
    }

    override fun updateComment(comments: Int) {
        mItemPostButtonsView?.onIndexChanged(comments)
    }

    override fun updateShare(shareCount: Int) {
        mItemPostButtonsView?.onCountChanged(shareCount)
    }

    override fun updateCollect(isCollected: Boolean, collectCount: Int) {
        item?.postCard?.isCollected = isCollected
        mItemPostButtonsView?.updateCollectIcon(isCollected)
    }

    override fun init() {
        val feedHeaderViewContainer = itemView.findViewById<FrameLayout>(R.id.fl_feed_header_container)
        mFeedHeaderView = FeedHeaderViewForSite(itemView.context).apply {
            attachToContainer(feedHeaderViewContainer)
        }
        mTitleLayout = itemView.findViewById(R.id.title_layout)
        mTitleText = itemView.findViewById(R.id.title)
        ivImage = itemView.findViewById(R.id.iv_image)
        tvImageCount = itemView.findViewById(R.id.tv_image_count)
        mVerifyView = itemView.findViewById(R.id.tv_site_verify)
        mItemPostFooterView = itemView.findViewById(R.id.feed_item_footer_view)
        mItemPostButtonsView = itemView.findViewById(R.id.feed_item_post_buttons_view)
    }

    fun updateFooterUserCommentView(show: Boolean) {
        mItemPostFooterView?.setBottomCommentVisible(show)
    }

    override fun updateHotComments(post: PostCard) {
        mItemPostFooterView?.bindCommentList(post, recycleBin)
    }

    override fun updateWithItem(feedCard: FeedCard) {
        val card = feedCard.postCard
        val pageName = pageRefer.pageName

        if (feedCard.is_marked) {
            markLayoutHolder?.show(itemView, historyMarkClickAction)
        } else {
            markLayoutHolder?.detach(itemView)
        }

        val site = card.site
        mFeedHeaderView.setInitUpdateView(pageLifecycle, site, isCircleWorkTop(card))
        mFeedHeaderView.userClickAction = Action2 { _, _ -> userClickAction?.action(card, "") }
        mFeedHeaderView.followClickAction = Action0 { followForPostClickAction?.action(card, mFeedHeaderView.cbBtnUserFollow) }
        mFeedHeaderView.medalClickAction = Action0 {
            site?.let { medalClickAction?.action(it.site_id) }
        }
        mFeedHeaderView.disLikeClickAction = Action0 { disLikeClickAction?.action(mFeedHeaderView.ivBtnDislike, card) }
        mFeedHeaderView.setDislikeViewVisible(disLikeClickAction != null)

        if (card.title.isNullOrEmpty()) {
            mTitleLayout.visibility = View.GONE
        } else {
            mTitleLayout.visibility = View.VISIBLE
            mTitleText.text = card.title
        }

        // The first photo is the cover; the count shows when the post has more than one.
        val images = card.images
        if (images != null && images.isNotEmpty()) {
            val image = images[0] as ImageEntity
            ivImage.visibility = View.VISIBLE
            ImageLoaderUtils.displayImage(pageLifecycle,
                    PostCard.getLargeImageUrl(ivImage.context, image.user_id, image.img_id), ivImage)
            ivImage.setOnClickListener { imageClickAction?.action(card, image.img_id) }
        } else {
            ivImage.visibility = View.GONE
        }
        val count = images?.size ?: 0
        tvImageCount.setVisible(count > 1)
        tvImageCount.text = count.toString()
        tvImageCount.setOnClickListener { imageCountClickAction?.action(card) }

        mItemPostFooterView?.setPageLifecycle(pageLifecycle, pageName, AppUtils.toPageRefer(pageLifecycle)?.pageRefer ?: "")
        mItemPostFooterView?.setInitUpdateView(card, recycleBin)
        mItemPostFooterView?.tagClickAction = tagClickAction
        mItemPostFooterView?.commentBtnClickAction = commentBtnClickAction
        mItemPostFooterView?.commentInputClickAction = commentInputClickAction
        mItemPostFooterView?.commentLikeClickAction = commentLikeClickAction

        mItemPostButtonsView?.setPageLifecycle(pageLifecycle)
        mItemPostButtonsView?.setPostUpdateView(card.is_favorite, card.isCollected)
        mItemPostButtonsView?.likeClickAction = Action0 {
            card.is_favorite = !card.is_favorite
            handleFavoriteClicked(card, pageLifecycle, pageName, likeClickAction)
        }
        mItemPostButtonsView?.commentBtnClickAction = Action0 {
            commentBtnClickAction?.action(card, "comment_send")
        }
        mItemPostButtonsView?.shareClickAction = Action0 { shareClickAction?.action(card, "") }
        mItemPostButtonsView?.collectClickAction = Action0 {
            card.isCollected = !card.isCollected
            handleCollectClicked(card, pageLifecycle, pageName, collectClickAction)
        }
        mItemPostButtonsView?.moreClickAction = Action0 { moreClickAction?.action(card) }

        card.statTime = System.currentTimeMillis()

        val verifySite = card.site
        val showVerify = verifySite != null && verifySite.showVerificationTitle()
        if (verifySite != null && showVerify) {
            mVerifyView.text = verifySite.verification_list[0].verification_reason
        }
        mVerifyView.setVisible(showVerify)
    }

    var imageCountClickAction: Action1<PostCard>? = null
    var imageClickAction: Action2<PostCard, String>? = null
    var disLikeClickAction: Action2<View, PostCard>? = null
    var tagClickAction: Action1<TagEntity>? = null
    var userClickAction: Action2<PostCard, String>? = null
    var commentBtnClickAction: Action2<PostCard, String>? = null
    var commentInputClickAction: Action2<PostCard, String>? = null
    var commentLikeClickAction: Action2<PostCard, CommentModel>? = null
    var moreClickAction: Action1<PostCard>? = null
    var likeClickAction: Action2<PostCard, Boolean>? = null
    var historyMarkClickAction: Action0? = null
    var shareClickAction: Action2<PostCard, String>? = null
    var followForPostClickAction: Action2<PostCard, CheckBox>? = null
    var medalClickAction: Action1<String>? = null
    var collectClickAction: Action1<PostCard>? = null

    companion object {

        @JvmStatic
        fun create(pageLifecycle: PageLifecycle, pageRefer: PageRefer,
                   recycleBin: RecycleBin<View>?,
                   markLayoutHolder: MarkLayoutController?,
                   view: View? = null): FeedPicPostViewHolder {
            return FeedPicPostViewHolder(pageLifecycle, view
                    ?: BaseViewHolder.makeView(FeedPicPostViewHolder::class.java), pageRefer, recycleBin, markLayoutHolder)
        }
    }
}

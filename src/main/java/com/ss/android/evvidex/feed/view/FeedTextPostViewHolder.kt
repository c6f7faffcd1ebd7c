/*
 * Binds one text post from the feed into a reused list row: a site header, an optional title with
 * a cover image, a verification line, a footer with tags and comments, and a row of like, comment,
 * share, collect and more buttons. The lateinit views are assigned in init, so init must run
 * before any update or bind method. updateWithItem does the full bind and routes each widget's
 * taps to the public nullable action fields, which the owner assigns. The smaller update methods
 * patch the current item's postCard and refresh a single widget without a full rebind.
 */
package com.ss.android.evvidex.feed.view

import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.bdtracker.MarkLayoutController
import com.bytedance.bdtracker.AppUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AppData
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.detail.model.CommentModel
import com.ss.android.evvidex.feed.controller.FeedPostButtonsView
import com.ss.android.evvidex.feed.controller.FeedPostFooterView
import com.ss.android.evvidex.feed.view.feedheaderview.FeedHeaderViewForSite
import com.ss.android.ui.tools.RecycleBin
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2

@LayoutResource(R.layout.feed_list_text_post_item)
class FeedTextPostViewHolder(
        val pageLifecycle: PageLifecycle,
        itemView: View,
        val pageName: String,
        private val recycleBin: RecycleBin<View>?,
        private val markLayoutHolder: MarkLayoutController?
) : BasePostFeedViewHolder(itemView) {

    /**
     * Shows the site's verification reason.
     */
    private val mVerifyView: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_site_verify) }

    /**
     * Assigned only in init; reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mFeedHeaderView: FeedHeaderViewForSite
    private lateinit var mTitleLayout: View
    private lateinit var mTitleText: TextView
    private lateinit var ivTitleTip: ImageView
    private lateinit var ivContentImage: ImageView
    private lateinit var vTitleCoverView: View

    override fun updateCircleWorkTop(isCircleWorkTop: Boolean) {
        mFeedHeaderView.setCircleWorkTopLabelVisible(isCircleWorkTop)
    }

    /**
     * The flag is written into the current card so that a later rebind shows the same follow
     * state. The footer's like users are then rebuilt from that card. When item is null, only the
     * header is refreshed.
     */
    override fun updateFollow(isFollowing: Boolean, isFollower: Boolean) {
        item?.postCard?.isFollowing = isFollowing
        mFeedHeaderView.updateFollowButton(isFollowing, isFollower)
        item?.postCard?.let { mItemPostFooterView?.bindLikeUsers(it) }
    }

    /**
     * Only the icon is refreshed, from isFavorite; the card's flag is kept in step so a rebind
     * matches.
     */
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

    /**
     * The header is created in code and attached to its container, while the footer and buttons
     * views are looked up by id like the other views.
     */
    override fun init() {
        val feedHeaderViewContainer = itemView.findViewById<FrameLayout>(R.id.fl_feed_header_container)
        mFeedHeaderView = FeedHeaderViewForSite(itemView.context).apply {
            attachToContainer(feedHeaderViewContainer)
        }

        ivContentImage = itemView.findViewById(R.id.text_image)

        vTitleCoverView = itemView.findViewById(R.id.titile_cover_view)
        mTitleLayout = itemView.findViewById(R.id.title_layout)
        ivTitleTip = itemView.findViewById(R.id.text_tip_ic)
        mTitleText = itemView.findViewById(R.id.title)
        mItemPostFooterView = itemView.findViewById(R.id.feed_item_footer_view)
        mItemPostButtonsView = itemView.findViewById(R.id.feed_item_post_buttons_view)


    }

    fun updateFooterUserCommentView(show: Boolean){
        mItemPostFooterView?.setBottomCommentVisible(show)
    }

    override fun updateHotComments(post: PostCard) {
        mItemPostFooterView?.bindCommentList(post, recycleBin)
    }

    /**
     * Everything below is set on each bind in both branches, because a reused holder would
     * otherwise keep views, colours and listeners from the previous post.
     */
    override fun updateWithItem(feedCard: FeedCard) {
        val card = feedCard.postCard

        // The mark layout is detached when the item is not marked, so a reused row drops a mark
        // left by an earlier item.
        if (feedCard.is_marked) {
            markLayoutHolder?.show(itemView, historyMarkClickAction)
        } else {
            markLayoutHolder?.detach(itemView)
        }

        val site = card.site

        mFeedHeaderView.setInitUpdateView(pageLifecycle, site, isCircleWorkTop(card))
        // The header's site and fromBtn arguments are dropped; the owner receives the card with an
        // empty string.
        mFeedHeaderView.userClickAction = Action2 { siteEntity, fromBtn ->
            userClickAction?.action(card, "")
        }
        // FollowClickAction reads followForPostClickAction at tap time, so a value assigned after
        // this bind still takes effect.
        mFeedHeaderView.followClickAction = FollowClickAction(mFeedHeaderView, this, site, card)
        // The medal tap fires only when the post has a site, and passes that site's site_id.
        mFeedHeaderView.medalClickAction = Action0 {
            site?.let { site ->
                medalClickAction?.action(site.site_id)
            }
        }

        val title = card.title

        // Both a null title and an empty title hide the whole title layout.
        if (title.isNullOrEmpty()) {
            mTitleLayout.visibility = View.GONE
        } else {
            mTitleLayout.visibility = View.VISIBLE
            mTitleText.text = card.title
        }

        // With a title image, the cover and tip icon are shown and the title uses sezhi_1; without
        // one, both are hidden and the title uses sezhi_7.
        if (card.title_image != null) {
            vTitleCoverView.visibility = View.VISIBLE
            ivTitleTip.visibility = View.VISIBLE
            mTitleText.setTextColor(EvviDexApplication.instance().resources.getColor(R.color.sezhi_1))

            // This overwrites the card's own title_image, so the show size read below comes from
            // the measured image.
            card.title_image = AppData.inst().getMeasureTitleImage(card.title_image)
            val url = card.title_image.getShowUrl(ivContentImage.context, card.siteId)

            // showWidth and showHeight are converted with toInt before being passed as the display
            // size.
            ImageLoaderUtils.displayImage(pageLifecycle, url, ivContentImage,
                    card.title_image.showWidth.toInt(), card.title_image.showHeight.toInt())
        } else {
            vTitleCoverView.visibility = View.GONE
            ivTitleTip.visibility = View.GONE
            mTitleText.setTextColor(EvviDexApplication.instance().resources.getColor(R.color.sezhi_7))
        }

        // pageRefer falls back to an empty string when toPageRefer returns null or has no
        // pageRefer.
        mItemPostFooterView?.setPageLifecycle(pageLifecycle, pageName, AppUtils.toPageRefer(pageLifecycle)?.pageRefer?: "")
        mItemPostFooterView?.setInitUpdateView(card, recycleBin)
        // These four are copied at bind time, so a holder field assigned after binding reaches the
        // footer only on the next bind.
        mItemPostFooterView?.tagClickAction = tagClickAction
        mItemPostFooterView?.commentBtnClickAction = commentBtnClickAction
        mItemPostFooterView?.commentInputClickAction =  commentInputClickAction
        mItemPostFooterView?.commentLikeClickAction =  commentLikeClickAction

        mItemPostButtonsView?.setPageLifecycle(pageLifecycle)
        mItemPostButtonsView?.setPostUpdateView(card.is_favorite, card.isCollected)
        // The flag is flipped before the handler runs, so it already holds the new state: a card
        // with is_favorite false reaches handleFavoriteClicked with true.
        mItemPostButtonsView?.likeClickAction = Action0 {
            card.is_favorite = !card.is_favorite
            handleFavoriteClicked(card, pageLifecycle, pageName , likeClickAction)
        }
        // The buttons row always tags this callback with "comment_send".
        mItemPostButtonsView?.commentBtnClickAction = Action0 {
            commentBtnClickAction?.action(card, "comment_send")
        }
        mItemPostButtonsView?.shareClickAction = Action0 { shareClickAction?.action(card, "") }
        mItemPostButtonsView?.collectClickAction = Action0 {
            // As with like, the card is toggled first and the handler receives the new collect
            // state.
            card.isCollected = !card.isCollected
            handleCollectClicked(card, pageLifecycle, pageName, collectClickAction)
        }
        mItemPostButtonsView?.moreClickAction = Action0 { moreClickAction?.action(card) }

        // Records the bind time in milliseconds on the card.
        card.statTime = System.currentTimeMillis()

        // The line is shown only when the post has a site whose showVerificationTitle is true,
        // using the reason of the first verification entry. In every other case it is hidden, so a
        // reused row never keeps an earlier site's reason.
        var showSiteVerifyTitle = false
        card.site?.let { site ->
            if (site.showVerificationTitle()) {
                showSiteVerifyTitle = true
                mVerifyView.text = site.verification_list[0].verification_reason
                mVerifyView.setVisible(true)
            }
        }
        if (!showSiteVerifyTitle) {
            mVerifyView.setVisible(false)
        }
    }

    /**
     * Owner-assigned callbacks; a tap routed to one that is null does nothing, because every call
     * goes through a safe call.
     */
    var tagClickAction: Action1<TagEntity>? = null
    var userClickAction: Action2<PostCard, String>? = null
    var commentBtnClickAction: Action2<PostCard, String>? = null
    var commentInputClickAction: Action2<PostCard, String>? = null
    var commentLikeClickAction: Action2<PostCard, CommentModel>? = null
    var moreClickAction: Action1<PostCard>? = null
    var likeClickAction: Action2<PostCard, Boolean>? = null
    /**
     * Handed to the mark layout on each bind of a marked item.
     */
    var historyMarkClickAction: Action0? = null
    var shareClickAction: Action2<PostCard, String>? = null
    var followForPostClickAction: Action2<PostCard, CheckBox>? = null
    var medalClickAction: Action1<String>? = null
    var collectClickAction: Action1<PostCard>? = null

    companion object {

        /**
         * When no view is given, one is made through BaseViewHolder.makeView for this class.
         */
        @JvmStatic
        fun create(pageLifecycle: PageLifecycle, pageName: String,
                 recycleBin: RecycleBin<View>?,
                 markLayoutHolder: MarkLayoutController?,
                 view: View? = null): FeedTextPostViewHolder {
            return FeedTextPostViewHolder(pageLifecycle, view
                    ?: BaseViewHolder.makeView(FeedTextPostViewHolder::class.java), pageName, recycleBin, markLayoutHolder)
        }
    }
}

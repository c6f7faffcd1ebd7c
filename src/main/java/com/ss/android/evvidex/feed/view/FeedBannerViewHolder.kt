/*
 * Binds a feed card's banner data into a list item: a header showing the banner's site user and
 * type text, an optional join bar, a close button when there is no user, and an image sized to the
 * screen width. The lateinit views are assigned in init() and must exist before updateWithItem()
 * or updateFollow() touches them. Header clicks go through small private action classes that
 * forward to this holder's public nullable callbacks, passing the holder itself, or the site id
 * for medals. Only follow state is forwarded; the like, collect, share, comment, top and
 * hot-comment updates do nothing here.
 */
package com.ss.android.evvidex.feed.view

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.model.bean.BannerCard
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.feed.view.feedheaderview.FeedHeaderView
import kotlin.jvm.JvmStatic
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2

@LayoutResource(R.layout.feed_list_banner_item)
class FeedBannerViewHolder(val pageLifecycle: PageLifecycle, val pageRefer: PageRefer, itemView: View) : BaseFeedViewHolder(itemView) {
    /**
     * The callbacks stay null until set by the owner; every click path checks for null first, so
     * an unset callback makes that click do nothing.
     */
    var userBannerClickAction: Action1<FeedBannerViewHolder>? = null

    var disLikeClickAction: Action1<FeedBannerViewHolder>? = null

    var followBannerClickAction: Action1<FeedBannerViewHolder>? = null

    /**
     * Receives the banner site's siteId as a string, not the holder.
     */
    var medalClickAction: Action1<String>? = null

    /**
     * Reading any of these before init() has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mFeedHeaderView: FeedHeaderView
    // 顶部banner图片
    private lateinit var ivBannerImage: ImageView

    private lateinit var ivBannerClose: ImageView
    //加入话题
    private lateinit var llJoin: LinearLayout
    private lateinit var tvJoin: TextView
    /**
     * The follow state is forwarded to the header view, which draws the follow button.
     */
    override fun updateFollow(isFollowing: Boolean, isFollower: Boolean) {
        mFeedHeaderView.updateFollowButton(isFollowing, isFollower)
    }

    override fun updateLike(isFavorite: Boolean, favoriteCount: Int) {}

    override fun updateCollect(isCollected: Boolean, collectCount: Int) {}

    override fun updateShare(shareCount: Int) {}

    override fun updateComment(comments: Int) {}

    override fun updateCircleWorkTop(isCircleWorkTop: Boolean) {}

    //初始化头部和各个子View
    override fun init() {
        // The header is built in code and placed inside the layout's frame container rather than
        // inflated from the item layout.
        mFeedHeaderView = FeedHeaderView(itemView.context)
        mFeedHeaderView.attachToContainer(itemView.findViewById<FrameLayout>(R.id.fl_feed_header_container))
        ivBannerImage = itemView.findViewById(R.id.banner_image)
        ivBannerClose = itemView.findViewById(R.id.btn_banner_close)

        /// 底部的加入话题
        llJoin = itemView.findViewById(R.id.ll_join)
        tvJoin = itemView.findViewById(R.id.tv_join)
    }

    override fun updateHotComments(post: PostCard) {}
    /**
     * 根据banner数据设置头部、加入话题栏和图片
     */
    override fun updateWithItem(feedCard: FeedCard) {
        // With a null bannerCard nothing is touched, so the views keep whatever they showed
        // before.
        feedCard.bannerCard?.let {
            val userModel = it.site
            val createTime = it!!.typeText
            // The card's typeText goes into the header slot named createTime.
            mFeedHeaderView.setInitUpdateView(userModel ,createTime)
            // Each bind creates new action objects that capture the current card and holder,
            // replacing the ones set on the header by the previous bind.
            mFeedHeaderView.userClickAction = UserClickAction(userModel, it, this)
            mFeedHeaderView.disLikeClickAction = DisLikeClickAction(userModel, it, this)
            mFeedHeaderView.followClickAction = FollowClickAction(userModel, it, this)
            mFeedHeaderView.medalClickAction = MedalClickAction(userModel, it, this)
            // With a site user, the close button is hidden and the join bar appears only for a
            // non-empty barText. Without one, the close button is shown and the join bar is
            // hidden.
            if(userModel!=null){
                if (!TextUtils.isEmpty(it.barText)) {
                    llJoin.visibility = View.VISIBLE
                    tvJoin.text = it.barText
                } else {
                    llJoin.visibility = View.GONE
                }
                ivBannerClose.visibility = View.GONE
            }else {
                // 没有用户信息时显示关闭按钮;
                ivBannerClose.visibility = View.VISIBLE
                llJoin.visibility = View.GONE
                // The listener is set only in this branch. A later bind with a user hides the
                // button but leaves this listener attached.
                ivBannerClose.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        if (disLikeClickAction != null) {
                            disLikeClickAction!!.action(this@FeedBannerViewHolder)
                        }
                    }
                })

            }
            // 设置banner图片
            updateBannerImageView(it)
        }
    }

    //设置顶部Banner的image
    private fun updateBannerImageView(bannerCard: BannerCard) {
        val screenWidth = UIUtils.getScreenWidth(EvviDexApplication.instance())
        // The fallback height is 28% of the screen width, e.g. 1080 px wide gives 302 px.
        var height = (screenWidth * 0.28).toInt()

        val src: String

        if (bannerCard.width > 0 && bannerCard.height > 0) {
            // The card's aspect ratio is kept when both sides are positive: a 750×300 card on a
            // 1080 px screen gives 300*1080/750 = 432. Multiplying before dividing avoids integer
            // truncation.
            height = bannerCard.height * screenWidth / bannerCard.width
        }
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height)
        ivBannerImage.layoutParams = layoutParams
        src = bannerCard.src
        // The screen width and computed height are passed to the loader as the target size.
        ImageLoaderUtils.displayImage(pageLifecycle,src, ivBannerImage, screenWidth, height)
    }

    /**
     * The clicked model and event source are ignored; userBannerClickAction receives only the
     * holder.
     */
    private class UserClickAction(private val model: UserModel?, private val card: BannerCard, private val holder: FeedBannerViewHolder) : Action2<UserModel, String> {

        override fun action(model: UserModel, eventFrom: String) {
            handleUserClick(model, eventFrom)
        }

        private fun handleUserClick(model: UserModel, eventFrom: String) {
            if (holder.userBannerClickAction != null) {
                holder.userBannerClickAction!!.action(holder)
            }
        }

    }

    private class DisLikeClickAction(private val model: UserModel?, private val card: BannerCard, private val holder: FeedBannerViewHolder) : Action0 {

        override fun action() {
            if (holder.disLikeClickAction != null) {
                holder.disLikeClickAction!!.action(holder)
            }
        }
    }

    /**
     * 关注点击回调
     */
    private class FollowClickAction(private val model: UserModel?, private val card: BannerCard, private val holder: FeedBannerViewHolder) : Action0 {

        override fun action() {
            if (holder.followBannerClickAction != null) {
                holder.followBannerClickAction!!.action(holder)
            }
        }
    }

    /**
     * If the banner has no site user, a medal click does nothing.
     */
    private class MedalClickAction(private val model: UserModel?, private val card: BannerCard, private val holder: FeedBannerViewHolder) :Action0{
        override fun action() {
            model?.let {
                holder.medalClickAction?.action(it.siteId.toString())
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(pageLifecycle: PageLifecycle, pageRefer: PageRefer): FeedBannerViewHolder {
            // BaseViewHolder.makeView builds the item view from this class.
            return FeedBannerViewHolder(pageLifecycle, pageRefer, BaseViewHolder.makeView(FeedBannerViewHolder::class.java))
        }
    }

}

/*
 * Binds one feed row that shows two post cards side by side, reading the first two entries of the
 * list it is given. For each card, updateItemView sizes its container, loads the first image and
 * sets the picture-count badge. updateTextViewCount then sets the like, comment and view counters,
 * and a music marker is shown or hidden. A bottom bar stays visible while any counter is visible.
 * init must run before updateWithItem, because it fills every lateinit view field; clicks on
 * either card go to postClickAction.
 */
package com.ss.android.evvidex.feed.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import platform.android.extension.visible
import platform.http.PageLifecycle
import platform.util.action.Action1

@LayoutResource(R.layout.widget_post_item_double_image)
class BlogDoubleImageViewHolder(
    val pageLifecycle: PageLifecycle,
    private var mPageName: String,
    itemView: View
) : BaseViewHolder<List<PostCard>>(itemView) {

    /**
     * Set to the application instance in init and read only to get the screen width.
     */
    var mContext: Context? = null
    /**
     * Fields ending in _1 belong to the first card of the pair and fields ending in _2 to the
     * second.
     */
    private lateinit var vContiner_1: View
    private lateinit var bgImageView_1: ImageView
    private lateinit var musicAlbumImageView_1: ImageView
    private lateinit var tvPicCount_1: TextView
    private lateinit var coverView_1: View
    private lateinit var bottomView_1: View
    private lateinit var tvLikeCount_1: TextView
    private lateinit var tvCommentCount_1: TextView
    private lateinit var tvViewCount_1: TextView
    private lateinit var vContiner_2: View
    private lateinit var bgImageView_2: ImageView
    private lateinit var musicAlbumImageView_2: ImageView
    private lateinit var tvPicCount_2: TextView
    private lateinit var coverView_2: View
    private lateinit var bottomView_2: View
    private lateinit var tvLikeCount_2: TextView
    private lateinit var tvCommentCount_2: TextView
    private lateinit var tvViewCount_2: TextView


    /**
     * While this is null, clicking a card does nothing.
     */
    var postClickAction: Action1<PostCard>? = null

    override fun init() {
        mContext = EvviDexApplication.instance()
        vContiner_1 = itemView.findViewById(R.id.continer_view_1)
        bgImageView_1 = itemView.findViewById(R.id.iv_bg_imagview_1)
        musicAlbumImageView_1 = itemView.findViewById(R.id.pic_music_1)
        coverView_1 = itemView.findViewById(R.id.layout_cover_view_1)
        tvPicCount_1 = itemView.findViewById(R.id.pic_count_1)
        bottomView_1 = itemView.findViewById(R.id.bottom_view_1)
        tvLikeCount_1 = itemView.findViewById(R.id.tv_like_count_1)
        tvCommentCount_1 = itemView.findViewById(R.id.tv_comment_count_1)
        tvViewCount_1 = itemView.findViewById(R.id.tv_views_count_1)

        vContiner_2 = itemView.findViewById(R.id.continer_view_2)
        bgImageView_2 = itemView.findViewById(R.id.iv_bg_imagview_2)
        musicAlbumImageView_2 = itemView.findViewById(R.id.pic_music_2)
        coverView_2 = itemView.findViewById(R.id.layout_cover_view_2)
        tvPicCount_2 = itemView.findViewById(R.id.pic_count_2)
        bottomView_2 = itemView.findViewById(R.id.bottom_view_2)
        tvLikeCount_2 = itemView.findViewById(R.id.tv_like_count_2)
        tvCommentCount_2 = itemView.findViewById(R.id.tv_comment_count_2)
        tvViewCount_2 = itemView.findViewById(R.id.tv_views_count_2)
    }


    /**
     * itemData must hold at least two cards: only indices 0 and 1 are read, so extra cards are
     * ignored and a shorter list throws.
     */
    override fun updateWithItem(itemData: List<PostCard>) {
        // Falls back to 0 without a context, so every positive showWidth then counts as wide.
        val displayWidth = mContext?.resources?.displayMetrics?.widthPixels ?: 0
        // 处理第一个数据
        val postCard_1 = itemData[0]
        updateItemView(postCard_1, vContiner_1, bgImageView_1, coverView_1, tvPicCount_1)
        updateTextViewCount(tvLikeCount_1, postCard_1.favorites)
        updateTextViewCount(tvCommentCount_1, postCard_1.comments)
        // The view counter is only touched on this page; elsewhere it keeps whatever visibility it
        // already had. For example, with a width of 1080 the limit is 360: a card with 3
        // favorites, 2 comments and showWidth 300 hides its view count, while showWidth 500 shows
        // it if views is above 0.
        if (mPageName == "tab_me_pic") {
            if (postCard_1.favorites > 0 && postCard_1.comments > 0) {
                //喜欢数 评论 显示 阅读 小图不显示
                if (postCard_1.showWidth > displayWidth / 3) {
                    updateTextViewCount(tvViewCount_1, postCard_1.views)
                } else {
                    tvViewCount_1.visible = false
                }
            } else {
                // If favorites or comments is 0, the view count is shown whenever views is
                // positive, whatever the width.
                updateTextViewCount(tvViewCount_1, postCard_1.views)
            }
        }
        updateMusicAlbumVisibility(musicAlbumImageView_1, postCard_1)
        // The bar is hidden only when all three counters are hidden.
        bottomView_1.visible =
            tvLikeCount_1.visible || tvCommentCount_1.visible || tvViewCount_1.visible

        // 第二个数据
        val postCard_2 = itemData[1]
        updateItemView(postCard_2, vContiner_2, bgImageView_2, coverView_2, tvPicCount_2)
        updateTextViewCount(tvLikeCount_2, postCard_2.favorites)
        updateTextViewCount(tvCommentCount_2, postCard_2.comments)
        if (mPageName == "tab_me_pic") {
            if (postCard_2.favorites > 0 && postCard_2.comments > 0) {
                //喜欢数 评论 显示 阅读 小图不显示
                if (postCard_2.showWidth > displayWidth / 3) {
                    updateTextViewCount(tvViewCount_2, postCard_2.views)
                } else {
                    tvViewCount_2.visible = false
                }
            } else {
                updateTextViewCount(tvViewCount_2, postCard_2.views)
            }
        }
        updateMusicAlbumVisibility(musicAlbumImageView_2, postCard_2)
        bottomView_2.visible = tvLikeCount_2.visible || tvCommentCount_2.visible || tvViewCount_2.visible
    }

    fun updateItemView(
        postCard: PostCard,
        containerView: View,
        bgImageView: ImageView,
        coverView: View,
        imageCount: TextView
    ) {
        // Fractional sizes are rounded up, e.g. 359.2 becomes 360, and the same values size both
        // the container and the image request.
        val displayWidth = Math.ceil(postCard.showWidth.toDouble()).toInt()
        val displayHeight = Math.ceil(postCard.showHeight.toDouble()).toInt()
        // New LinearLayout params carry only width and height, so margins or weight from the
        // layout file are dropped.
        containerView.layoutParams = LinearLayout.LayoutParams(displayWidth, displayHeight)
        val imageEntities = postCard.images
        if (imageEntities != null) {
            val imageEntitySize = imageEntities.size
            // With an empty image list the image and the count badge are left as they were.
            if (imageEntitySize > 0) {
                val imageEntity: ImageEntity = imageEntities[0]
                // Only the first image is loaded, built from that image's user and image ids.
                val largeImageUrl = PostCard.getLargeImageUrl(
                    containerView.context,
                    imageEntity.getUser_id(),
                    imageEntity.getImg_id()
                )
                ImageLoaderUtils.displayImage(
                    pageLifecycle,
                    largeImageUrl, bgImageView, displayWidth, displayHeight
                )
                // The badge shows the total number of images, and only when there is more than
                // one.
                if (imageEntitySize > 1) {
                    imageCount.visibility = View.VISIBLE
                    imageCount.text = imageEntitySize.toString()
                } else {
                    imageCount.visibility = View.GONE
                }
            }

        } else {
            // Without an image list the previous image is cleared so a reused row does not keep a
            // stale picture.
            ImageLoaderUtils.clearView(pageLifecycle, itemView.context, bgImageView)
            imageCount.visibility = View.GONE
        }

        // The click listener is set on every bind.
        containerView.setOnClickListener { postClickAction?.action(postCard) }
    }

    /**
     * Zero or negative counts hide the view and blank its text; positive counts are shown as plain
     * integers.
     */
    fun updateTextViewCount(view: TextView, count: Int) {
        if (count > 0) {
            view.visibility = View.VISIBLE
            view.text = count.toString()
        } else {
            view.visibility = View.GONE
            view.text = ""
        }
    }

    companion object {
        @JvmStatic
        fun make(pageLifecycle: PageLifecycle, pageName: String): BlogDoubleImageViewHolder {
            // The item view is created from this class before the holder is built around it.
            val itemView = BaseViewHolder.makeView(BlogDoubleImageViewHolder::class.java)
            return BlogDoubleImageViewHolder(pageLifecycle, pageName, itemView)
        }

        @JvmStatic
        fun updateMusicAlbumVisibility(imageView: ImageView, postCard: PostCard) {
            if (postCard.musicModel != null) {
                imageView.visibility = View.VISIBLE
            } else {
                imageView.visibility = View.GONE
            }
        }
    }
}

/*
 * Renders one post card as a feed item in either a text style or an image style. init binds the
 * child views once. Each updateWithItem call then takes the first card of the list and picks the
 * text or image path by the card's type. It fills the like, comment and view counters and shows
 * the bottom bar only while a counter is visible. Taps on the container are passed to
 * postClickAction.
 */
package com.ss.android.evvidex.feed.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils

import java.util.Random

import platform.android.extension.findViewByIdCompat
import platform.android.extension.visible
import platform.http.PageLifecycle
import platform.util.action.Action1

/**
 * 单图Item
 */

@LayoutResource(R.layout.widget_post_item_single_image)
class BlogSingleImageViewHolder(val pageLifecycle: PageLifecycle, pageName: String, itemView: View) : BaseViewHolder<List<PostCard>>(itemView) {
    /**
     * Compared against "tab_me_pic" in updateWithItem to decide whether the view counter is
     * refreshed.
     */
    var mPageName: String = pageName
    var mContext: Context? = null
    /**
     * Read at click time, so it can be set after binding; while it is null, taps do nothing.
     */
    var postClickAction:Action1<PostCard>? = null
    /**
     * Maps indexes 0 to 2 to background color resources, used when a text post has no title image.
     */
    private lateinit var colorList: SparseArray<Int>
    private lateinit var bgImageView_1: ImageView
    private lateinit var musicAlbumImageView: ImageView
    private lateinit var coverView_1: View
    private lateinit var vContiner_1: View
    private lateinit var titleLayout: View

    private lateinit var tvLikeCount_1: TextView
    private lateinit var tvCommentCount_1: TextView
    private lateinit var tvViewCount_1: TextView
    private lateinit var bottomView_1: View

    private lateinit var tvTitle: android.widget.TextView
    private lateinit var tvPicCount_1: TextView


    /**
     * The lateinit view fields are assigned only here, so updateWithItem needs this to have run
     * first; reading an unassigned field throws.
     */
    override fun init() {
        colorList = SparseArray<Int>()
        colorList.append(0, R.color.post_text_bg_1)
        colorList.append(1, R.color.post_text_bg_2)
        colorList.append(2, R.color.post_text_bg_3)
        mContext = EvviDexApplication.instance()

        vContiner_1 = itemView.findViewById(R.id.continer_view)
        bgImageView_1 = (itemView.findViewByIdCompat(R.id.iv_bg_imagview) as ImageView)
        musicAlbumImageView = (itemView.findViewByIdCompat(R.id.pic_music) as ImageView)
        coverView_1 = (itemView.findViewById(R.id.layout_cover_view))
        tvPicCount_1 = itemView.findViewByIdCompat(R.id.pic_count) as TextView

        bottomView_1 = itemView.findViewById(R.id.bottom_view)
        tvLikeCount_1 = itemView.findViewByIdCompat(R.id.tv_like_count) as TextView
        tvCommentCount_1 = itemView.findViewByIdCompat(R.id.tv_comment_count) as TextView
        tvViewCount_1 = itemView.findViewByIdCompat(R.id.tv_views_count) as TextView

        titleLayout = itemView.findViewById(R.id.layout_title)
        tvTitle = itemView.findViewByIdCompat(R.id.tv_post_title) as android.widget.TextView

    }

    /**
     * Only the first card is shown, so the list must hold at least one element; an empty list
     * makes itemData[0] throw.
     */
    override fun updateWithItem(itemData: List<PostCard>) {
        var postCard = itemData[0]
        if (postCard.type == "text") {
            // Set visible before the text update because updateTextPostItemView hides it again for
            // an empty title; the reverse order would leave an empty title row showing.
            titleLayout.setVisibility(View.VISIBLE)
            updateTextPostItemView(postCard, vContiner_1, bgImageView_1, coverView_1, titleLayout, tvTitle)
            tvPicCount_1.setVisibility(View.GONE)
        } else {
            tvPicCount_1.setVisibility(View.VISIBLE)
            updateItemView(postCard, vContiner_1, bgImageView_1, coverView_1, tvPicCount_1)
            titleLayout.setVisibility(View.GONE)
        }

        updateTextViewCount(tvLikeCount_1, postCard.getFavorites())
        updateTextViewCount(tvCommentCount_1, postCard.getComments())
        // Views are counted only on this page; on other pages the view counter keeps whatever
        // state it already had.
        if (mPageName == "tab_me_pic") {
            updateTextViewCount(tvViewCount_1, postCard.views)
        }
        BlogDoubleImageViewHolder.updateMusicAlbumVisibility(musicAlbumImageView, postCard)
        // Computed after every counter is set, so it reflects this card; the bar hides only when
        // all three counters are hidden.
        bottomView_1.visible = (tvLikeCount_1.visible || tvViewCount_1.visible || tvCommentCount_1.visible)
    }

    /**
     * Sizes the container to the card's display size, then shows either the title image or a cover
     * with a picked background color, plus a title of up to three lines.
     */
    private fun updateTextPostItemView(postCard: PostCard, continerView: View, bgImageView: ImageView, coverView: View, titleLayout: View, titleView: TextView) {
        // Sizes are rounded up, so a width of 180.2 becomes 181 pixels.
        var showWidth = Math.ceil(postCard.showWidth).toInt()
        var showHeight = Math.ceil(postCard.showHeight.toDouble()).toInt()
        continerView.setLayoutParams(LinearLayout.LayoutParams(showWidth, showHeight))
        var title_image = postCard.title_image
        var imgUrl = title_image?.url

        if (title_image == null || imgUrl.isNullOrEmpty()) {
            // nextInt(3) yields 0 to 2, and random % 2 + 1 maps 0 to 1, 1 to 2 and 2 to 1, so
            // colorList is read only at indexes 1 and 2, with index 1 twice as likely.
            val random = Random().nextInt(3)
            val color = random % 2 + 1
            coverView.setBackgroundResource(colorList[color])
        } else {
            ImageLoaderUtils.displayImage(pageLifecycle, imgUrl, bgImageView, ColorDrawable())
        }
        var title = postCard.title
        // This only hides the row and never shows it again, which is why updateWithItem sets it
        // visible first.
        if (title.isNullOrEmpty()) {
            titleLayout.setVisibility(View.GONE)
        }
        titleView.setText(postCard.title)
        titleView.setMaxLines(3)
        continerView.setOnClickListener { postClickAction?.action(postCard) }
    }

    /**
     * Shows the card's first image at the display size and a count badge when the card has more
     * than one image; in every other case the badge is hidden, so a reused view does not keep an
     * old count.
     */
    private fun updateItemView(postCard: PostCard, continerView: View, bgImageView: ImageView, coverView: View, imageCount: TextView) {
        var showWidth = Math.ceil(postCard.showWidth).toInt()
        var showHeight = Math.ceil(postCard.showHeight.toDouble()).toInt()
        continerView.setLayoutParams(LinearLayout.LayoutParams(showWidth, showHeight))
        if (postCard.images != null) {
            var arrayList = postCard.images
            var imgCount = arrayList.size
            if (imgCount > 0) {
                var entity = arrayList.get(0) as ImageEntity
                // The path comes from the image_url string resource filled with the user id, "l"
                // and the image id, and the next line prefixes it with the image server address.
                var imgUrl = mContext?.getString(R.string.image_url, entity.getUser_id(), "l", entity.getImg_id())
                ImageLoaderUtils.displayImage(pageLifecycle, Urls.API_IMAGE_SERVER_URL + imgUrl, bgImageView, showWidth, showHeight)
                // For example, three images show the badge "3", while a single image hides it.
                if (imgCount > 1) {
                    imageCount.setVisibility(View.VISIBLE)
                    imageCount.setText("" + imgCount)
                } else {
                    imageCount.setVisibility(View.GONE)
                }
            } else {
                imageCount.setVisibility(View.GONE)
            }
        } else {
            imageCount.setVisibility(View.GONE)
        }
        continerView.setOnClickListener { postClickAction?.action(postCard) }

    }

    /**
     * Zero or negative counts hide the view and clear its text, so updateWithItem can judge the
     * bottom bar from visibility alone.
     */
    private fun updateTextViewCount(view: TextView?, count: Int) {
        if (view == null) return
        if (count > 0) {
            view.setVisibility(View.VISIBLE)
            view.text = "${count}"
        } else {
            view.setVisibility(View.GONE)
            view.text = ""
        }
    }

    companion object {
        @JvmStatic
        fun make(lifecycle: PageLifecycle, pageName: String): BlogSingleImageViewHolder {
            // The item view is built by BaseViewHolder.makeView from this class instead of being
            // passed in by the caller.
            var view = BaseViewHolder.makeView(BlogSingleImageViewHolder::class.java)
            return BlogSingleImageViewHolder(lifecycle, pageName, view)
        }
    }
}

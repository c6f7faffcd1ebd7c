/*
 * Builds the body of a circle feed text post inside the base holder's container. It takes a
 * recycled or freshly inflated text-post layout, stores its child views in fields, then fills it
 * one of two ways depending on whether the post card has a title image: an image with a title, or
 * a plain excerpt. The overridden updateImageContainer first sets the item click action so a tap
 * passes the post card to postItemClickAction, then builds the view. updateVisibility sets each
 * child's visibility before content is bound, and the title and star icon are adjusted again
 * afterwards.
 */
package com.ss.android.evvidex.feed.view

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.ui.tools.RecycleBin

import platform.http.PageLifecycle
import platform.util.action.Action1

/**
 * The five view fields are reassigned on every updateImageView call, so they point at the children
 * of the layout most recently fetched.
 */
class CircleTextPostViewHolder(pageLifecycle: PageLifecycle, pageRefer: PageRefer, itemView: View, recycleBin: RecycleBin<View>?) : BaseCirclePostFeedViewHolder(itemView, pageLifecycle, pageRefer, recycleBin) {
    private var ivContentImage: ImageView? = null
    private var tvTitle: TextView? = null
    private var ivTitleIcon: ImageView? = null
    private var ivStarIcon: ImageView? = null
    private var tvContent: TextView? = null

    override fun updateImageContainer(postCard: PostCard) {
        // Replaces any earlier click action, so a reused holder forwards clicks with the current
        // card; nothing is called while postItemClickAction is null.
        itemClickAction = Action1 {
            postItemClickAction?.action(postCard)
        }

        updateImageView(pageLifecycle, mContainerView, postCard, recycleBin)

    }

    private fun updateImageView(pageLifecycle: PageLifecycle, containerView: LinearLayout, postCard: PostCard, recycleBin: RecycleBin<View>?) {
        // A view from the recycle bin is reused when one exists for this layout, and inflation
        // happens only when the bin is null or empty; the tag set below records the layout
        // resource id on the view.
        var view = recycleBin?.get(R.layout.circle_feed_text_post_container)
        if (view == null) {
            view = LayoutInflater.from(containerView.context).inflate(R.layout.circle_feed_text_post_container, containerView, false)
        }
        if (null != view) {
            view.setTag(R.id.cache_layout_res_id, R.layout.circle_feed_text_post_container)

            ivContentImage = view.findViewById(R.id.text_image)
            tvTitle = view.findViewById(R.id.text_title)
            ivTitleIcon = view.findViewById(R.id.text_title_icon)
            ivStarIcon = view.findViewById(R.id.text_star_icon)
            tvContent = view.findViewById(R.id.text_content)

            val firstImage = postCard.title_image
            updateVisibility(firstImage != null, postCard)
            if (firstImage != null) {
                val imageView = ivContentImage
                if (imageView != null) {
                    val layoutParams: LinearLayout.LayoutParams
                    // Only positive dimensions are passed to getShowWidthHeight. An image
                    // reporting width 0 or height 0 is instead laid out at full width with wrapped
                    // height.
                    if (firstImage.width > 0 && firstImage.height > 0) {
                        val widthHeight = getShowWidthHeight(firstImage.width, firstImage.height)

                        layoutParams = LinearLayout.LayoutParams(widthHeight.first!!.toInt(), widthHeight.second!!.toInt())
                    } else {
                        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }

                    // The layout is attached in the image case only when the text_image view was
                    // found.
                    containerView.addView(view, layoutParams)

                    // No image load is started when getShowUrl returns null.
                    val url = postCard.title_image.getShowUrl(containerView.context, postCard.siteId)
                    url?.let {
                        showImage(pageLifecycle, imageView, it)
                    }
                }

                // The title and its icon are shown only for a non-empty title, which overrides the
                // VISIBLE state set by updateVisibility.
                if (!TextUtils.isEmpty(postCard.title)) {
                    tvTitle?.visibility = View.VISIBLE
                    ivTitleIcon?.visibility = View.VISIBLE
                    tvTitle?.text = postCard.title
                } else {
                    tvTitle?.visibility = View.GONE
                    ivTitleIcon?.visibility = View.GONE
                }
                updateWorkStar(postCard.showWorkStar())
            } else {
                // Without a title image, the layout is attached only if text_content exists; it
                // then shows the card's excerpt at full width.
                tvContent?.apply {
                    containerView.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    text = postCard.excerpt
                }
            }
        }
    }

    /**
     * hasPic switches between the image mode (image, title, icons) and the text mode (content
     * text); mPostContentTv from the base holder follows the content text view.
     */
    private fun updateVisibility(hasPic: Boolean, postCard: PostCard) {
        if (hasPic) {
            ivContentImage?.visibility = View.VISIBLE
            tvTitle?.visibility = View.VISIBLE
            ivStarIcon?.visibility = if (postCard.showWorkStar()) View.VISIBLE else View.GONE
            ivTitleIcon?.visibility = View.VISIBLE
            tvContent?.visibility = View.GONE
            mPostContentTv?.visibility = View.GONE
        } else {
            ivContentImage?.visibility = View.GONE
            tvTitle?.visibility = View.GONE
            ivStarIcon?.visibility = View.GONE
            ivTitleIcon?.visibility = View.GONE
            tvContent?.visibility = View.VISIBLE
            mPostContentTv?.visibility = View.VISIBLE
        }
    }

    private fun updateWorkStar(isStar: Boolean) {
        ivStarIcon?.apply {
            if (isStar) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    companion object CircleTextPostViewHolderFactory {

        @JvmStatic
        fun create(lifecycle: PageLifecycle, refer: PageRefer,
                 bin: RecycleBin<View>?, view: View?): CircleTextPostViewHolder {
            // When no view is passed in, the item view is made from BaseCirclePostFeedViewHolder's
            // layout rather than one for this class.
            val cVariable = view ?: BaseViewHolder.makeView(BaseCirclePostFeedViewHolder::class.java);
            return CircleTextPostViewHolder(lifecycle, refer, cVariable, bin)
        }
    }
}

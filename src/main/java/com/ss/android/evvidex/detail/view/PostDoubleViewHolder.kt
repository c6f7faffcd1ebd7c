/*
 * Shows two posts side by side in one row of a staggered list, binding from a list that holds up
 * to two posts. init looks up both slots' views once. Each bind then runs updateItemView for each
 * post present, which sizes the slot, loads the first image, shows the image count and wires the
 * click. Clicks go to postClickAction with the clicked post, and make creates an instance through
 * BaseViewHolder.makeView.
 */
package com.ss.android.evvidex.detail.view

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
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils

import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.util.action.Action1

@LayoutResource(R.layout.item_staggered_double_post)
class PostDoubleViewHolder(
        val pageLifecycle: PageLifecycle,
        itemView: View
) : BaseViewHolder<List<PostCard>>(itemView) {

    private lateinit var vContentView_1: View
    private lateinit var ivImageView_1: ImageView
    private lateinit var tvCount_1: TextView
    private lateinit var tvTitle_1: TextView
    private lateinit var vContentView_2: View
    private lateinit var ivImageView_2: ImageView
    private lateinit var tvCount_2: TextView
    private lateinit var tvTitle_2: TextView

    var postClickAction: Action1<PostCard>? = null
    /**
     * Holds the application instance, used only to format the image URL string resource.
     */
    var mContext: Context? = null

    override fun init() {
        mContext = EvviDexApplication.instance()
        vContentView_1 = itemView.findViewById(R.id.content_1)
        ivImageView_1 = itemView.findViewByIdCompat(R.id.pic_id_1) as ImageView
        tvCount_1 = itemView.findViewByIdCompat(R.id.pic_count_1) as TextView
        tvTitle_1 = itemView.findViewByIdCompat(R.id.pic_title_1) as TextView
        vContentView_2 = itemView.findViewById(R.id.content_2)
        ivImageView_2 = itemView.findViewByIdCompat(R.id.pic_id_2) as ImageView
        tvCount_2 = itemView.findViewByIdCompat(R.id.pic_count_2) as TextView
        tvTitle_2 = itemView.findViewByIdCompat(R.id.pic_title_2) as TextView
    }

    /**
     * An empty list changes nothing. A one-item list hides the second slot.
     */
    override fun updateWithItem(itemData: List<PostCard>) {
        if (itemData.size < 1) {
            return
        }
        val postCard_1 = itemData[0]
        updateItemView(postCard_1, vContentView_1, ivImageView_1, tvCount_1, tvTitle_1)
        if (itemData.size < 2) {
            // INVISIBLE keeps the empty slot's space, so the single post keeps its position in the
            // row.
            vContentView_2.visibility = View.INVISIBLE
            return
        }
        // Makes the second slot visible again, since a recycled holder may have hidden it on an
        // earlier one-item bind.
        vContentView_2.visibility = View.VISIBLE
        val postCard_2 = itemData[1] ?: return
        updateItemView(postCard_2, vContentView_2, ivImageView_2, tvCount_2, tvTitle_2)
    }

    fun updateItemView(postCard: PostCard, contentView: View, imageView: ImageView, imageCount: TextView, title: TextView) {
        // The shown size is rounded up to whole pixels, so a showWidth of 150.2 gives a slot width
        // of 151.
        val displayWidth = Math.ceil(postCard.showWidth.toDouble()).toInt()
        val displayHeight = Math.ceil(postCard.showHeight.toDouble()).toInt()
        // Replaces the slot's layout params with LinearLayout ones of the computed size on every
        // bind.
        contentView.layoutParams = LinearLayout.LayoutParams(displayWidth, displayHeight)
        // The title and click listener are always set. With null images the image is cleared and
        // the count is hidden.
        title.text = postCard.title
        if (postCard.images != null) {
            val total = postCard.images.size
            // A non-null but empty image list touches neither the image nor the count, so they
            // keep what they showed before.
            if (total > 0) {
                // The first element is cast to ImageEntity, so any other type throws
                // ClassCastException.
                val entity = postCard.images[0] as ImageEntity
                // The URL path comes from the image_url string resource, formatted with the user
                // id, the literal "l" and the image id, then prefixed with the image server URL.
                val url = mContext?.getString(R.string.image_url, entity.user_id, "l", entity.img_id)
                ImageLoaderUtils.displayImage(pageLifecycle, Urls.API_IMAGE_SERVER_URL + url, imageView, displayWidth, displayHeight)
                // The count appears only for multi-image posts: 3 images shows "3", while a single
                // image hides the count.
                if (total > 1) {
                    imageCount.visibility = View.VISIBLE
                    imageCount.text = total.toString()
                } else {
                    imageCount.visibility = View.GONE
                }
            }
        } else {
            ImageLoaderUtils.clearView(pageLifecycle, itemView.context, imageView)
            imageCount.visibility = View.GONE
        }
        // The listener is re-created on each bind, so a recycled view reports the post it now
        // shows.
        contentView.setOnClickListener { postClickAction?.action(postCard) }
    }

    companion object {
        @JvmStatic
        fun make(pageLifecycle: PageLifecycle): PostDoubleViewHolder {
            // Inflation of the item view is left to BaseViewHolder.makeView, which is given this
            // class.
            return PostDoubleViewHolder(pageLifecycle, BaseViewHolder.makeView(PostDoubleViewHolder::class.java))
        }
    }
}

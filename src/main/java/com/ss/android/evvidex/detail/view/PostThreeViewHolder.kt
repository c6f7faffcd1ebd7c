/*
 * Binds up to three PostCards into one staggered-list row of three slots, each with a content
 * view, picture, image-count badge and title. The make factory builds the view, init looks up all
 * twelve child views once, and updateWithItem then sets slot visibility on each bind and calls
 * updateItemView per card. updateItemView sizes the slot from the card's display size, loads its
 * first image through ImageLoaderUtils under the page lifecycle, and sends taps to the single
 * shared postClickAction.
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

@LayoutResource(R.layout.item_staggered_three_post)
class PostThreeViewHolder constructor(val pageLifecycle: PageLifecycle, itemView: View) : BaseViewHolder<List<PostCard>>(itemView) {
    /**
     * The slot fields come in sets of four with suffixes _1 to _3. They are lateinit and filled in
     * init, so binding before init would throw.
     */
    private lateinit var ivImageView_1: ImageView
    private lateinit var ivImageView_2: ImageView
    private lateinit var ivImageView_3: ImageView
    private lateinit var vContentView_1: View
    private lateinit var vContentView_2: View
    private lateinit var vContentView_3: View
    private lateinit var tvCount_1: TextView
    private lateinit var tvTitle_1: TextView
    private lateinit var tvCount_2: TextView
    private lateinit var tvTitle_2: TextView
    private lateinit var tvCount_3: TextView
    private lateinit var tvTitle_3: TextView

    /**
     * Application context, set in init and used only to format the image_url string resource.
     */
    var mContext: Context? = null

    /**
     * One action serves all three slots, and it is read at tap time, so it can be set after
     * binding; while it is null, taps do nothing.
     */
    var postClickAction: Action1<PostCard>? = null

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

        vContentView_3 = itemView.findViewById(R.id.content_3)
        ivImageView_3 = itemView.findViewByIdCompat(R.id.pic_id_3) as ImageView
        tvCount_3 = itemView.findViewByIdCompat(R.id.pic_count_3) as TextView
        tvTitle_3 = itemView.findViewByIdCompat(R.id.pic_title_3) as TextView
    }

    override fun updateWithItem(itemData: List<PostCard>) {
        // An empty list binds nothing. Slots past the list's size are hidden, so with two cards
        // slot 3 is hidden. Cards after the third are ignored.
        if (itemData.size >= 1) {
            val card = itemData[0]
            updateItemView(card, vContentView_1, ivImageView_1, tvCount_1, tvTitle_1)
            // INVISIBLE rather than GONE keeps an empty slot's space, so the filled slots stay in
            // place. Visibility is reset on every bind because this holder may have shown three
            // cards before.
            vContentView_2.visibility = if (itemData.size >= 2) View.VISIBLE else View.INVISIBLE
            vContentView_3.visibility = if (itemData.size >= 3) View.VISIBLE else View.INVISIBLE

            if (itemData.size >= 2) {
                val card2 = itemData[1]
                if (card2 != null) {
                    updateItemView(card2, vContentView_2, ivImageView_2, tvCount_2, tvTitle_2)
                }

            }
            if (itemData.size >= 3) {
                val card3 = itemData[2]
                if (card3 != null) {
                    updateItemView(card3, vContentView_3, ivImageView_3, tvCount_3, tvTitle_3)
                }
            }
        }
    }

    fun updateItemView(postCard: PostCard, contentView: View, imageView: ImageView, imageCount: TextView, title: TextView) {
        // Rounded up to whole pixels, so a showHeight of 200.5 becomes 201; the same width and
        // height set the slot's layout params and size the image request.
        val lp_width = Math.ceil(postCard.showWidth.toDouble()).toInt()
        val lp_height = Math.ceil(postCard.showHeight.toDouble()).toInt()
        contentView.layoutParams = LinearLayout.LayoutParams(lp_width, lp_height)
        var images = postCard.getImages()
        // The title and click handler are always set. When the card has no image list the picture
        // is cleared and the badge hidden.
        title.text = postCard.getTitle()
        if (images != null) {
            val count = images.size
            if (count > 0) {
                val imageBean = images.get(0) as ImageEntity
                // The URL is the image server base followed by image_url, filled with the first
                // image's user id, the literal "l" and its image id.
                val imageUrl = mContext?.getString(R.string.image_url, imageBean.getUser_id(), "l", imageBean.getImg_id())
                ImageLoaderUtils.displayImage(pageLifecycle,(Urls.API_IMAGE_SERVER_URL + imageUrl), imageView, lp_width, lp_height)
                // The badge shows the total image count, so four images show "4"; a single image
                // hides it.
                if (count > 1) {
                    imageCount.setVisibility(View.VISIBLE)
                    imageCount.text = "${count}"
                } else {
                    imageCount.setVisibility(View.GONE)
                }
            }
        } else {
            // Clearing the picture keeps a recycled slot from still showing an earlier card's
            // image.
            ImageLoaderUtils.clearView(pageLifecycle, itemView.context, imageView)
            imageCount.setVisibility(View.GONE)
        }

        // Each bind replaces the listener with one that captures this slot's card, so each slot
        // reports its own card.
        contentView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                postClickAction?.action(postCard)
            }
        })
    }

    companion object {
        @JvmStatic
        fun make(pageLifecycle: PageLifecycle):PostThreeViewHolder{
            // The item view comes from BaseViewHolder.makeView for this class and is paired with
            // the lifecycle used for image requests.
            val itemView = BaseViewHolder.makeView(PostThreeViewHolder::class.java)
            return PostThreeViewHolder(pageLifecycle,itemView)
        }
    }
}

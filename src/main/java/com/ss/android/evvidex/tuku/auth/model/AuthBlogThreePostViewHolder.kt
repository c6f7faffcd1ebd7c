/*
 * Binds a row of up to three post cards into the three fixed slots of one item layout. init looks
 * up each slot's container, image, count, title and checkbox once, then updateWithItem hands each
 * card with its slot's views to updateItemView. That method sizes the slot from the card, loads
 * its first image, shows the image count, routes taps to postClickAction and checks the box when
 * the card's post_id is in mIdList.
 */
package com.ss.android.evvidex.tuku.auth.model

import android.content.Context
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils

import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.util.action.Action2

import kotlin.math.ceil

@LayoutResource(R.layout.item_auth_blog_three_post)
class AuthBlogThreePostViewHolder(val pageLifecycle: PageLifecycle, itemView: View, idList: ArrayList<String>) : BaseViewHolder<List<PostCard>>(itemView) {
    companion object {
        @JvmStatic
        fun make(pageLifecycle: PageLifecycle, idList: ArrayList<String>): AuthBlogThreePostViewHolder {
            val itemView = BaseViewHolder.makeView(AuthBlogThreePostViewHolder::class.java)
            return AuthBlogThreePostViewHolder(pageLifecycle, itemView, idList)
        }
    }

    /**
     * Ids of posts to show as checked; the holder only reads this list, so a change appears only
     * when a row is bound again.
     */
    val mIdList: ArrayList<String> = idList

    var mContext: Context? = null
    private lateinit var vContentView_1: View
    private lateinit var vContentView_2: View
    private lateinit var vContentView_3: View
    private lateinit var ivImageView_1: ImageView
    private lateinit var ivImageView_2: ImageView
    private lateinit var ivImageView_3: ImageView
    private lateinit var tvCount_1: TextView
    private lateinit var tvCount_2: TextView
    private lateinit var tvCount_3: TextView
    private lateinit var tvTitle_1: TextView
    private lateinit var tvTitle_2: TextView
    private lateinit var tvTitle_3: TextView

    private lateinit var cbtvPost_1: CheckedTextView
    private lateinit var cbtvPost_2: CheckedTextView
    private lateinit var cbtvPost_3: CheckedTextView

    /**
     * Gets the tapped card and its checkbox; the holder never toggles the box itself, and while
     * this is null taps do nothing.
     */
    var postClickAction: Action2<PostCard, CheckedTextView>? = null

    /**
     * Must run before updateWithItem, because every lateinit view field is first set here.
     */
    override fun init() {
        mContext = EvviDexApplication.instance()
        vContentView_1 = itemView.findViewById<View>(R.id.content_1)
        ivImageView_1 = itemView.findViewByIdCompat(R.id.pic_id_1) as ImageView
        tvCount_1 = itemView.findViewByIdCompat(R.id.pic_count_1) as TextView
        tvTitle_1 = itemView.findViewByIdCompat(R.id.pic_title_1) as TextView
        cbtvPost_1 = itemView.findViewByIdCompat(R.id.post_checkbox_1) as CheckedTextView

        vContentView_2 = itemView.findViewById<View>(R.id.content_2)
        ivImageView_2 = itemView.findViewByIdCompat(R.id.pic_id_2) as ImageView
        tvCount_2 = itemView.findViewByIdCompat(R.id.pic_count_2) as TextView
        tvTitle_2 = itemView.findViewByIdCompat(R.id.pic_title_2) as TextView
        cbtvPost_2 = itemView.findViewByIdCompat(R.id.post_checkbox_2) as CheckedTextView

        vContentView_3 = itemView.findViewById<View>(R.id.content_3)
        ivImageView_3 = itemView.findViewByIdCompat(R.id.pic_id_3) as ImageView
        tvCount_3 = itemView.findViewByIdCompat(R.id.pic_count_3) as TextView
        tvTitle_3 = itemView.findViewByIdCompat(R.id.pic_title_3) as TextView
        cbtvPost_3 = itemView.findViewByIdCompat(R.id.post_checkbox_3) as CheckedTextView
    }

    /**
     * Indexes 0, 1 and 2 directly, so the list needs at least three entries; a null second or
     * third entry skips that slot, leaving its views as last bound.
     */
    override fun updateWithItem(itemData: List<PostCard>) {
        itemData.let {
            val postCard_1 = it[0]
            updateItemView(postCard_1, vContentView_1, ivImageView_1, tvCount_1, tvTitle_1, cbtvPost_1)
            val postCard_2 = it[1]
            postCard_2?.let {
                updateItemView(postCard_2, vContentView_2, ivImageView_2, tvCount_2, tvTitle_2, cbtvPost_2)
            }

            val postCard_3 = it[2]
            postCard_3?.let {
                updateItemView(postCard_3, vContentView_3, ivImageView_3, tvCount_3, tvTitle_3, cbtvPost_3)
            }

        }
    }

    fun updateItemView(postCard: PostCard, contentView: View, imageView: ImageView, imageCount: TextView, title: TextView, checkedTextView: CheckedTextView) {
        val ratio_w_h = postCard.showWidth
        val ratio_h_w = postCard.showHeight
        // Sizes are rounded up to whole pixels, so a showWidth of 180.2 gives a 181 px wide slot.
        val viewWidth = ceil(ratio_w_h.toDouble()).toInt()
        val viewHeight = ceil(ratio_h_w.toDouble()).toInt()

        // Sets LinearLayout parameters, so the slot's container is taken to sit in a LinearLayout.
        contentView.layoutParams = LinearLayout.LayoutParams(viewWidth, viewHeight)

        // update data; with no images list, the card binds as one with no images
        (postCard.images ?: emptyList()).let {
            val imagesData = it
            val size = imagesData.size
            title.text = postCard.title
            // With no images, the picture and count views are not touched and keep whatever an
            // earlier bind left in them.
            if (size > 0) {
                val imageEntity = imagesData[0]

                // Fills the image_url string resource with the first image's user_id, "l" and
                // img_id; the server base URL is added in front below.
                val show_img_url = mContext?.getString(R.string.image_url, imageEntity.user_id, "l", imageEntity.img_id)
                // Requests the image at the slot's own pixel size, tied to the page lifecycle.
                ImageLoaderUtils.displayImage(pageLifecycle, Urls.API_IMAGE_SERVER_URL + show_img_url, imageView, viewWidth, viewHeight)

                // The count shows only for several images: three images show "3", one image hides
                // it.
                if (size > 1) {
                    imageCount.visibility = View.VISIBLE
                    imageCount.text = size.toString()
                } else {
                    imageCount.visibility = View.GONE
                }
            }

            // Set again on each bind, so the listener refers to the card bound now.
            contentView.setOnClickListener {
                postClickAction?.let {
                    it.action(postCard, checkedTextView)
                }
            }

            // Linear scan of mIdList; the box ends up checked only when some id equals this card's
            // post_id.
            var isHasEqual = false
            for (mIdItem in mIdList) {
                if (mIdItem == postCard.post_id) {
                    isHasEqual = true
                    break
                }
            }
            checkedTextView.isChecked = isHasEqual
        }
    }
}

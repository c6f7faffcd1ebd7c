/*
 * Binds one PostCard into a staggered-list cell. It sizes the content view from the card's display
 * size, loads the card's first image through ImageLoaderUtils under the page lifecycle, shows an
 * image-count badge when there are several images, and passes taps to postClickAction. The make
 * factory builds the view, init looks up the child views once, and updateWithItem then runs on
 * each bind, using only the first card of its list.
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

@LayoutResource(R.layout.item_staggered_single_post)
class PostSingleViewHolder constructor(val pageLifecycle: PageLifecycle, itemView: View) : BaseViewHolder<List<PostCard>>(itemView) {
    /**
     * These are lateinit and are filled by init, so they must not be read before init has run.
     */
    private lateinit var vContentView_1: View
    private lateinit var ivImageView_1: ImageView
    private lateinit var tvCount_1: TextView
    private lateinit var tvTitle_1: TextView

    /**
     * Application context, set in init and used only to format the image_url string resource.
     */
    var mContext: Context? = null
    /**
     * This is read when the tap happens, not when the card is bound, so it can be set after
     * binding; while it is null, taps do nothing.
     */
    var postClickAction: Action1<PostCard>? = null

    override fun init() {
        mContext = EvviDexApplication.instance()
        vContentView_1 = itemView.findViewById(R.id.content_1)
        ivImageView_1 = itemView.findViewByIdCompat(R.id.pic_id_1) as ImageView
        tvCount_1 = itemView.findViewByIdCompat(R.id.pic_count_1) as TextView
        tvTitle_1 = itemView.findViewByIdCompat(R.id.pic_title_1) as TextView
    }

    /**
     * Expects at least one card; any later cards are not shown.
     */
    override fun updateWithItem(itemData: List<PostCard>) {
        val card = itemData[0]
        updateItemView(card, vContentView_1, ivImageView_1, tvCount_1, tvTitle_1)
    }

    fun updateItemView(postCard: PostCard, contentView: View, imageView: ImageView, imageCount: TextView, title: TextView) {
        // The display size is rounded up to whole pixels, so a showWidth of 120.3 gives 121; the
        // same values size the image request.
        val lp_width = Math.ceil(postCard.showWidth.toDouble()).toInt()
        val lp_height = Math.ceil(postCard.showHeight.toDouble()).toInt()
        contentView.layoutParams = LinearLayout.LayoutParams(lp_width, lp_height)
        var images = postCard.getImages()
        // The title and click handler are always set. With no image list the picture is cleared
        // and the badge hidden.
        title.text = postCard.getTitle()
        if (images != null) {
            val count = images.size
            if (count > 0) {
                val imageBean = images.get(0) as ImageEntity
                val imageUrl = mContext?.getString(R.string.image_url, imageBean.getUser_id(), "l", imageBean.getImg_id())
                ImageLoaderUtils.displayImage(pageLifecycle,(Urls.API_IMAGE_SERVER_URL + imageUrl), imageView, lp_width, lp_height)
                // The badge shows the total, so three images show "3" and a single image hides it.
                if (count > 1) {
                    imageCount.setVisibility(View.VISIBLE)
                    imageCount.text = "${count}"
                } else {
                    imageCount.setVisibility(View.GONE)
                }
            }
        } else {
            ImageLoaderUtils.clearView(pageLifecycle, itemView.context, imageView)
            imageCount.setVisibility(View.GONE)
        }

        // Each bind replaces the listener with one that captures this card, so a recycled view
        // reports the card it now shows.
        contentView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                postClickAction?.action(postCard)
            }
        })
    }

    companion object {
        @JvmStatic
        fun make(pageLifecycle: PageLifecycle):PostSingleViewHolder{
            // The item view comes from BaseViewHolder.makeView for this class and is paired with
            // the lifecycle used for image requests.
            val itemView = BaseViewHolder.makeView(PostSingleViewHolder::class.java)
            return PostSingleViewHolder(pageLifecycle,itemView)
        }
    }
}

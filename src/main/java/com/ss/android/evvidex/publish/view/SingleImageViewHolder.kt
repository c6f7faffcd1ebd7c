/*
 * Binds a single post card into the one image cell of a list row. A holder is built through make.
 * init then looks up the cell's views and stores the application context. updateWithItem hands the
 * first card of the row to updateItemView. That method sizes the cell from the card's display
 * dimensions, sets the title, loads the first image and shows an image count when there is more
 * than one. Clicks on the cell go to postClickAction.
 */
package com.ss.android.evvidex.publish.view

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
import kotlin.jvm.JvmStatic
import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.util.action.Action1

@LayoutResource(R.layout.historyblog_list_item_single_image)
class SingleImageViewHolder(val pageLifecycle: PageLifecycle,
                            itemView: View) : BaseViewHolder<List<PostCard>>(itemView) {

    private lateinit var vContentView_1: View
    private lateinit var ivImageView_1: ImageView
    private lateinit var tvCount_1: TextView
    private lateinit var tvTitle_1: TextView
    /**
     * Read when the cell is clicked, not when it is bound, so it may be assigned after binding;
     * while it is null, clicks do nothing.
     */
    var postClickAction: Action1<PostCard>? = null

    companion object {

        @JvmStatic
        fun make(
                pageLifecycle: PageLifecycle): SingleImageViewHolder {
            return SingleImageViewHolder(pageLifecycle, BaseViewHolder.makeView(SingleImageViewHolder::class.java))
        }

    }

    var mContext: Context? = null
    /**
     * Must run before updateWithItem, because the lateinit view fields are read there and throw if
     * still unset.
     */
    override fun init() {
        mContext = EvviDexApplication.instance()
        vContentView_1 = itemView.findViewById(R.id.content_1)
        ivImageView_1 = itemView.findViewByIdCompat(R.id.pic_id_1) as ImageView
        tvCount_1 = itemView.findViewByIdCompat(R.id.pic_count_1) as TextView
        tvTitle_1 = itemView.findViewByIdCompat(R.id.pic_title_1) as TextView
    }

    override fun updateWithItem(itemData: List<PostCard>) {
        // Only the first card is bound, so the list must hold at least one entry; an empty list
        // throws.
        itemData[0].let {
            updateItemView(it, vContentView_1, ivImageView_1, tvCount_1, tvTitle_1)
        }
    }

    fun updateItemView(postCard: PostCard, contentView: View, imageView: ImageView, imageCount: TextView, title: TextView) {
        // Display sizes are rounded up to whole pixels, so a showWidth of 120.2 gives a 121 pixel
        // wide cell, and the image loader is given the same rounded size.
        val width = Math.ceil(postCard.showWidth).toInt()
        val height = Math.ceil(postCard.showHeight).toInt()
        contentView.layoutParams = LinearLayout.LayoutParams(width, height)
        postCard.images?.let({it ->
            val imageCountSize = it.size
            title.text = postCard.title
            if (imageCountSize > 0) {
                val imageEntity = it[0] as ImageEntity
                var url = mContext?.getString(R.string.image_url, imageEntity.user_id, "l", imageEntity.img_id)
                ImageLoaderUtils.displayImage(pageLifecycle, Urls.API_IMAGE_SERVER_URL + url, imageView, width, height)
                if (imageCountSize > 1) {
                    imageCount.visibility = View.VISIBLE
                    imageCount.text = imageCountSize.toString()
                } else {
                    imageCount.visibility = View.GONE
                }
            }
            contentView.setOnClickListener(View.OnClickListener { postClickAction?.action(postCard) })
        })
    }

}

/*
 * Binds three post cards side by side into one list row, each into its own cell of content view,
 * image, count label and title. init looks up the views of all three cells. updateWithItem then
 * passes cards 0, 1 and 2 of the row to updateItemView, each with the matching cell's views. That
 * method gives the cell its card's display size, loads the card's first image and shows the image
 * count when it is above one. Clicks on any cell go to the shared postClickAction, so one listener
 * serves all three cells.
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

@LayoutResource(R.layout.historyblog_list_item_three_image)
class ThreeImageViewHolder(val pageLifecycle: PageLifecycle,
                           itemView: View) : BaseViewHolder<List<PostCard>>(itemView) {
    private lateinit var vContentView_1: View
    private lateinit var ivImageView_1: ImageView
    private lateinit var tvCount_1: TextView
    private lateinit var tvTitle_1: TextView

    private lateinit var vContentView_2: View
    private lateinit var ivImageView_2: ImageView
    private lateinit var tvCount_2: TextView
    private lateinit var tvTitle_2: TextView

    private lateinit var vContentView_3: View
    private lateinit var ivImageView_3: ImageView
    private lateinit var tvCount_3: TextView
    private lateinit var tvTitle_3: TextView

    /**
     * Shared by all three cells and read at click time, so the card passed to it is the one bound
     * to the clicked cell.
     */
    var postClickAction: Action1<PostCard>? = null

    companion object {

        @JvmStatic
        fun make(
                pageLifecycle: PageLifecycle): ThreeImageViewHolder {
            return ThreeImageViewHolder(pageLifecycle, BaseViewHolder.makeView(ThreeImageViewHolder::class.java))
        }

    }

    var mContext: Context? = null
    /**
     * Has to run before updateWithItem, since all twelve lateinit view fields are used there.
     */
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
        itemData[0].let {
            updateItemView(it, vContentView_1, ivImageView_1, tvCount_1, tvTitle_1)
        }

        // Indexing throws for a shorter list, so the row must carry at least three cards.
        itemData[1]?.let { updateItemView(it, vContentView_2, ivImageView_2, tvCount_2, tvTitle_2) }
        itemData[2]?.let { updateItemView(it, vContentView_3, ivImageView_3, tvCount_3, tvTitle_3) }
    }

    fun updateItemView(postCard: PostCard, contentView: View, imageView: ImageView, imageCount: TextView, title: TextView) {
        val width = Math.ceil(postCard.showWidth).toInt()
        val height = Math.ceil(postCard.showHeight).toInt()
        contentView.layoutParams = LinearLayout.LayoutParams(width, height)
        // When the card has no image list, this cell's title and click listener are not set
        // either.
        postCard.images?.let({it ->
            val imageCountSize = it.size
            title.text = postCard.title
            if (imageCountSize > 0) {
                val imageEntity = it[0] as ImageEntity
                var url = mContext?.getString(R.string.image_url, imageEntity.user_id, "l", imageEntity.img_id)
                ImageLoaderUtils.displayImage(pageLifecycle, Urls.API_IMAGE_SERVER_URL + url, imageView, width, height)
                // The count label appears only for several images: three images show "3", and a
                // single image hides the label with GONE.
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

/*
 * Fills one list row with two side-by-side post cards, each in its own cell that is sized, titled
 * and given the card's first image. The companion factory gets a view from makeView and wraps it
 * in a new holder. init looks up the eight child views and the application context. updateWithItem
 * then passes each card, with its own cell's views, to updateItemView. The click action is read
 * only when a cell is tapped, so it can be set before or after binding.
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
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils

import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.util.action.Action1

@LayoutResource(R.layout.historyblog_list_item_double_image)
public class DoubleImageViewHolder(public val pageLifecycle: PageLifecycle, itemView: View) : BaseViewHolder<List<PostCard>>(itemView) {
    companion object {

        @JvmStatic
        public fun make(pageLifecycle: PageLifecycle): DoubleImageViewHolder {
            val view = makeView(DoubleImageViewHolder::class.java);
            return DoubleImageViewHolder(pageLifecycle, view);
        }
    }
    private lateinit var vContentView_1: View
    private lateinit var ivImageView_1: ImageView
    private lateinit var tvCount_1: TextView
    private lateinit var tvTitle_1: TextView
    private lateinit var vContentView_2: View
    private lateinit var ivImageView_2: ImageView
    private lateinit var tvCount_2: TextView
    private lateinit var tvTitle_2: TextView
    /**
     * Called with the tapped cell's card. While this is null, taps do nothing.
     */
    private var postClickAction: Action1<PostCard>? = null

    /**
     * Set to the application instance in init and used only to format image paths; if it is null,
     * the formatted path is null.
     */
    private var mContext: Context? = null

    public fun getMContext(): Context? = mContext
    public fun setMContext(mContext: Context?): Unit { this.mContext = mContext }

    public fun getPostClickAction(): Action1<PostCard>? = postClickAction
    public fun setPostClickAction(postClickAction: Action1<PostCard>?): Unit { this.postClickAction = postClickAction }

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
     * The list is read by position: element 0 fills the first cell and element 1 the second. The
     * second cell is updated only when element 1 is non-null; otherwise it keeps whatever it
     * showed before.
     */
    override fun updateWithItem(itemData: List<PostCard>) {

        val postCard1 = itemData.get(0)
        updateItemView(postCard1, vContentView_1, ivImageView_1, tvCount_1, tvTitle_1);
        val postCard2 = itemData.get(1)
        if (postCard2 != null)
            updateItemView(postCard2, vContentView_2, ivImageView_2, tvCount_2, tvTitle_2);

    }

    fun updateItemView(postCard: PostCard, contentView: View, imageView: ImageView, imageCount: TextView, title: TextView) {
        // Display sizes are rounded up, so showWidth 120.2 gives a width of 121. The same width
        // and height are passed to the image loader as the target size.
        val width = Math.ceil(postCard.showWidth).toInt()
        val height = Math.ceil(postCard.showHeight).toInt()
        // Uses LinearLayout parameters, so the cell's parent must be a LinearLayout for the fixed
        // size to take effect.
        contentView.setLayoutParams(LinearLayout.LayoutParams(width, height))

        title.text = postCard.getTitle()
        if (postCard.getImages() != null) {
            val count = postCard.getImages().size

            if (count > 0) {
                val imageEntity = postCard.getImages().get(0)
                // The path fills the image_url string resource with the owner id, the size code
                // "l" and the image id. It is then prefixed with the image server base URL.
                val uri = mContext?.getString(R.string.image_url, imageEntity.user_id, "l", imageEntity.img_id)
                ImageLoaderUtils.displayImage(pageLifecycle, Urls.API_IMAGE_SERVER_URL + uri, imageView, width, height)
                // The count badge appears only for posts with more than one image, so three images
                // show "3". A single image hides the badge.
                if (count > 1) {
                    imageCount.visibility = View.VISIBLE
                    imageCount.text = count.toString()
                } else {
                    imageCount.visibility = View.GONE
                }
            }
            // A new listener is attached on every update and captures this card, so a reused row
            // always reports the card it currently shows.
            contentView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (postClickAction != null)
                        postClickAction!!.action(postCard);
                }
            })

        } else {
            // With no image list, the image, badge and click handler are all cleared so a reused
            // cell does not keep the previous card's content.
            ImageLoaderUtils.clearView(pageLifecycle, itemView.context, imageView)
            imageCount.visibility = View.GONE
            contentView.setOnClickListener(null)
        }
    }
}

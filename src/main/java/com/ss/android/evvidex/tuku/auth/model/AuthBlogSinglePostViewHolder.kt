/*
 * Binds a single post card, taken from index 0 of a List<PostCard>, into one slot. The companion
 * builds the holder from a view obtained through makeView, a page lifecycle and a list of selected
 * post ids. init looks up the slot's views, and updateWithItem hands the card to updateItemView.
 * That method sizes the slot to the card's show dimensions, sets the title, loads the first image
 * with a count badge, routes clicks to postClickAction and checks the box when the card's id is in
 * the list.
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
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.util.action.Action2
import kotlin.math.ceil

/**
 * 图片投稿单图片样式
 */
@LayoutResource(R.layout.item_auth_blog_single_post)
class AuthBlogSinglePostViewHolder : BaseViewHolder<List<PostCard>> {

    /**
     * make only forwards to create.
     */
    companion object {
        @JvmStatic
        fun make(lifecycle: PageLifecycle, list: ArrayList<String>): AuthBlogSinglePostViewHolder {
            return create(lifecycle, list)
        }

        @JvmStatic
        fun create(pageLifecycle: PageLifecycle,
                   idList: ArrayList<String>): AuthBlogSinglePostViewHolder {
            return AuthBlogSinglePostViewHolder(pageLifecycle, makeView(AuthBlogSinglePostViewHolder::class.java), idList)
        }
    }

    /**
     * Passed along with every image load so loading follows this page's lifecycle.
     */
    val pageLifecycle: PageLifecycle
    /**
     * These view fields are lateinit and assigned in init, which has to run before updateWithItem.
     */
    private lateinit var vContentView_1: View
    private lateinit var ivImageView_1: ImageView
    private lateinit var tvCount_1: TextView
    private lateinit var tvTitle_1: TextView
    private lateinit var cbtvPost: CheckedTextView
    var mContext: Context? = null
    /**
     * Selected post ids, read by reference at bind time and never changed here.
     */
    val mIdList: ArrayList<String>
    /**
     * Receives the card and its checkbox when the content view is clicked; does nothing while it
     * is null.
     */
    var postClickAction: Action2<PostCard, CheckedTextView>? = null

    constructor(pageLifecycle: PageLifecycle, itemView: View,
                idList: ArrayList<String>) : super(itemView) {
        this.pageLifecycle = pageLifecycle
        this.mIdList = idList
    }

    override fun init() {
        mContext = EvviDexApplication.instance()

        vContentView_1 = itemView.findViewById(R.id.content_1)
        ivImageView_1 = itemView.findViewByIdCompat(R.id.pic_id_1) as ImageView
        tvCount_1 = itemView.findViewByIdCompat(R.id.pic_count_1) as TextView
        tvTitle_1 = itemView.findViewByIdCompat(R.id.pic_title_1) as TextView
        cbtvPost = itemView.findViewByIdCompat(R.id.post_checkbox) as CheckedTextView
    }

    /**
     * Only the first element is shown; any further elements are ignored.
     */
    override fun updateWithItem(itemData: List<PostCard>) {
        val postCard = itemData[0]
        updateItemView(postCard, vContentView_1, ivImageView_1, tvCount_1, tvTitle_1, cbtvPost)

    }

    fun updateItemView(postCard: PostCard, contentView: View, imageView: ImageView, imageCount: TextView, title: TextView, checkedTextView: CheckedTextView) {
        // Show sizes round up to whole pixels, e.g. 99.1 by 150.0 becomes 100 by 150, used both
        // for the layout params and for the image request.
        val imageWidth = ceil(postCard.showWidth.toDouble()).toInt()
        val imageHeight = ceil(postCard.showHeight.toDouble()).toInt()
        contentView.layoutParams = LinearLayout.LayoutParams(imageWidth, imageHeight)

        // With no images list, the card binds as one with no images.
        val size = postCard.images?.size ?: 0

        title.text = postCard.title

        if (size > 0) {
            val imageEntity: ImageEntity = postCard.images[0]
            var imageUrl: String? = null
            if (mContext != null) {
                // The resource is formatted with user_id, the size key "l" and img_id, and the
                // result follows the image server base URL.
                imageUrl = mContext?.getString(R.string.image_url, imageEntity.user_id, "l", imageEntity.img_id)
            }
            ImageLoaderUtils.displayImage(pageLifecycle, Urls.API_IMAGE_SERVER_URL + imageUrl, imageView, imageWidth, imageHeight)
            // Two or more images show their count, e.g. "2"; exactly one hides the badge.
            if (size > 1) {
                imageCount.visibility = View.VISIBLE
                imageCount.text = size.toString()
            } else {
                imageCount.visibility = View.GONE
            }
        }

        // Set again on each bind so the click reports this card rather than one bound earlier.
        contentView.setOnClickListener {
            postClickAction?.action(postCard, checkedTextView)
        }

        // Checks the box only when some id equals post_id, and always assigns the result so
        // recycled views are reset.
        var isSelect = false
        for (u in mIdList) {
            if (u == postCard.post_id) {
                isSelect = true
                break
            }
        }
        checkedTextView.isChecked = isSelect
    }
}

/*
 * Binds one row holding two post cards, given as a List<PostCard> whose first element fills the
 * first slot and second element fills the second. The companion builds the holder from a view
 * obtained through makeView, along with a page lifecycle and a list of selected post ids. init
 * looks up both slots' views, and updateWithItem passes each card with its own slot's views to
 * updateItemView. That method sizes the slot, sets the title, loads the first image with a count
 * badge, routes clicks to postClickAction and sets the checkbox from the id list.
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
 * 图片投稿双图片样式
 */
@LayoutResource(R.layout.item_auth_blog_double_post)
class AuthBlogDoublePostViewHolder : BaseViewHolder<List<PostCard>> {

    /**
     * make only forwards to create with the same arguments.
     */
    companion object {
        @JvmStatic
        fun make(lifecycle: PageLifecycle, list: ArrayList<String>): AuthBlogDoublePostViewHolder {
            return create(lifecycle, list)
        }

        @JvmStatic
        fun create(pageLifecycle: PageLifecycle,
                   idList: ArrayList<String>): AuthBlogDoublePostViewHolder {
            return AuthBlogDoublePostViewHolder(pageLifecycle, makeView(AuthBlogDoublePostViewHolder::class.java), idList)
        }
    }

    /**
     * Passed to ImageLoaderUtils with every image load this holder starts.
     */
    val pageLifecycle: PageLifecycle
    /**
     * Fields ending in _1 belong to the first slot and _2 to the second; all are lateinit and
     * assigned in init, so init must run before any bind.
     */
    private lateinit var vContentView_1: View
    private lateinit var ivImageView_1: ImageView
    private lateinit var tvCount_1: TextView
    private lateinit var tvTitle_1: TextView
    private lateinit var cbtvPost_1: CheckedTextView
    private lateinit var vContentView_2: View
    private lateinit var ivImageView_2: ImageView
    private lateinit var tvCount_2: TextView
    private lateinit var tvTitle_2: TextView
    private lateinit var cbtvPost_2: CheckedTextView
    var mContext: Context? = null
    /**
     * Ids of selected posts, held by reference and only read here, so a card's checkbox reflects
     * the list's contents at the moment it is bound.
     */
    val mIdList: ArrayList<String>
    /**
     * A click on a slot passes that slot's card and checkbox here; while it is null, clicks do
     * nothing.
     */
    var postClickAction: Action2<PostCard, CheckedTextView>? = null

    constructor(pageLifecycle: PageLifecycle, itemView: View,
                idList: ArrayList<String>) : super(itemView) {
        this.pageLifecycle = pageLifecycle
        this.mIdList = idList
    }

    override fun init() {
        // The application context is used only to format image URLs from a string resource.
        mContext = EvviDexApplication.instance()

        vContentView_1 = itemView.findViewById(R.id.content_1)
        ivImageView_1 = itemView.findViewByIdCompat(R.id.pic_id_1) as ImageView
        tvCount_1 = itemView.findViewByIdCompat(R.id.pic_count_1) as TextView
        tvTitle_1 = itemView.findViewByIdCompat(R.id.pic_title_1) as TextView
        cbtvPost_1 = itemView.findViewByIdCompat(R.id.post_checkbox_1) as CheckedTextView

        vContentView_2 = itemView.findViewById(R.id.content_2)
        ivImageView_2 = itemView.findViewByIdCompat(R.id.pic_id_2) as ImageView
        tvCount_2 = itemView.findViewByIdCompat(R.id.pic_count_2) as TextView
        tvTitle_2 = itemView.findViewByIdCompat(R.id.pic_title_2) as TextView
        cbtvPost_2 = itemView.findViewByIdCompat(R.id.post_checkbox_2) as CheckedTextView
    }

    /**
     * Index 0 fills the first slot and index 1 fills the second.
     */
    override fun updateWithItem(itemData: List<PostCard>) {
        var postCard = itemData[0]
        updateItemView(postCard, vContentView_1, ivImageView_1, tvCount_1, tvTitle_1, cbtvPost_1)

        postCard = itemData[1]
        if (postCard == null) return
        updateItemView(postCard, vContentView_2, ivImageView_2, tvCount_2, tvTitle_2, cbtvPost_2)
    }

    fun updateItemView(postCard: PostCard, contentView: View, imageView: ImageView, imageCount: TextView, title: TextView, checkedTextView: CheckedTextView) {
        // Fractional show sizes round up, e.g. 120.2 by 80.7 becomes 121 by 81, and these same
        // numbers size both the content view and the image request.
        val imageWidth = ceil(postCard.showWidth.toDouble()).toInt()
        val imageHeight = ceil(postCard.showHeight.toDouble()).toInt()
        contentView.layoutParams = LinearLayout.LayoutParams(imageWidth, imageHeight)

        // Without an images list, the card binds as one with no images.
        val size = postCard.images?.size ?: 0

        title.text = postCard.title

        // Only the first image of the card is loaded, whatever the list's length.
        if (size > 0) {
            val imageEntity: ImageEntity = postCard.images[0]
            var imageUrl: String? = null
            if (mContext != null) {
                // The path is formatted from the image's user_id, the size key "l" and img_id,
                // then appended to the image server base URL.
                imageUrl = mContext?.getString(R.string.image_url, imageEntity.user_id, "l", imageEntity.img_id)
            }
            ImageLoaderUtils.displayImage(pageLifecycle, Urls.API_IMAGE_SERVER_URL + imageUrl, imageView, imageWidth, imageHeight)
            // A card with three images shows "3"; a single image hides the badge.
            if (size > 1) {
                imageCount.visibility = View.VISIBLE
                imageCount.text = size.toString()
            } else {
                imageCount.visibility = View.GONE
            }
        }

        // The listener is replaced on every bind so a reused holder reports the card it currently
        // shows.
        contentView.setOnClickListener {
            postClickAction?.action(postCard, checkedTextView)
        }

        // Compares each id to post_id with string equality, and the result is assigned in both
        // cases so a recycled checkbox does not keep an earlier card's state.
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

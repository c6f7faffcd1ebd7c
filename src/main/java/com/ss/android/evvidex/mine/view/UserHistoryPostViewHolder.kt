/*
 * Binds a post card to a grid cell in the user's history. The cell shows the first image and, for
 * posts with several images, the image count. The image URL is built from the server base and the
 * image_url string resource. When the view is recycled, the image load tied to the page lifecycle
 * is cleared.
 */
package com.ss.android.evvidex.mine.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.view.recycleview.OnViewRecycledListener
import platform.http.PageLifecycle
import platform.util.action.Action1

@LayoutResource(R.layout.item_user_history_post)
class UserHistoryPostViewHolder(val pageLifecycle: PageLifecycle, itemView: View)
    : BaseViewHolder<PostCard>(itemView),
    OnViewRecycledListener {

    private lateinit var ivHistoryImage: ImageView
    private lateinit var tvImageCount: TextView
    var checkedClickAction: Action1<UserHistoryPostViewHolder>? = null

    override fun init() {
        ivHistoryImage = itemView.findViewById(R.id.history_image_view)
        tvImageCount = itemView.findViewById(R.id.image_count)
    }

    override fun updateWithItem(postCard: PostCard) {
        // The count is hidden up front, so it stays hidden when images is null or empty and the
        // block below is skipped.
        tvImageCount.text = ""
        tvImageCount.visibility = View.GONE
        // takeIf turns an empty list into null, which skips loading entirely.
        postCard.images?.takeIf { it.isNotEmpty() }?.let { images ->
            val imageUrl =
                Urls.API_IMAGE_SERVER_URL + itemView.resources.getString(
                    R.string.image_url,
                    postCard.siteId,
                    "g",
                    (images[0] as ImageEntity).img_id)
            ImageLoaderUtils.displayImage(pageLifecycle, imageUrl, ivHistoryImage)

            // The count appears only for multi-image posts. For example, 3 images shows "3".
            if (images.size > 1) {
                tvImageCount.visibility = View.VISIBLE
                tvImageCount.text = images.size.toString()
            } else {
                tvImageCount.text = ""
                tvImageCount.visibility = View.GONE
            }
        }
    }

    override fun onViewRecycled() {
        // This releases the loader's hold on the image view when the row leaves the screen.
        ImageLoaderUtils.clearView(pageLifecycle, itemView.context, ivHistoryImage)
    }

    companion object {
        @JvmStatic
        fun make(pageLifecycle: PageLifecycle): UserHistoryPostViewHolder {
            // The view is created from this class through makeView, then wrapped together with the
            // page lifecycle.
            val itemView = makeView(UserHistoryPostViewHolder::class.java)
            return UserHistoryPostViewHolder(pageLifecycle, itemView)
        }
    }
}

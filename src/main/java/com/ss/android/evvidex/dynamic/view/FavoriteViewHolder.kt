/*
 * Shows one favorite entry: the user's avatar and name, a coloured summary of the favorited work,
 * the time, and either a text title or a picture. make creates the view. init must run before
 * updateWithItem, because updateWithItem reads the lateinit views that init looks up. A post card
 * is rendered when present, otherwise a video card. Fields are overwritten only on the paths that
 * set them, so a recycled holder can keep old values on other paths.
 */
package com.ss.android.evvidex.dynamic.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.AvatarImageView
import com.ss.android.evvidex.dynamic.model.FavoriteModel
import platform.android.extension.findColor
import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.util.action.Action1

@LayoutResource(R.layout.review_layout_item)
class FavoriteViewHolder private constructor(val pageLifecycle: PageLifecycle, itemView: View) : BaseViewHolder<FavoriteModel>(itemView) {
    var avatarClickAction: Action1<FavoriteViewHolder>? = null

    private lateinit var avatar: AvatarImageView
    private lateinit var image: ImageView
    private lateinit var contentTitle: TextView
    private lateinit var userName: TextView
    private lateinit var content: TextView
    private lateinit var time: TextView

    /**
     * Each cast fails at runtime if the layout gives that id to a view of another type.
     */
    private fun assignViews() {
        avatar = itemView.findViewByIdCompat(R.id.avatar) as AvatarImageView
        image = itemView.findViewByIdCompat(R.id.image) as ImageView
        contentTitle = itemView.findViewByIdCompat(R.id.content_title) as TextView
        userName = itemView.findViewByIdCompat(R.id.user_name) as TextView
        content = itemView.findViewByIdCompat(R.id.content) as TextView
        time = itemView.findViewByIdCompat(R.id.time) as TextView
    }

    override fun init() {
        assignViews()
        // The listener reads avatarClickAction when the click happens, so a later assignment still
        // applies to this holder. While it is null, a click does nothing.
        avatar.setOnClickListener { avatarClickAction?.action(this) }

    }

    override fun updateWithItem(item: FavoriteModel) {
        val user = item.user
        val feedCard = item.feedCard
        val postCard = feedCard?.postCard

        // When user is null, the avatar and name keep whatever the holder showed before.
        if (user != null) {
            avatar.updateItem(pageLifecycle, user.icon, user.verifications, user.verificationList)
            userName.text = user.name
        }

        if (postCard != null) {
            // An empty title uses the fallback string instead of the formatted one.
            if (postCard.title == "") {
                content.text = itemView.resources
                        .getString(R.string.development_item_content_empty)
            } else {
                val str = itemView.resources
                        .getString(R.string.development_item_content,
                                postCard.title)

                // The colour runs from index 2 to the end of the formatted string. For a
                // 12-character string, characters 2 through 11 are coloured.
                content.text = Utils.setTextColor(itemView.context,
                        str, 2, str.length,
                        itemView.findColor(R.color.lanse_1))
            }
            time.text = Utils.getTimeStr(item.createdAt)

            // Every type other than "text" takes the picture path, even when it has no images.
            if (postCard.type != "text") {
                contentTitle.visibility = View.INVISIBLE
                image.visibility = View.VISIBLE
                val imageEntities = postCard.images
                // Only the first image is shown. Its URL is the image server URL plus the
                // formatted string built from user_id, "g" and img_id.
                if (imageEntities != null && imageEntities.size > 0) {
                    val imageEntity = imageEntities[0]
                    val postfix = itemView.resources
                            .getString(R.string.image_url,
                                    imageEntity.user_id, "g",
                                    imageEntity.img_id)
                    val imageUrl = Urls.API_IMAGE_SERVER_URL + postfix
                    ImageLoaderUtils.displayImage(pageLifecycle, imageUrl, image)
                } else {
                    // Clearing the view stops a recycled holder from showing the previous entry's
                    // picture.
                    ImageLoaderUtils.clearView(pageLifecycle, itemView.context, image)
                }
            } else {
                image.visibility = View.INVISIBLE
                contentTitle.visibility = View.VISIBLE
                contentTitle.text = postCard.title
            }
        } else {
            // This runs only when there is no post card. If the video card is also null, the
            // content, time and picture all keep their earlier values.
            val videoCard = feedCard?.videoCard
            if (videoCard != null) {
                if (videoCard.title.isEmpty()) {
                    content.text = itemView.resources
                            .getString(R.string.development_item_content_empty)
                } else {
                    val str = itemView.resources
                            .getString(R.string.development_item_content,
                                    videoCard.title)

                    content.text = Utils.setTextColor(itemView.context,
                            str, 2, str.length,
                            itemView.findColor(R.color.lanse_1))

                }
                time.text = Utils.getTimeStr(item.createdAt)
                contentTitle.visibility = View.INVISIBLE
                image.visibility = View.VISIBLE

                val coverDetail = videoCard.coverDetail
                // A non-empty coverDetail.url wins over cover. If both are empty, the picture is
                // not cleared and keeps what it showed before.
                if (coverDetail != null && coverDetail.url?.isNotEmpty() == true) {
                    ImageLoaderUtils.displayImage(pageLifecycle, coverDetail.url!!, image)
                } else if (videoCard.cover.isNotEmpty()) {
                    ImageLoaderUtils.displayImage(pageLifecycle, videoCard.cover, image)
                }

            }
        }
    }

    companion object {

        @JvmStatic
        fun make(pageLifecycle: PageLifecycle): FavoriteViewHolder {
            // The view comes from BaseViewHolder.makeView for this class, and the lifecycle is
            // kept for the image loads in updateWithItem.
            return FavoriteViewHolder(pageLifecycle, BaseViewHolder.makeView(FavoriteViewHolder::class.java))
        }
    }
}

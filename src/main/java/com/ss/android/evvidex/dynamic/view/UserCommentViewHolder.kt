/*
 * Binds one comment notification to a list row: the commenter's avatar, time and text, a heading,
 * and a preview of the commented post or video. updateWithItem fills the user part first, then
 * takes the heading from the comment title or the user's name, then hides both preview views and
 * shows at most one of them based on what the feed card holds. Taps go out through three optional
 * actions: userClickAction gets the user, commentClickAction gets this holder, and
 * contentClickAction gets this holder plus a kind tag. init must run before binding because it
 * assigns the lateinit views.
 */
package com.ss.android.evvidex.dynamic.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.AvatarImageView
import com.ss.android.evvidex.dynamic.model.CommentMsgModel
import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.util.action.Action1
import platform.util.action.Action2

@LayoutResource(R.layout.review_comment_item)
class UserCommentViewHolder private constructor(val pageLifecycle: PageLifecycle, itemView: View) : BaseViewHolder<CommentMsgModel>(itemView) {
    var userClickAction: Action1<UserModel>? = null
    /**
     * The string argument names the kind of content tapped: "post" comes from the post preview
     * image or title, and "video" from the video cover.
     */
    var contentClickAction: Action2<UserCommentViewHolder, String>? = null
    var commentClickAction: Action1<BaseViewHolder<CommentMsgModel>>? = null

    private lateinit var mAvatarImage: AvatarImageView
    private lateinit var mUserName: TextView
    private lateinit var mContent: TextView
    private lateinit var mTime: TextView
    private lateinit var mPicImage: ImageView
    private lateinit var mContentTitle: TextView
    override fun init() {
        mAvatarImage = itemView.findViewByIdCompat(R.id.avatar) as AvatarImageView
        mUserName = itemView.findViewByIdCompat(R.id.user_name) as TextView
        mContent = itemView.findViewByIdCompat(R.id.content) as TextView
        mTime = itemView.findViewByIdCompat(R.id.time) as TextView
        mPicImage = itemView.findViewByIdCompat(R.id.image) as ImageView
        mContentTitle = itemView.findViewByIdCompat(R.id.content_title) as TextView
    }

    override fun updateWithItem(commentSlef: CommentMsgModel) {
        val user = commentSlef.user
        val postInfo = commentSlef.feedCard.postCard
        val videoInfo = commentSlef.feedCard.videoCard
        // With a null user the avatar, time and content are left untouched, so a recycled row
        // keeps the previous comment's values and click listeners.
        if (user != null) {
            mAvatarImage.updateItem(pageLifecycle, user.icon, user.verifications, user.verificationList)
            mAvatarImage.setOnClickListener(View.OnClickListener {
                userClickAction?.action(user)
            })
            mTime.text = Utils.getTimeStr(commentSlef.createdAt)
            mContent.text = commentSlef.content
            mContent.setOnClickListener(View.OnClickListener {
                commentClickAction?.action(this@UserCommentViewHolder)
            })
        }
        // A non-empty comment title takes precedence; otherwise the user's name is followed by a
        // fixed suffix, and with neither the heading keeps its old text.
        if (commentSlef.title != null && commentSlef.title.isNotEmpty()) {
            mUserName.text = commentSlef.title
        } else if (user != null) {
            mUserName.text = "${user.name}   评论了你"
        }

        // Both preview views are reset on every bind so that only the branch below decides what
        // shows; INVISIBLE rather than GONE keeps their space in the layout.
        mContentTitle.visibility = View.INVISIBLE
        mPicImage.setVisibility(View.INVISIBLE)

        if (postInfo != null) {
            // Non-text posts show the first image. With a null or empty image list the view is
            // made visible and cleared, and its listener is removed.
            if ("text" != postInfo.getType()) {
                mPicImage.visibility = View.VISIBLE
                val mImages = postInfo.images

                if (mImages != null && !mImages.isEmpty()) {
                    val image = mImages[0]
                    // The image_url resource is formatted with the uploader id, the literal "g"
                    // and the image id, and the result is appended to the image server base URL.
                    val imgUrlFormat = itemView.resources.getString(R.string.image_url, image.user_id, "g", image.img_id)
                    val url = Urls.API_IMAGE_SERVER_URL + imgUrlFormat
                    ImageLoaderUtils.displayImage(pageLifecycle, url, mPicImage)
                    mPicImage.setOnClickListener(View.OnClickListener {
                        contentClickAction?.action(this@UserCommentViewHolder, "post")
                    })
                } else {
                    ImageLoaderUtils.clearView(pageLifecycle, itemView.context, mPicImage)
                    mPicImage.setOnClickListener(null)
                }
            } else if (postInfo.title_image != null) {
                mPicImage.visibility = View.VISIBLE
                val url = postInfo.title_image.url
                ImageLoaderUtils.displayImage(pageLifecycle, url, mPicImage)
                mPicImage.setOnClickListener(View.OnClickListener {
                    contentClickAction?.action(this@UserCommentViewHolder, "post")
                })
            } else {
                // A text post with no title image falls back to showing the post title as text.
                mContentTitle.visibility = View.VISIBLE
                mContentTitle.text = postInfo.title
                mContentTitle.setOnClickListener(View.OnClickListener {
                    contentClickAction?.action(this@UserCommentViewHolder, "post")
                })
            }
        } else if (videoInfo != null) {
            mPicImage.visibility = View.VISIBLE

            val url = videoInfo.cover
            ImageLoaderUtils.displayImage(pageLifecycle, url, mPicImage)
            mPicImage.setOnClickListener(View.OnClickListener {
                contentClickAction?.action(this@UserCommentViewHolder, "video")
            })
        }
    }

    companion object {

        @JvmStatic
        fun make(pageLifecycle: PageLifecycle): UserCommentViewHolder {
            return UserCommentViewHolder(pageLifecycle, makeView(UserCommentViewHolder::class.java))
        }
    }
}

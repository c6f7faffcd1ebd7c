/*
 * Renders the header of a picture post: author avatar and name, a follow toggle, publish time,
 * read count, one text line that joins title and content, and a grid of images placed by absolute
 * margins inside one container. setPost stores the post and binds it. showImages creates one
 * LazyImageView per image, records each row's top offset in imageOffsets, and groups that row's
 * views in imageViews under the same offset. updateImageVisibility combines those offsets with the
 * container's screen position to load rows that reach the screen and clear the others, so it needs
 * a prior setPost that got as far as showImages.
 */
package com.ss.android.evvidex.detail.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.view.AvatarImageView
import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.util.action.Action1
import platform.util.action.Action2

class BlogDetailPicHeaderView(context: Context) : FrameLayout(context) {
    private lateinit var ivAvatar: AvatarImageView
    private lateinit var tvUserName: TextView
    private lateinit var tvPostTime: TextView
    private lateinit var flContainer: FrameLayout
    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: TextView
    private lateinit var mFollowBtn: CheckBox
    private lateinit var mReadCounttv: TextView

    /**
     * Kept in a field so image click listeners read the bound post when clicked, not when created.
     */
    private var post: PostCard? = null
    var followClickAction: Action2<CheckBox, PostCard>? = null
    var userClickAction: Action2<String, PostCard>? = null
    var imageClickAction: Action2<ImageEntity, PostCard>? = null
    var tagClickAction: Action1<TagEntity>? = null
    var allLikeClickAction: Action1<PostCard>? = null
    var tagId = ""

    private lateinit var imageOffsets: IntArray
    /**
     * Keyed by a row's top offset in pixels, with the row's image views as the value, so a row can
     * be looked up straight from an imageOffsets entry.
     */
    private val imageViews: SparseArray<ArrayList<LazyImageView>> = SparseArray()

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_blog_detail_pic_header_view, this)
        initViews()
    }

    private fun initViews() {
        ivAvatar = findViewByIdCompat(R.id.iv_avatar) as AvatarImageView
        tvUserName = findViewByIdCompat(R.id.tv_user_name) as TextView
        tvPostTime = findViewByIdCompat(R.id.tv_post_time) as TextView
        flContainer = findViewByIdCompat(R.id.fl_container) as FrameLayout
        tvTitle = findViewByIdCompat(R.id.tv_title) as TextView
        tvDesc = findViewByIdCompat(R.id.tv_desc) as TextView

        // Lifts any line limit so the full combined title and content can show.
        tvDesc.maxLines = Int.MAX_VALUE

        mFollowBtn = findViewByIdCompat(R.id.follow_btn) as CheckBox
        mReadCounttv = findViewByIdCompat(R.id.tv_read_count) as TextView
    }

    fun setPost(pageLifecycle: PageLifecycle, post: PostCard?) {
        // Stored before binding because the image click listeners built during bindPost read this
        // field.
        this.post = post
        bindPost(pageLifecycle, post)
    }


    /**
     * 更新可见图片的加载状态
     */
    fun updateImageVisibility(isOnScreen: Boolean) {
        if (isOnScreen) {
            val locationOnScreen = intArrayOf(0, 0)
            flContainer.getLocationOnScreen(locationOnScreen)
            // Index 1 of getLocationOnScreen is the y position, which is negative once the
            // container scrolls above the screen top.
            val containerTop = locationOnScreen[1]

            val screenHeight = context.resources.displayMetrics.heightPixels

            // Each row spans from its own offset to the next row's offset, and the last row ends
            // at the container bottom. Example: offsets [0, 302], container height 600,
            // containerTop -400, screen 1920 gives row 0 from -400 to -98, which is cleared, and
            // row 1 from -98 to 200, which is loaded.
            imageOffsets.forEachIndexed { index, offset ->
                val imageTop = offset + containerTop
                val imageBottom = (if (index < imageOffsets.size - 1) {
                    imageOffsets[index + 1]
                } else {
                    flContainer.height
                }) + containerTop

                // 第一种情形，应该显示的开始和结束均小于 0，screen 在 图片下方
                if (imageBottom < 0) {
                    imageViews[offset].forEach {
                        it.setLoaded(false)
                    }
                }
                // 第二种情形，应该显示的结束在 0 和 Screen 的高度之间
                else if (imageBottom >= 0 && imageBottom < screenHeight) {
                    imageViews[offset].forEach {
                        it.setLoaded(true)
                    }
                }
                // 第三种情形，应该显示的开始和结束之间包含了Screen
                else if (imageTop <= screenHeight && imageBottom >= screenHeight) {
                    imageViews[offset].forEach {
                        it.setLoaded(true)
                    }
                }
                // 第四种情形，应该显示的开始和结束都大于 Screen 的高度，说明图片在 screen 下方
                else if (imageTop > screenHeight) {
                    imageViews[offset].forEach {
                        it.setLoaded(false)
                    }
                } else {
                    imageViews[offset].forEach {
                        it.setLoaded(false)
                    }
                }
            }
        } else {
            // When the header is off screen, every row is cleared whatever its position; max is -1
            // when nothing has been laid out.
            val max = imageViews.size() - 1
            if (max >= 0) {
                for (i in 0..max) {
                    val views = imageViews.valueAt(i)
                    views.forEach {
                        it.setLoaded(false)
                    }
                }
            }
        }
    }

    private fun bindPost(pageLifecycle: PageLifecycle, post: PostCard?) {
        // With no post or no site nothing is rebound, so the earlier content stays and
        // imageOffsets is not set.
        post ?: return
        val curSite = post.site ?: return
        val isSelf = curSite.site_id == AccountManager.instance().userId
        // A post by the signed-in user gets no follow button.
        if (isSelf) {
            mFollowBtn.visibility = View.GONE
        } else {
            mFollowBtn.visibility = View.VISIBLE
            bindFollowButton(curSite = curSite)
            // The CheckBox has already flipped its checked state when this runs; its text and
            // colour change only through bindFollowButton.
            mFollowBtn.setOnClickListener { v ->
                followClickAction?.action(v as CheckBox, post)
            }
        }

        showImages(pageLifecycle, post.mItemList)
        // The title is never shown on its own; it is folded into tvDesc instead.
        tvTitle.visibility = View.GONE
        val content = post.content ?: ""
        val title = post.title.toString().trim()
        val titleAndContent = combineTitleAndContent(title, content)
        // Hidden only when both title and content are empty.
        tvDesc.visibility = if (TextUtils.isEmpty(titleAndContent)) View.GONE else View.VISIBLE
        tvDesc.text = titleAndContent

        tvPostTime.text = post.formatPrettyPublishAtTime
        ivAvatar.updateItem(
                pageLifecycle,
                curSite.icon, curSite.verifications, curSite.verification_list
        )
        tvUserName.text = curSite.name
        // One listener is shared by avatar and name, and both report the post's author_id.
        val userClickListener = OnClickListener {
            userClickAction?.action(post.author_id, post)
        }
        ivAvatar.setOnClickListener(userClickListener)
        tvUserName.setOnClickListener(userClickListener)

        mReadCounttv.text = "${post.views}人阅读"

    }

    /**
     * Example: "A" and "B" give "A·B"; when one side is empty, only the other is returned, with no
     * separator.
     */
    private fun combineTitleAndContent(title: String, content: String): String {
        val builder = StringBuilder()
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            return ""
        }

        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            builder.append(title).append("·").append(content)
        } else if (TextUtils.isEmpty(title)) {
            builder.append(content)
        } else {
            builder.append(title)
        }
        return builder.toString()
    }

    /**
     * Can be called again to refresh the button after the follow state changes. Following plus
     * follower shows the mutual label. The text colour depends on the checked state.
     */
    fun bindFollowButton(curSite: SiteEntity) {
        mFollowBtn.isChecked = curSite.is_following
        if (curSite.is_following) {
            mFollowBtn.text = "已关注"
            if (curSite.is_follower) {
                mFollowBtn.text = "互相关注"
            }
        } else {
            mFollowBtn.text = "关注"
        }
        mFollowBtn.setTextColor(if (mFollowBtn.isChecked) Color.BLACK else Color.WHITE)
    }

    private fun showImages(pageLifecycle: PageLifecycle, contents: List<List<ImageEntity>>) {
        // Old views are removed so rebinding does not stack a second grid.
        flContainer.removeAllViews()
        val resources = resources
        // A 2dp gap in pixels, for example 6 at density 3.
        val space = Math.round(2 * resources.displayMetrics.density)

        // 每行图片的上边距
        imageOffsets = IntArray(contents.size)

        // Cleared so offsets from an earlier post do not leave stale rows.
        imageViews.clear()

        var offsetTop = 0
        // Example: a row of two 300x200 images with a 6 px gap puts the images at left 0 and left
        // 306, and the next row starts at top 206.
        contents.forEachIndexed { index, row ->
            imageOffsets[index] = offsetTop
            imageViews.put(offsetTop, ArrayList<LazyImageView>())

            var offsetLeft = 0
            row.forEachIndexed { index, image ->
                val imageView = LazyImageView(pageLifecycle, context)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                val w = image.showWidth.toInt()
                val h = image.showHeight.toInt()

                val lp = LayoutParams(w, h)
                lp.leftMargin = offsetLeft
                lp.topMargin = offsetTop
                imageView.layoutParams = lp
                imageView.setOnClickListener {
                    post?.let { post ->
                        imageClickAction?.action(image, post)
                    }
                }
                flContainer.addView(imageView)
                // Only the URL is prepared here and stored in the tag; the actual load waits for
                // setLoaded(true).
                val url: String = resources.getString(R.string.image_url, image.getUser_id(), "l", image.getImg_id())
                imageView.tag = Urls.API_IMAGE_SERVER_URL + url
                imageViews[offsetTop].add(imageView)
                offsetLeft += w + space
            }

            // The next row starts below this row's first image plus the gap.
            offsetTop += row[0].showHeight.toInt() + space
        }

    }

    /**
     * Loads only on a change from not loaded to loaded and clears only on the reverse, so repeated
     * calls with the same value do nothing. This lets updateImageVisibility call it on every pass.
     */
    class LazyImageView(private val lifecycle: PageLifecycle, context: Context?) : ImageView(context) {
        private var isLoaded = false

        fun setLoaded(create: Boolean) {
            if (isLoaded != create) {
                if (create) {
                    // Relies on the tag being set, as showImages does, before the first load.
                    val url = tag.toString()
                    ImageLoaderUtils.displayImage(lifecycle, url, this)
                } else {

                    ImageLoaderUtils.clearView(lifecycle, context, this)
                }
            }
            isLoaded = create
        }

    }

}

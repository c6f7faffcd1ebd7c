/*
 * Picture detail overlay panel that inflates its layout, caches its child views and sends taps on
 * each button group to host-supplied Action0 callbacks. bind() takes a PostCard, fills the counts
 * and icons, and picks which of two alternative button pairs is visible. The public update methods
 * can later refresh a single part, such as the like state after a tap. Click handlers read the
 * action fields only when tapped, so the host may assign actions after construction.
 * updateTitleWithIndex relies on bind() having stored the post first.
 */
package com.ss.android.evvidex.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.feed.view.BaseFeedViewHolder
import platform.android.extension.bind
import platform.android.extension.findDrawable
import platform.android.extension.noDoubleClick
import platform.android.extension.visible
import platform.http.PageLifecycle
import platform.util.action.Action0

class PicDetailPanelView : FrameLayout {
    private lateinit var titleText: TextView
    private lateinit var likeLayout: ViewGroup

    private lateinit var likeIcon: ImageView
    private lateinit var likeDot: TextView

    /**
     * Records whether bind() left the topic tag shown, so that setTitleVisibleOrNot(true) does not
     * reveal a tag that bind() chose to hide.
     */
    private var mCurrentPlayFeedCircleTagShown = false

    private lateinit var commentLayout: ViewGroup

    private lateinit var commentIcon: ImageView
    private lateinit var commentDot: TextView

    private lateinit var shareLayout: ViewGroup
    private lateinit var shareIcon: ImageView
    private lateinit var wallpaperLayout: ViewGroup
    private lateinit var wallpaperIcon: ImageView
    private lateinit var downloadCountText: TextView
    private lateinit var shareCountText: TextView
    private lateinit var nextGroupLayout: ViewGroup
    private lateinit var starGroupLayout: ViewGroup
    private lateinit var collectIcon: ImageView
    private lateinit var collectLayout: ViewGroup
    private lateinit var workTopLayout: View
    private lateinit var workTopIcon: ImageView
    private lateinit var workTopText: TextView
    private val ivStarImage by bind<ImageView>(R.id.pic_detail_iv_star)
    private val ivStarText by bind<TextView>(R.id.pic_detail_tv_star)
    private val mCircleTagTv by bind<TextView>(R.id.tv_pic_detail_topic_tag)


    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The layout must be inflated before bindViews(), because findViewById needs the children to
     * exist. bindClicks() must come after bindViews(), since it touches lateinit layouts that
     * would throw if unassigned.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.pic_detail_panel_view, this)

        bindViews()
        bindClicks()
    }

    private fun bindViews() {
        titleText = findViewById(R.id.tv_title)
        likeLayout = findViewById(R.id.fl_like)
        likeIcon = findViewById<ImageView>(R.id.iv_like)
        likeDot = findViewById<TextView>(R.id.iv_like_dot)
        commentLayout = findViewById(R.id.fl_comment)
        commentIcon = findViewById<ImageView>(R.id.iv_comment)
        commentDot = findViewById<TextView>(R.id.iv_comment_dot)
        shareLayout = findViewById(R.id.fl_share)
        shareIcon = findViewById<ImageView>(R.id.iv_share)
        wallpaperLayout = findViewById(R.id.fl_wallpaper)
        wallpaperIcon = findViewById<ImageView>(R.id.iv_set_wallpaper)
        downloadCountText = findViewById(R.id.pic_detail_tv_download_count)
        shareCountText = findViewById(R.id.pic_detail_tv_share_count)
        nextGroupLayout = findViewById(R.id.pic_detail_panel_rl_next)
        starGroupLayout = findViewById(R.id.pic_detail_panel_cl_star)
        collectLayout = findViewById(R.id.pic_detail_panel_rl_collect)
        collectIcon = findViewById(R.id.pic_detail_panel_iv_collect_icon)
        workTopLayout = findViewById(R.id.pic_detail_panel_rl_top)
        workTopIcon = findViewById(R.id.pic_detail_panel_iv_top_icon)
        workTopText = findViewById(R.id.tv_pic_detail_panel_tv_work_top)
    }

    private fun bindClicks() {
        // Each handler reads its action field at tap time, so a null action turns the tap into a
        // no-op.
        likeLayout.noDoubleClick {
            likeAction?.action()
        }

        commentLayout.noDoubleClick {
            commentAction?.action()
        }

        shareLayout.noDoubleClick {
            shareAction?.action()
        }

        wallpaperLayout.noDoubleClick {
            wallpaperAction?.action()
        }

        //下一组
        nextGroupLayout.noDoubleClick {
            this.nextGroupAction?.action()
        }

        starGroupLayout.noDoubleClick {
            this.starAction?.action()
        }

        collectLayout.noDoubleClick {
            collectAction?.action()
        }

        workTopLayout.noDoubleClick {
            workTopAction?.action()
        }

    }

    /**
     * Callbacks set by the host; any left null are ignored.
     */
    var commentInputAction: Action0? = null
    var likeAction: Action0? = null
    var commentAction: Action0? = null
    var shareAction: Action0? = null
    var wallpaperAction: Action0? = null
    var openDetailAction: Action0? = null
    var nextGroupAction: Action0? = null
    var starAction: Action0? = null
    var collectAction: Action0? = null
    var workTopAction: Action0? = null

    fun bind(pageLifecycle: PageLifecycle, post: PostCard, myUid: String) {
        this.post = post
        // The current title visibility is passed in, and the flag becomes true only when the
        // helper returns non-null.
        mCurrentPlayFeedCircleTagShown =
            BaseFeedViewHolder.updateTopicTagView(post, mCircleTagTv, pageLifecycle, false, titleText.visible) != null
        updateLike(post.is_favorite, post.favorites)
        updateComment(post.comments)
        updateDownload(post.downloads)
        updateShare(post.shares)
        updateCollect(post.isCollected)
        wallpaperIcon.setImageResource(R.drawable.ic_wallpaper)
        // The logged-in author gets the work-top toggle in place of collect; exactly one of the
        // two layouts is visible after bind.
        if (AccountManager.isLogin() && post.author_id == AccountManager.getUserId()) {
            collectLayout.visibility = View.GONE
            workTopLayout.visibility = View.VISIBLE
            updateWorkTop(post.isWorkTop)
        } else {
            workTopLayout.visibility = View.GONE
            collectLayout.visibility = View.VISIBLE
        }
        // The star group replaces the next-group button only when the user is logged in, the post
        // has a toTopTag, and canStarWork accepts that tag's id; otherwise next-group shows.
        if (AccountManager.isLogin() && post.toTopTag != null && post.canStarWork(post.toTopTag?.tag_id)) {
            nextGroupLayout.visibility = View.GONE
            starGroupLayout.visibility = View.VISIBLE
            updateStar(post.ownerWorkStar)
        } else {
            nextGroupLayout.visibility = View.VISIBLE
            starGroupLayout.visibility = View.GONE
        }
    }

    /**
     * Set by bind() and read by updateTitleWithIndex; it stays null until the first bind.
     */
    var post: PostCard? = null

    fun updateLike(liked: Boolean, count: Int) {
        val resId: Int = if (liked) {
            R.drawable.feed_like_red
        } else {
            R.drawable.pic_detail_like_unchecked_white
        }
        likeIcon.setImageDrawable(findDrawable(resId))
        // The badge hides only at exactly zero, so a negative count would still show.
        // updateDownload and updateShare instead test count > 0.
        likeDot.visible = count != 0
        // Large values are capped, for example 12345 displays as "9999".
        likeDot.text = "${clampCount(count)}"
    }

    private fun updateComment(count: Int) {
        commentDot.visible = count != 0
        commentDot.text = "${clampCount(count)}"
    }

    fun updateDownload(count: Int) {
        downloadCountText.visible = count > 0
        downloadCountText.text = "${clampCount(count)}"
    }

    fun updateShare(count: Int) {
        shareCountText.visible = count > 0
        shareCountText.text = "${clampCount(count)}"
    }

    fun updateTitleWithIndex(index: Int) {
        // Does nothing if bind() has not stored a post yet.
        post?.let { post ->
            var title = String.format("%d/%d %s", (index + 1), post.images?.size ?: 0, post.title)
            // Non-empty content is appended after a middle dot, for example "1/5 Cats · text".
            if (!post.content.isNullOrEmpty()) {
                title += " · ${post.content}"
            }
            this.titleText.text = title
        }

    }

    /**
     * Caps only the upper end; zero and negative values pass through unchanged.
     */
    private fun clampCount(count: Int): Int {
        return if (count > 9999) 9999 else count
    }

    fun updateCollect(collected: Boolean) {
        collectIcon.setImageResource(if (collected)
            R.drawable.feed_collect
        else
            R.drawable.pic_detail_collect_unchecked_white)
    }

    /**
     * The label names the action a tap would take: when the work is already on top it offers
     * cancel, otherwise set.
     */
    fun updateWorkTop(workTop: Boolean) {
        if (workTop) {
            workTopIcon.setImageResource(R.drawable.pic_detail_work_top_checked)
            workTopText.text = context.resources.getString(R.string.cancel_work_top)

        } else {
            workTopIcon.setImageResource(R.drawable.pic_detail_work_top_unchecked)
            workTopText.text = context.resources.getString(R.string.set_work_top)
        }

    }

    /**
     * Same pattern as updateWorkTop: a starred work shows the filled icon and the cancel label.
     */
    fun updateStar(starred: Boolean) {
        if (starred) {
            ivStarImage.setImageResource(R.drawable.ic_star)
            ivStarText.text = context.resources.getString(R.string.cancel_work_star)

        } else {
            ivStarImage.setImageResource(R.drawable.ic_add_star)
            ivStarText.text = context.resources.getString(R.string.set_work_star)
        }

    }

    fun setTitleVisibleOrNot(visible: Boolean) {
        titleText.visible = visible
        // Showing the title brings the tag back only if bind() had shown it; hiding the title
        // always hides the tag.
        if (visible) {
            mCircleTagTv.visible = visible && mCurrentPlayFeedCircleTagShown
        } else {
            mCircleTagTv.visible = visible;
        }
    }

}

/*
 * Shows a video's header block (title, favorite, comment, collect, two share buttons, author
 * avatar, name and follow button) and passes taps to callbacks that the caller sets. In init the
 * layout is inflated, the views are looked up once and click listeners are attached. setVideoCard
 * then stores the card and fills the views from it. Taps that need card data do nothing until a
 * card is set, and the favorite and follow callbacks also receive a checked state. The public
 * set*State methods let callers refresh a single control after an action finishes, without
 * rebinding the whole card.
 */
package com.ss.android.evvidex.detail.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.Utils

import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.social.share.SharePlatform
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2

class VideoDetailHeadInfoView(context: Context) : FrameLayout(context) {
    private lateinit var titleLayout: View
    private lateinit var titleView: TextView
    private lateinit var favoriteButton: CheckedTextView
    private lateinit var commentView: TextView
    private lateinit var collectButton: CheckedTextView
    private lateinit var sharePyqView: ImageView
    private lateinit var shareWxView: ImageView
    private lateinit var avatarView: ImageView
    private lateinit var userNameView: TextView
    private lateinit var followButton: CheckedTextView

    var userClickAction: Action1<UserModel>? = null
    var shareClickAction: Action2<String, VideoCard>? = null
    var favoriteClickAction: Action2<Boolean, VideoCard>? = null
    var commentClickAction: Action0? = null
    var collectClickAction: Action0? = null
    var followClickAction: Action2<Boolean, VideoCard>? = null

    /**
     * Only setVideoCard assigns this, so the stored card and the shown views change together;
     * click handlers read it at tap time, not at bind time.
     */
    var videoCard: VideoCard? = null
        private set

    /**
     * Order matters: the views must be looked up before listeners are attached, since both use the
     * lateinit fields.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.video_detail_head_info_view, this)
        bindViews()
        setupClickListeners()
    }

    /**
     * 设置数据
     */
    fun setVideoCard(pageLifecycle: PageLifecycle, pVideoCard: VideoCard?) {
        // The card is stored even when it is null, which turns off the card-dependent taps, while
        // bindCard leaves the views showing the previous content.
        videoCard = pVideoCard
        bindCard(pageLifecycle, pVideoCard)
    }

    private fun bindViews() {
        titleLayout = findViewById(R.id.title_layout)
        titleView = findViewById(R.id.title)
        favoriteButton = findViewById(R.id.btn_favorite)
        commentView = findViewById(R.id.btn_comment)
        collectButton = findViewById(R.id.btn_collect)
        avatarView = findViewById(R.id.avatar_small)
        userNameView = findViewById(R.id.user_name)
        followButton = findViewById(R.id.btn_user_follow)
        sharePyqView = findViewById(R.id.btn_share_pyq)
        shareWxView = findViewById(R.id.btn_share_wchat)
    }

    fun setupClickListeners() {
        // Passes the button's current checked state; the button itself is not toggled here, so the
        // caller must update it through setFavoriteState.
        favoriteButton.noDoubleClick {
            if (videoCard != null) {
                favoriteClickAction?.action(favoriteButton.isChecked, videoCard!!)
            }
        }

        sharePyqView.noDoubleClick {
            if (videoCard != null) {
                shareClickAction?.action(SharePlatform.SHARE_TYPE_PYQ, videoCard!!)
            }
        }

        shareWxView.noDoubleClick {
            if (videoCard != null) {
                shareClickAction?.action(SharePlatform.SHARE_TYPE_WEIXIN, videoCard!!)
            }
        }

        commentView.noDoubleClick {
            commentClickAction?.action()
        }

        collectButton.noDoubleClick {
            collectClickAction?.action()
        }

        // The avatar and the name both report the author, and both ignore taps when the card has
        // no author.
        avatarView.noDoubleClick {
            if (videoCard != null && videoCard!!.author != null) {
                userClickAction?.action(videoCard?.author!!)
            }
        }
        userNameView.noDoubleClick {
            if (videoCard != null && videoCard!!.author != null) {
                userClickAction?.action(videoCard?.author!!)
            }
        }

        // Uses a plain click listener, unlike the other buttons. The checked state is flipped
        // first, so the callback gets the new state: tapping an unchecked button reports true.
        followButton.setOnClickListener {
            if (videoCard != null) {
                setFollowState(!followButton.isChecked, videoCard!!.isFollower)
                followClickAction?.action(followButton.isChecked, videoCard!!)
            }
        }
    }

    private fun bindCard(lifecycle: PageLifecycle, card: VideoCard?) {
        // A null card leaves every view unchanged.
        card?.apply {
            if (title.isNullOrEmpty()) {
                titleLayout.visibility = View.GONE
            } else {
                titleLayout.visibility = View.VISIBLE
                titleView.text = title
            }
            commentView.text = comments
            setFavoriteState(liked, favorites)
            // Only the checked flag is set here; the collect count text changes only through
            // setCollectState.
            collectButton.isChecked = isCollected
            val author = card.author
            ImageLoaderUtils.displayImage(lifecycle,  author?.icon, avatarView)
            userNameView.text = author?.name
            setFollowState(isFollowing, isFollower)
            // Overrides the text set from comments above, so a count of zero or less ends up as an
            // empty label.
            setCommentCount(getComments())
        }
    }

    fun setFavoriteState(isFavorite: Boolean, favoriteCount: Int) {
        favoriteButton.isChecked = isFavorite
        // For example, a count of 3 shows "3", while 0 or a negative count shows an empty label.
        if (favoriteCount > 0) {
            favoriteButton.text = favoriteCount.toString()
        } else {
            favoriteButton.text = ""
        }
    }

    fun setFollowState(isFollow: Boolean, follower: Boolean = false) {
        followButton.isChecked = isFollow
        // The label comes from Utils.getFollowText given both flags; follower is false when the
        // caller leaves it out.
        followButton.text  = Utils.getFollowText(isFollow, follower)
    }

    fun setCommentCount(commentCount: Int) {
        if (commentCount > 0) {
            commentView.text = commentCount.toString()
        } else {
            commentView.text = ""
        }
    }

    /**
     * Same count rule as setFavoriteState: only positive counts are shown.
     */
    fun setCollectState(isCollect: Boolean, collectCount: Int) {
        collectButton.isChecked = isCollect
        if (collectCount > 0) {
            collectButton.text = collectCount.toString()
        } else {
            collectButton.text = ""
        }
    }


}

/*
 * Builds a picture-detail header from an inflated layout: close button, site avatar and name,
 * follow button, play button and more button. Every constructor inflates the layout, looks up the
 * child views and then wires clicks, and each click reads its public nullable action field only
 * when it fires, so actions can be assigned any time after construction. bindData fills the views
 * from one post's site, and updateNameMaxWidth caps the name's width against the screen width.
 */
package com.ss.android.evvidex.detail.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.CircularImageView
import com.ss.android.evvidex.common.view.explore.HeaderUtils

import platform.android.extension.findDrawable
import platform.android.extension.findViewByIdCompat
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action0

class PicHeaderPanelView: FrameLayout {
    private lateinit var closeButton: ImageView
    private lateinit var avatarView: CircularImageView
    private lateinit var nameView: TextView
    private lateinit var followView: TextView
    private lateinit var playView: ImageView
    private lateinit var moreView: ImageView
    var closeAction: Action0? = null
    var avatarClickAction: Action0? = null
    var followAction: Action0? = null
    var playAction: Action0? = null
    var moreAction: Action0? = null
    private lateinit var postCard: PostCard

    constructor(context: Context?) : this(context, null)

    /**
     * Inflates into this view before initViews, because the lookups there search this view's
     * children.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs, 0) {
        View.inflate(getContext(), R.layout.pic_header_panel_view, this)
        // Must run before initClickListeners, which uses the lateinit views this sets.
        initViews()
        initClickListeners()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(getContext(), R.layout.pic_header_panel_view, this)
        initViews()
        initClickListeners()
    }

    private fun initViews() {
        closeButton = findViewByIdCompat(R.id.iv_close) as ImageView
        avatarView = findViewByIdCompat(R.id.iv_avatar) as CircularImageView
        nameView = findViewByIdCompat(R.id.tv_name) as TextView
        followView = findViewByIdCompat(R.id.tv_follow) as TextView
        playView = findViewByIdCompat(R.id.iv_play) as ImageView
        moreView = findViewByIdCompat(R.id.iv_more) as ImageView
    }

    /**
     * A listener whose action field is null does nothing.
     */
    private fun initClickListeners() {
        closeButton.setOnClickListener {
            closeAction?.action()
        }
        // The avatar and the name trigger the same action, so both open whatever avatarClickAction
        // does.
        avatarView.setOnClickListener { avatarClickAction?.action() }
        nameView.setOnClickListener { avatarClickAction?.action() }
        followView.setOnClickListener { followAction?.action() }
        playView.setOnClickListener { playAction?.action() }
        moreView.setOnClickListener { moreAction?.action() }
    }

    /**
     * The post is stored before the site check, so it is kept even when a null site leaves every
     * view as it was.
     */
    fun bindData(pageLifecycle: PageLifecycle, post: PostCard) {
        postCard = post
        val site = post.site ?: return
        val musicModel = post.musicModel
        // The play button is shown only for posts that carry a music model.
        if (musicModel != null) {
            playView.visibility = View.VISIBLE
        } else {
            playView.visibility = View.GONE
        }
        ImageLoaderUtils.displayImage(pageLifecycle, site.icon, avatarView)
        nameView.text = site.name
        // Hides the follow button when the signed-in user's id equals the site's id, so a user
        // cannot follow their own site.
        followView.setVisible(AccountManager.getUserId() != site.site_id)
        followView.text = Utils.getFollowText(site.is_following, site.is_follower)
        // The background shows the current state: followed style when is_following is true, follow
        // style otherwise.
        if (site.is_following) {
            followView.background = findDrawable(R.drawable.shape_pic_detail_followed)
        } else {
            followView.background = findDrawable(R.drawable.shape_pic_detail_follow)
        }
    }

    fun updateNameMaxWidth() {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val point = Point()
        manager.defaultDisplay.getSize(point)
        // The name gets the screen width minus HeaderUtils.dp2px(context, 276). For example, if
        // that call returns 828 on a 1080-pixel-wide display, the name's max width is 252.
        val maxWidth = point.x - HeaderUtils.dp2px(context, 276)
        nameView.maxWidth = maxWidth
    }

    /**
     * Exposes the follow view so callers can reach it directly.
     */
    fun getFollowView(): View = followView

}

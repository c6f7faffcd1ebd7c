/*
 * Fills the author row and the follow and reward download buttons under one wallpaper card, and
 * passes clicks to callbacks set by the caller. setCardModel stores the model and then binds it. A
 * video card builds a follow-only limit on the spot. A post card fetches a WallpaperLimitModel
 * through WallpaperApi and applies it when the response arrives. applyWallpaperLimit chooses which
 * buttons show, sets their labels and rebinds their clicks. Most click handlers read cardModel
 * when the click happens, so they act on the card bound last.
 */
package com.ss.android.evvidex.wallpaper.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.bdtracker.WallpaperApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.wallpaper.model.WallpaperCardModel
import com.ss.android.evvidex.wallpaper.model.WallpaperLimitModel
import platform.android.extension.findViewByIdCompat
import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.util.action.Action1
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Footer under a wallpaper showing the author's avatar and name, the follow and reward download
 * buttons and the share button. Clicks are reported through the Action1 callbacks with the current
 * card model.
 */
class WallpaperDisplayFooterView : FrameLayout {

    /**
     * The model from the latest setCardModel call. The share, follow and reward handlers read it
     * when clicked and do nothing while it is null. An async limit response compares against it to
     * detect a card that is no longer bound.
     */
    private var cardModel: WallpaperCardModel? = null

    private lateinit var followButton: Button
    private lateinit var rewardButton: Button

    //用户布局的个人信息部分
    private lateinit var userLayout: View
    private lateinit var avatarView: ImageView
    private lateinit var userNameView: TextView

    /**
     * Each callback receives the bound card and runs only when that card is non-null. An unset
     * callback makes its click do nothing.
     */
    var userClickAction: Action1<WallpaperCardModel>? = null
    var followClickAction: Action1<WallpaperCardModel>? = null
    var rewardClickAction: Action1<WallpaperCardModel>? = null
    var shareClickAction: Action1<WallpaperCardModel>? = null

    constructor(context: Context?) : this(context, null) {

    }

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.wallpaper_display_footer_view, this)
        initViews()
    }

    private fun initViews() {
        followButton = findViewById(R.id.follow_btn)
        rewardButton = findViewById(R.id.reward_btn)
        userLayout = findViewById(R.id.user_layout)
        avatarView = findViewByIdCompat(R.id.avatar_small) as ImageView
        userNameView = findViewByIdCompat(R.id.user_name) as TextView
        // The share listener is bound once here rather than per card, because it looks up
        // cardModel when clicked.
        findViewById<View>(R.id.share_btn).noDoubleClick { cardModel?.let { shareClickAction?.action(it) } }
    }

    /**
     * Stores the model before binding, so the staleness check in a fetch started by this bind sees
     * the new model. Passing null clears the stored model but leaves the views showing the
     * previous card.
     */
    fun setCardModel(pageLifecycle: PageLifecycle, model: WallpaperCardModel?) {
        this.cardModel = model
        bindCardModel(pageLifecycle, model)
    }

    fun getCardModel(): WallpaperCardModel? {
        return this.cardModel
    }

    private fun bindCardModel(lifecycle: PageLifecycle, model: WallpaperCardModel?) {
        model?.run {
            if (isVideo) {
                // A missing videoCard, postCard or site leaves the run block early. That also
                // skips bindUserLayoutClick, so the user row keeps the listener from an earlier
                // bind.
                var videoCard = model.videoCard ?: return@run
                ImageLoaderUtils.displayImage(lifecycle, videoCard.author?.icon, avatarView)
                userNameView.text = videoCard.author?.name
                val wallpaperLimitModel = WallpaperLimitModel()
                // Video cards always require following and never fetch a limit. An unknown follow
                // state counts as not following.
                wallpaperLimitModel.isFollowing = videoCard.author?.isFollowing ?: false
                wallpaperLimitModel.authorRequireFollowing = true
                applyWallpaperLimit(wallpaperLimitModel)
            } else if (isPost) {
                var postCard = model.postCard ?: return@run
                var site = postCard.site ?: return@run
                ImageLoaderUtils.displayImage(lifecycle, site.icon, avatarView)
                userNameView.text = site.name

                // Only the first image's id is sent. The handler takes its lifecycle from the
                // view's context, and gets null when that context is not a PageLifecycle.
                WallpaperApi.fetchWallpaperLimit(postCard.post_id, postCard.images[0].img_id.toString(), object : JsonResponseHandler<WallpaperLimitModel>() {
                    override fun lifecycle(): PageLifecycle? = context as? PageLifecycle

                    override fun success(result: WallpaperLimitModel) {
                        onLimitLoaded(result)
                    }

                    fun onLimitLoaded(data: WallpaperLimitModel) {
                        // The result is cached on the site even when it arrives too late to be
                        // shown.
                        site.wallpaperLimit = data
                        // Stops when the footer was rebound to another card while the request was
                        // in flight. For example, card A starts a fetch and card B is bound before
                        // it returns: A's limit is stored on A's site but not drawn over B's
                        // buttons.
                        if (cardModel !== model) return
                        applyWallpaperLimit(site.wallpaperLimit)
                    }
                })
            }
            bindUserLayoutClick(model)
        }
    }

    private fun bindUserLayoutClick(model: WallpaperCardModel?) {
        // Unlike the other handlers, this one captures the model passed in, not cardModel at click
        // time.
        userLayout.noDoubleClick { model?.let { userClickAction?.action(it) } }
    }

    /**
     * Each button is shown only when the author requires that action. Its label switches between
     * two texts depending on whether the user has already followed or rewarded.
     */
    fun applyWallpaperLimit(wallpaperLimit: WallpaperLimitModel) {
        if (wallpaperLimit.authorRequireFollowing) {
            followButton.setVisible(true)
            if (wallpaperLimit.isFollowing) {
                followButton.text = "已关注，立即下载"
            } else {
                followButton.text = "关注后下载"
            }
        } else {
            followButton.setVisible(false)
        }

        if (wallpaperLimit.authorRequireReward) {
            rewardButton.setVisible(true)
            if (wallpaperLimit.isReward) {
                rewardButton.text = "已打赏，立即下载"
            } else {
                rewardButton.text = "打赏后下载"
            }
        } else {
            rewardButton.setVisible(false)
        }

        // Listeners are reattached on every apply, replacing earlier ones.
        followButton.noDoubleClick { cardModel?.let { followClickAction?.action(it) } }
        // The reward button disables itself before calling back. It becomes clickable again only
        // through setRewardDownLoadClickAble.
        rewardButton.noDoubleClick { cardModel?.let { rewardButton.isClickable = false;rewardClickAction?.action(it) } }
    }

    /**
     * Passing false disables the follow button and starts a 2000 ms timer that re-enables it on
     * the main thread. A later call with true does not cancel a pending timer.
     */
    fun setFollowDownLoadClickAble(clickable: Boolean) {
        followButton.isClickable = clickable
        if (!clickable){
            Observable.timer(2000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({ followButton.isClickable = true }, { it.printStackTrace() })
        }
    }

    /**
     * Same timing rule as setFollowDownLoadClickAble, applied to the reward button.
     */
    fun setRewardDownLoadClickAble(clickable: Boolean) {
        rewardButton.isClickable = clickable
        if (!clickable){
            Observable.timer(2000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({ rewardButton.isClickable = true }, { it.printStackTrace() })
        }
    }

}

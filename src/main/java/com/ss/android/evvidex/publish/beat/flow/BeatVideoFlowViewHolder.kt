/*
 * A RecyclerView item for a vertical video feed: it binds a VideoCard's author, description,
 * music, cover and counters into its views, and reports its TextureView's surface lifecycle to a
 * callback along with the holder's adapter position. updateView fills the whole item and ends by
 * calling updateExtraInfo, which can also be called alone to refresh only the follow, like and
 * comment state. pause/resume and hideCover/showCover just toggle the play icon and cover image,
 * so the playback code calling them decides what is visible. Taps on the avatar, name, buttons,
 * video surface and make-same entry are routed through the adapter's child-click handling
 * registered in init.
 */
package com.ss.android.evvidex.publish.beat.flow

import android.graphics.Color
import android.graphics.SurfaceTexture
import android.graphics.drawable.ColorDrawable
import android.view.TextureView
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.base.recycler.bind
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.toActivity
import com.ss.android.evvidex.common.view.AvatarImageView
import platform.android.extension.setVisible
import platform.http.PageLifecycle

/**
 * The surface callback gets isDestroyed false when the surface becomes available and true when it
 * is destroyed; the position is adapterPosition at that moment, which can be
 * RecyclerView.NO_POSITION while adapter updates are pending.
 */
class BeatVideoFlowViewHolder(v: View, private val mSurfaceReadyListener: ((SurfaceTexture?, position: Int, isDestroyed: Boolean) -> Unit)?) : BaseViewHolder(v) {
    lateinit var textureView: TextureView
    /**
     * Both progress bars are public and looked up lazily for the playback code to drive; nothing
     * here changes them.
     */
    val loadingProgressView: ProgressBar by lazy {
        itemView.findViewById<ProgressBar>(R.id.beat_video_item_pb_load_progress)
    }
    val playProgressView: ProgressBar by lazy {
        itemView.findViewById<ProgressBar>(R.id.beat_video_item_pb_play_progress)
    }
    private val mUserAvatar by bind<AvatarImageView>(itemView, R.id.iv_avatar)
    private val mUserName by bind<TextView>(itemView, R.id.beat_video_item_tv_user_name)
    private val mFollowIcon by bind<CheckedTextView>(itemView, R.id.iv_follow_btn)
    private val mFavIcon by bind<ImageView>(itemView, R.id.iv_like_btn)
    private val mFavCountView by bind<TextView>(itemView, R.id.tv_like_count)
    private val mCommentCountView by bind<TextView>(itemView, R.id.tv_comment_count)
    private val mDescView by bind<TextView>(itemView, R.id.beat_video_item_tv_desc)
    private val mMusicNameView by bind<TextView>(itemView, R.id.beat_video_item_tv_music_name)
    private val mFilmAnimView by bind<View>(itemView, R.id.share_image_anim_view)
    private val mOriginMusicLayout by bind<View>(itemView, R.id.fl_music_image_layout)
    private val mPlayIcon by bind<View>(itemView, R.id.beat_video_item_iv_play_icon)
    private val mMakeSameEntryView by bind<View>(itemView, R.id.music_tool_bar_tv_make_same)
    private val mVideoCoverView by bind<ImageView>(itemView, R.id.beat_video_item_iv_video_cover)
    private val mShareImageIconView by bind<ImageView>(itemView, R.id.share_image)


    init {
        textureView = itemView.findViewById(R.id.beat_video_item_tv_texture)

        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
            }

            // Returning false tells TextureView not to release the SurfaceTexture itself, so
            // whoever receives the destroyed callback has to release it.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
                mSurfaceReadyListener?.invoke(surface, adapterPosition, true)
                return false
            }

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
                mSurfaceReadyListener?.invoke(surface, adapterPosition, false)
            }
        }

        addOnClickListener(R.id.iv_avatar)
                .addOnClickListener(R.id.beat_video_item_tv_user_name)
                .addOnClickListener(R.id.iv_follow_btn)
                .addOnClickListener(R.id.iv_like_btn)
                .addOnClickListener(R.id.iv_comment_btn)
                .addOnClickListener(R.id.iv_share_btn)
                .addOnClickListener(R.id.beat_video_item_tv_texture)
                .addOnClickListener(R.id.beat_video_item_iv_play_icon)
                .addOnClickListener(R.id.music_tool_bar_tv_make_same)
    }


    fun updateView(lifecycle: PageLifecycle, item: VideoCard) {
        // If the lifecycle has no activity, nothing is bound, including the counters from
        // updateExtraInfo.
        lifecycle.toActivity()?.apply {
            // With no author, the avatar and name keep whatever a recycled holder last showed.
            if (item.author != null) {
                val author = item.author!!
                val icon = author.icon
                val verifications = author.verifications
                mUserAvatar.updateItem(lifecycle, icon, verifications, author.verificationList)
                mUserName.text = getString(com.ss.android.evvidex.R.string.film_user_name_text, author.name)
            }
            mDescView.text = item.title
            // An empty title hides the description line entirely.
            mDescView.setVisible(item.title.isNotEmpty())
            if (item.musicModel != null) {
                mMusicNameView.setVisible(true)
                mMusicNameView.text = item.musicModel!!.musicName
            } else {
                mMusicNameView.setVisible(false)
            }
            mFilmAnimView.setVisible(false)
            // INVISIBLE keeps the music image area's layout space while hiding it.
            mOriginMusicLayout.visibility = View.INVISIBLE
            mMakeSameEntryView.setVisible(true)
            // Own cards get a lock drawable at the end of the user name; others have all compound
            // drawables cleared so a recycled holder loses the lock.
            if (item.isSelf) {
                mUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.ss.android.evvidex.R.drawable.film_private_lock_icon, 0)
            } else {
                mUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            ImageLoaderUtils.displayImage(lifecycle, item.cover, mVideoCoverView, ColorDrawable(Color.TRANSPARENT))
            // The logged-in user ID string is compared with the author's siteId as text, so userId
            // "42" and siteId 42 match and show the more icon; a missing author yields null and
            // falls to the share icon.
            if (AccountManager.instance().isLogin() && AccountManager.instance().userId == item.author?.siteId?.toString()) {
                mShareImageIconView.setImageResource(com.ss.android.evvidex.R.drawable.ic_more_music_album_container)
            } else {
                mShareImageIconView.setImageResource(com.ss.android.evvidex.R.drawable.ic_share_music_image)
            }
            updateExtraInfo(item)
        }
    }


    fun updateExtraInfo(item: VideoCard) {
        // Hidden first so a card without an author, or a recycled holder, never keeps the previous
        // item's follow button.
        mFollowIcon.setVisible(false)
        item.author?.let { userModel: UserModel ->
            val isSelf = AccountManager.instance().isLogin() && AccountManager.instance().userId == userModel.siteId.toString()

            mFollowIcon.isChecked = userModel.isFollowing
            // Shown only for other users' cards that are not yet followed.
            mFollowIcon.setVisible(!isSelf && !mFollowIcon.isChecked)
        }
        mFavIcon.isSelected = item.liked
        mFavCountView.text = item.favorites.toString()
        // A zero like count hides the number but the like icon still shows its selected state.
        mFavCountView.setVisible(item.favorites > 0)

        mCommentCountView.text = item.comments
        // The comment count is hidden when it is zero.
        mCommentCountView.setVisible(item.getComments() > 0)
    }


    /**
     * Paused shows the play icon over the video; resume hides it again.
     */
    fun pause() {
        mPlayIcon.setVisible(true)
    }

    fun resume() {
        mPlayIcon.setVisible(false)
    }

    /**
     * The cover image sits over the video surface, so hiding it reveals the rendered frames.
     */
    fun hideCover() {
        mVideoCoverView.setVisible(false)
    }

    fun showCover() {
        mVideoCoverView.setVisible(true)
    }

}

/*
 * Binds a MusicModel into a hot-music list row, showing its name, author, duration, hot label and
 * cover. Selecting a row turns the cover into a spinning circle with a loading indicator. The spin
 * is driven by three shared fields: mIsAnimate guards against starting or stopping twice,
 * mRotateAnimator holds the running animator, and mCurrentPlayTime keeps the elapsed time across a
 * pause. doUpdateWithItem stores this holder on the item, so code holding only the model can call
 * startAnimation and stopAnimation later. A spin starts only while pageLifecycle is active.
 */
package com.ss.android.evvidex.publish.view

import android.text.TextUtils
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.nineoldandroids.animation.ObjectAnimator
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.base.recycler.bind
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.photomovie.controller.MusicSameAlbumListActivity

import platform.http.PageLifecycle

import widget.RoundedImageView

@LayoutResource(R.layout.item_hot_music)
class HotMusicModelViewHolder(val pageLifecycle: PageLifecycle, itemView: View) : BaseHotMusicModelViewHolder(itemView) {

    private val mMusicLengthTextView: TextView by bind(itemView, R.id.tv_music_time_length)
    private val mFireLabelImageView: ImageView by bind(itemView, R.id.iv_hot_music)
    private val mMusicCoverImageView: RoundedImageView by bind(itemView, R.id.iv_music_cover)
    private val mMusicNameTextView: TextView by bind(itemView, R.id.tv_music_name)
    private val mAuthorNameTextView: TextView by bind(itemView, R.id.tv_author_name)
    private val mMusicCenterIv: ImageView by bind(itemView, R.id.music_center_iv)
    private val loadingIndicatorView: SLoadingIndicatorView by bind(itemView, R.id.loading_view)

    /**
     * Both tables are indexed by item.colorResIndex and are used only when the item has no cover
     * URL: the plate drawable for a selected row, the round-corner drawable otherwise.
     */
    private val mMusicPlateIntArray: SparseIntArray = MusicModel.getPlateDrawableList()
    private val mMusicRoundIntArray: SparseIntArray = MusicModel.getRoundCornerDrawableList()
    private val mCornerRadius: Float = itemView.context.resources.getDimension(R.dimen.hot_music_item_corner)
    /**
     * Half the item size, so using it as the corner radius turns the square cover into a circle; a
     * 100px item gets a radius of 50px.
     */
    private val mSizeRadius: Float = itemView.context.resources.getDimension(R.dimen.hot_music_item_size) / 2

    /**
     * Elapsed rotation time kept when the spin is paused, so a later startAnimation(true) resumes
     * from it instead of from zero.
     */
    var mCurrentPlayTime = 0L
    var mIsAnimate = false
    var mRotateAnimator: ObjectAnimator? = null

    override fun doInit() {
    }

    override fun getBlankViewResId(): Int {
        return R.id.blank_view
    }

    override fun doUpdateWithItem(item: MusicModel) {
        // The model keeps a back-reference to whichever holder bound it last, so the spin of a
        // recycled row can be controlled through its item.
        item.hotMusicViewHolder = this
        itemView.isSelected = item.isSelected()
        mMusicNameTextView.text = item.musicName
        mAuthorNameTextView.text = item.authorName
        mMusicLengthTextView.text = item.getDurationStr()
        if (TextUtils.isEmpty(item.coverUrl)) {
            if (item.isSelected()) {
                mMusicCoverImageView.setImageResource(mMusicPlateIntArray[item.colorResIndex])
            } else {
                mMusicCoverImageView.setImageResource(mMusicRoundIntArray[item.colorResIndex])
            }
        } else {
            ImageLoaderUtils.displayImage(pageLifecycle, item.coverUrl, mMusicCoverImageView, R.drawable.icon_default_select_music_cover)
        }
        mFireLabelImageView.setVisibility(if (item.isHot) View.VISIBLE else View.GONE)
        // The selected state controls the cover shape, the indicator, the spin and the centre icon
        // together, so each branch sets all four.
        if (item.isSelected()) {
            mMusicCoverImageView.cornerRadius = mSizeRadius
            loadingIndicatorView.setVisibility(View.VISIBLE)
            startAnimation(false)
            // The centre icon is shown only over a remote cover, not over a local plate drawable.
            if (!android.text.TextUtils.isEmpty(item.coverUrl)) {
                mMusicCenterIv.visibility = View.VISIBLE
            }
        } else {
            mMusicCoverImageView.cornerRadius = mCornerRadius
            loadingIndicatorView.setVisibility(View.GONE)
            // Passing false discards any saved play time, so a row that becomes selected again
            // starts spinning from zero.
            stopAnimation(false)
            mMusicCenterIv.visibility = View.GONE
        }
    }

    /**
     * Does nothing unless a spin is running. With isPause true, the elapsed time returned by
     * cancelRotation is kept for resuming; with false it is reset to 0. The cover's rotation is
     * set back to 0 degrees either way.
     */
    fun stopAnimation(isPause: Boolean) {
        if (mIsAnimate) {
            mIsAnimate = false
            val playTime = MusicSameAlbumListActivity.cancelRotation(mRotateAnimator, mMusicCoverImageView)
            if (isPause) {
                mCurrentPlayTime = playTime
            } else {
                mCurrentPlayTime = 0
            }
            mMusicCoverImageView.rotation = 0f
        }
    }

    /**
     * A spin starts only on an active page and only if none is running. It begins at
     * mCurrentPlayTime when resuming and at 0 otherwise. On an inactive page it stops instead,
     * passing isPause on so that a paused time is still saved.
     */
    fun startAnimation(isPause: Boolean) {
        if (pageLifecycle.isActive) {
            if (!mIsAnimate) {
                mIsAnimate = true
                mRotateAnimator = MusicSameAlbumListActivity.startRotation(mRotateAnimator, mMusicCoverImageView, 4000, if (isPause) mCurrentPlayTime else 0L, pageLifecycle)
            }
        } else {
            stopAnimation(isPause)
        }
    }

    companion object {
        @JvmStatic
        fun create(pageLifecycle: PageLifecycle): HotMusicModelViewHolder {
            val itemView = BaseViewHolder.makeView(HotMusicModelViewHolder::class.java)
            return HotMusicModelViewHolder(pageLifecycle, itemView)
        }

        @JvmStatic
        fun make(pageLifecycle: PageLifecycle): HotMusicModelViewHolder {
            return create(pageLifecycle)
        }
    }
}

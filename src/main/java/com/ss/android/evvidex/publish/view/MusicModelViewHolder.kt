/*
 * Binds a MusicModel into a list row and switches it between two looks by selection state.
 * Unselected rows show a rounded-corner cover, a play button and an optional hot label. Selected
 * rows show a circular spinning cover, a select button and a loading indicator. startAnimate and
 * stopAnimate share mIsRotate and mCurrentPlayTime, so a paused spin can later resume from the
 * stored progress. Spinning only starts once pageLifecycle has been set and is active.
 */
package com.ss.android.evvidex.publish.view

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.nineoldandroids.animation.ObjectAnimator
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.recycler.bind
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.photomovie.controller.MusicSameAlbumListActivity
import platform.http.PageLifecycle
import widget.RoundedImageView

class MusicModelViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val mCornerRadius: Float
    /**
     * Half of the item size; used as the corner radius, it turns the selected cover into a full
     * circle, while mCornerRadius gives unselected covers only rounded corners.
     */
    private val mSizeRadius: Float

    var mCurrentPlayTime: Long = 0 // 用于记录当前播放进度
    /**
     * Guards both startAnimate and stopAnimate, so repeated calls in the same state do nothing.
     */
    var mIsRotate: Boolean = false

    private val mMusicLengthTextView: TextView by bind(this, itemView, R.id.tv_music_time_length)

    private val mFireLabelImageView: ImageView by bind(this, itemView, R.id.iv_hot_music)

    private val mMusicCoverImageView: RoundedImageView by bind(this, itemView, R.id.music_album_iv)

    private val mMusicNameTextView: TextView by bind(this, itemView, R.id.tv_music_name)

    private val mAuthorNameTextView: TextView by bind(this, itemView, R.id.tv_author_name)

    private val mPlayMusicTv: TextView by bind(this, itemView, R.id.tv_play_music)

    private val mSelectMusicTv: TextView by bind(this, itemView, R.id.tv_select_music)

    private val mMusicCenterIv: ImageView by bind(this, itemView, R.id.music_center_iv)

    private val loadingIndicatorView: SLoadingIndicatorView by bind(this, itemView, R.id.loading_view)

    /**
     * Both arrays are indexed by item.colorResIndex and are used only when the item has no cover
     * URL: the plate drawable when selected, the round-corner drawable otherwise.
     */
    private val mMusicPlateIntArray = MusicModel.plateDrawableList

    private val mMusicRoundIntArray = MusicModel.roundCornerDrawableList

    var pageLifecycle: PageLifecycle? = null

    /**
     * Passed back into startRotation and replaced by its return value, so the same holder keeps
     * one animator reference across spins.
     */
    var mRotateAnimator: ObjectAnimator? = null

    init {
        mCornerRadius = itemView.context.resources.getDimension(R.dimen.select_music_item_corner)
        mSizeRadius = itemView.context.resources.getDimension(R.dimen.select_music_item_size) / 2
    }

    /**
     * No-op unless spinning; isPause keeps the elapsed time returned by cancelRotation for a later
     * startAnimate(true), otherwise progress is dropped to 0.
     */
    fun stopAnimate(isPause: Boolean) {
        if (mIsRotate) {
            mIsRotate = false
            val currentTime = MusicSameAlbumListActivity.cancelRotation(mRotateAnimator, mMusicCoverImageView) // 取消旋转
            if (isPause) {
                mCurrentPlayTime = currentTime // 设置当前的播放进度
            } else {
                mCurrentPlayTime = 0
            }
            // Cancelling can leave the cover at an in-between angle, so it is set back upright
            // here.
            mMusicCoverImageView.setRotation(0f)
        }
    }

    /**
     * 是否是从暂停状态启动的
     */
    fun startAnimate(isResume: Boolean) {
        if (mIsRotate) { // 已经在旋转了
            return
        }
        // Returning here leaves mIsRotate false, so a later call can still start the spin once the
        // lifecycle is set and active.
        if (pageLifecycle == null || !pageLifecycle!!.isActive) {
            return
        }
        mIsRotate = true // 标志设置为true，正在旋转
        // With isResume the spin starts from the stored mCurrentPlayTime; otherwise it starts from
        // 0.
        mRotateAnimator = MusicSameAlbumListActivity.startRotation(mRotateAnimator, mMusicCoverImageView, 4000, if (isResume) mCurrentPlayTime else 0, pageLifecycle)
    }

    fun updateWithItem(item: MusicModel) {
        // Hands this holder to the item, so the item keeps a reference to the row now showing it.
        item.setCurrentPlayViewHolder(this)
        itemView.isSelected = item.isSelected()
        mMusicNameTextView.text = item.musicName
        // Author "A" with suggestCount 12 gives "A   12" (three spaces); an empty author shows the
        // count alone.
        val suggestCount = if (TextUtils.isEmpty(item.authorName)) item.suggestCount else item.authorName + "   " + item.suggestCount
        mAuthorNameTextView.text = suggestCount
        // Without a cover URL a local drawable is used, picked by selection state and
        // colorResIndex.
        if (TextUtils.isEmpty(item.coverUrl)) {
            if (item.isSelected()) {
                mMusicCoverImageView.setImageResource(mMusicPlateIntArray.get(item.colorResIndex)) // 设置默认封面
            } else {
                mMusicCoverImageView.setImageResource(mMusicRoundIntArray.get(item.colorResIndex)) // 设置默认封面
            }
        } else {
            ImageLoaderUtils.displayImage(pageLifecycle, item.coverUrl, mMusicCoverImageView, R.drawable.icon_default_select_music_cover) // 设置封面
        }
        mMusicLengthTextView.text = item.getDurationStr()
        if (item.isSelected()) {
            mMusicCoverImageView.setCornerRadius(mSizeRadius)
            // Because startAnimate returns early when already spinning, rebinding an already
            // selected row keeps its current rotation instead of restarting it.
            startAnimate(false)
            loadingIndicatorView.visibility = View.VISIBLE
            mPlayMusicTv.visibility = View.INVISIBLE
            mSelectMusicTv.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(item.coverUrl)) { // 有封面的时候才显示中心的图标
                mMusicCenterIv.visibility = View.VISIBLE
            }
            mFireLabelImageView.visibility = View.GONE
        } else {
            mFireLabelImageView.visibility = if (item.isHot) View.VISIBLE else View.GONE
            mMusicCoverImageView.setCornerRadius(mCornerRadius)
            // Passing false discards progress, so the next selection of this row spins from the
            // start.
            stopAnimate(false)
            loadingIndicatorView.visibility = View.GONE
            mPlayMusicTv.visibility = View.VISIBLE
            mSelectMusicTv.visibility = View.INVISIBLE
            mMusicCenterIv.visibility = View.GONE
        }
    }
}

/*
 * Binds one RecyclerView row that shows up to two video cards side by side, each with a cover
 * image, a like count and a comment count. init sizes the row and looks up both slots' views once.
 * updateWithItem fills the first slot and fills or hides the second, using initItem for each slot.
 * Taps go through videoItemClickAction, which can be set at any time because each click reads it
 * when it fires.
 */
package com.ss.android.evvidex.mine.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils

import platform.android.extension.findViewByIdCompat
import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.util.action.Action1

@LayoutResource(R.layout.item_user_video_view)
class UserVideoViewHolder(val pageLifecycle: PageLifecycle, itemView : View) :BaseViewHolder<List<VideoCard>>(itemView){

    /**
     * Set in init to the application instance, not to an activity.
     */
    var mContext : Context? = null
    private lateinit var viewLayout_1 : View
    private lateinit var ivCoverImage_1 : ImageView
    private lateinit var tvLikeCount_1 : TextView
    private lateinit var tvCommentCount_1 : TextView
    private lateinit var viewLayout_2 : View
    private lateinit var ivCoverImage_2 : ImageView
    private lateinit var tvLikeCount_2 : TextView
    private lateinit var tvCommentCount_2 : TextView
    var videoItemClickAction : Action1<VideoCard>? = null

    override fun init() {
        mContext = EvviDexApplication.instance()
        // Example: a 1080 px wide screen gives 540 here and a row height of 540 * 9 / 16 = 303
        // after integer division; the row itself still spans the full width.
        var width = itemView.resources.displayMetrics.widthPixels / 2
        var height = width * 9 / 16
        var itemParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height)
        itemView.layoutParams = itemParams
        viewLayout_1 = itemView.findViewById<View>(R.id.itemView_1)
        ivCoverImage_1 = itemView.findViewByIdCompat(R.id.video_cover_image_1) as ImageView
        tvLikeCount_1 = itemView.findViewByIdCompat(R.id.video_like_1) as TextView
        tvCommentCount_1 = itemView.findViewByIdCompat(R.id.video_comment_1) as TextView
        viewLayout_2 = itemView.findViewById<View>(R.id.itemView_2)
        ivCoverImage_2 = itemView.findViewByIdCompat(R.id.video_cover_image_2) as ImageView
        tvLikeCount_2 = itemView.findViewByIdCompat(R.id.video_like_2) as TextView
        tvCommentCount_2 = itemView.findViewByIdCompat(R.id.video_comment_2) as TextView
    }

    /**
     * The list must hold at least one card, since index 0 is read without a check. Only the first
     * two cards are shown.
     */
    override fun updateWithItem(videoList: List<VideoCard>) {
        var item_1 = videoList[0]
        initItem(item_1, ivCoverImage_1, tvLikeCount_1, tvCommentCount_1)
        viewLayout_1.noDoubleClick{
            videoItemClickAction?.action(videoList[0])
        }
        if (videoList.size>1){
            viewLayout_2.visibility = View.VISIBLE
            var item_2 = videoList[1]
            initItem(item_2, ivCoverImage_2, tvLikeCount_2, tvCommentCount_2)
            viewLayout_2.noDoubleClick {
                videoItemClickAction?.action(videoList[1])
            }
        }else{
            // INVISIBLE rather than GONE keeps the space of the second slot, so a lone card stays
            // at half width. Its earlier click listener is left in place.
            viewLayout_2.visibility = View.INVISIBLE
        }
    }

    fun initItem(videoCard: VideoCard, ivCoverImage: ImageView, tvLikeCount: TextView, tvCount: TextView) {
        // A dark grey drawable is passed alongside the cover URL for the image loader to use.
        ImageLoaderUtils.displayImage(pageLifecycle, videoCard.cover, ivCoverImage, ColorDrawable(Color.DKGRAY))
        if (videoCard.favorites >0) {
            tvLikeCount.visibility = View.VISIBLE
            tvLikeCount.text = videoCard.favorites.toString()
        }else{
            tvLikeCount.visibility = View.GONE
            // The text is cleared as well as hidden, so a recycled holder shows no leftover count
            // when the view is shown again.
            tvLikeCount.text = ""
        }
        // comments is a String; getComments() reads a null, empty or non-numeric value as zero.
        if (videoCard.getComments() >0) {
            tvCount.visibility = View.VISIBLE
            tvCount.text = videoCard.comments
        }else{
            tvCount.visibility = View.GONE
            tvCount.text = ""
        }
    }

    companion object {

        @JvmStatic
        fun make(lifecycle: PageLifecycle): UserVideoViewHolder {
            return create(lifecycle)
        }

        @JvmStatic
        fun create(pageLifecycle: PageLifecycle): UserVideoViewHolder {
            // Builds the item view for this class through BaseViewHolder.makeView before wrapping
            // it in a holder.
            var view = BaseViewHolder.makeView(UserVideoViewHolder::class.java)
            return UserVideoViewHolder(pageLifecycle, view)
        }

    }
}

/*
 * Supplies the circle feed's post view holders to a RecyclerView on top of BaseFeedListAdapter.
 * When an AsyncLayoutInflater is passed in, construction queues inflation of post item layouts and
 * of their sub-layouts into a private bin, and every holder factory receives that bin. Click
 * callbacks are stored through setters and copied onto each holder when it is created, so a setter
 * only reaches holders built after it runs. Attach and detach callbacks from the window keep
 * postViewHolders equal to the attached holders that implement DescriptionUpdater.
 */
package com.ss.android.evvidex.feed.model

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.bdtracker.DescriptionUpdater
import com.bytedance.bdtracker.FeedViewBinder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.fragment.BaseHomeFragment
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.detail.model.CommentModel
import com.ss.android.evvidex.feed.view.BaseCirclePostFeedViewHolder
import com.ss.android.evvidex.feed.view.BaseFeedViewHolder
import com.ss.android.evvidex.feed.view.CircleFilmPostViewHolder
import com.ss.android.evvidex.feed.view.CirclePicPostViewHolder
import com.ss.android.evvidex.feed.view.CircleTextPostViewHolder

import java.util.ArrayList

import platform.util.action.Action1
import platform.util.action.Action2

class CircleFeedListAdapter(fragment: BaseHomeFragment, pageRefer: PageRefer, asyncLayoutInflater: AsyncLayoutInflater?) :
        BaseFeedListAdapter(fragment, pageRefer) {

    /**
     * Each action below stays null until its setter is called; holders receive the reference as it
     * is at creation time and are not updated later.
     */
    private var postItemClickAction: Action1<PostCard>? = null

    private var userClickAction: Action2<PostCard, String>? = null

    private var circleAreaClickAction: Action2<PostCard, TagModel>? = null

    //更多
    private var moreClickAction: Action1<PostCard>? = null

    private var imageClickAction: Action2<PostCard, String>? = null
    private var likeClickAction: Action1<PostCard>? = null
    private var collectClickAction: Action1<PostCard>? = null
    private var commentBtnClickAction: Action2<PostCard, String>? = null
    private var shareClickAction: Action2<PostCard, String>? = null
    private var tagClickAction: Action1<TagEntity>? = null
    private var followForPostClickAction: Action2<PostCard, CheckBox>? = null
    private var commentInputClickAction: Action2<PostCard, String>? = null

    //评论点赞
    var commentLikeClickAction: Action2<PostCard, CommentModel>? = null

    /**
     * Filled by the preinflateIntoBin calls in init and handed to every holder factory in
     * onCreateActualViewHolder.
     */
    private val recycleBin = FeedViewBinder.newBin<View>()
    /**
     * Holds attached DescriptionUpdater holders; entries are added in onAttachHolder and removed
     * in onDetachHolder.
     */
    val postViewHolders = ArrayList<DescriptionUpdater>()
    /**
     * Resolved once from BaseCirclePostFeedViewHolder and used for both pre-inflation and the view
     * lookup in onCreateActualViewHolder, so all three post types request the same layout.
     */
    private val postLayoutResId = BaseViewHolder.getLayoutResId(BaseCirclePostFeedViewHolder::class.java)
    // pre-inflate item views asynchronously
    init {
        // With a null inflater nothing is pre-inflated, and holders get whatever viewRecycleBin
        // returns, possibly null.
        asyncLayoutInflater?.let {
            // The range 0..1 runs twice, so preinflateViews is requested two times with the same
            // count of 2.
            for (i in 0..1) {
                preinflateViews(it, 2, postLayoutResId, postLayoutResId)
            }
            // Requested counts per layout: footer comment 4, hot comment 1, single image 2,
            // multiple image 4, text container 1, film container 1.
            preinflateIntoBin(it, R.layout.circle_feed_list_post_item_footer_comment, 2 * 2, recycleBin)
            preinflateIntoBin(it, R.layout.circle_feed_post_hot_comment, 1, recycleBin)
            preinflateIntoBin(it, R.layout.circle_image_list_item_single, 2, recycleBin)
            preinflateIntoBin(it, R.layout.circle_image_list_item_multiple, 2 * 2, recycleBin)
            preinflateIntoBin(it, R.layout.circle_feed_text_post_container, 1, recycleBin)
            preinflateIntoBin(it, R.layout.circle_feed_film_container, 1, recycleBin)
            // Called once, after all pre-inflation requests have been queued.
            onPreinflateStep(-1)
        }
    }


    /**
     * Returns null for any viewType other than the three post types, and then no listener or
     * action is attached.
     */
    override fun onCreateActualViewHolder(viewGroup: ViewGroup?, viewType: Int): BaseViewHolder<FeedCard>? {
        var viewHolder: BaseViewHolder<FeedCard>? = null
        System.currentTimeMillis()
        // Taken from the inherited viewRecycleBin, not from recycleBin; the log line records
        // whether a pre-inflated view was found.
        val view = viewRecycleBin.get(postLayoutResId)
        LogcatUtils.e("fps viewRecycleBin $viewType getView null ${view == null}")

        // Only the picture holder gets imageClickAction; a viewTypeText or viewTypePostWithMusic
        // holder has no image callback.
        if (viewType == viewTypePost) {
            viewHolder = CirclePicPostViewHolder.create(fragment, pageRefer, recycleBin, view)
            viewHolder.imageClickAction = imageClickAction
        } else if (viewType == viewTypeText) {
            viewHolder = CircleTextPostViewHolder.create(fragment, pageRefer, recycleBin, view)
        } else if (viewType == viewTypePostWithMusic) {
            viewHolder = CircleFilmPostViewHolder.create(fragment, pageRefer, recycleBin, view)
        }
        // The inherited clickListener becomes the circle tag listener for any BaseFeedViewHolder.
        if (viewHolder is BaseFeedViewHolder) {
            viewHolder.belongCircleTagListener = this.clickListener
        }
        // medalClickAction is the adapter's own lambda, while the other actions come from the
        // setters.
        if (viewHolder is BaseCirclePostFeedViewHolder) {
            viewHolder.postItemClickAction = postItemClickAction
            viewHolder.circleAreaClickAction = circleAreaClickAction
            viewHolder.userClickAction = userClickAction
            viewHolder.likeClickAction = likeClickAction
            viewHolder.collectClickAction = collectClickAction
            viewHolder.commentBtnClickAction = commentBtnClickAction
            viewHolder.shareClickAction = shareClickAction
            viewHolder.moreClickAction = moreClickAction
            viewHolder.followForPostClickAction = followForPostClickAction
            viewHolder.tagClickAction = tagClickAction
            viewHolder.commentInputClickAction = commentInputClickAction
            viewHolder.commentLikeClickAction = commentLikeClickAction
            viewHolder.medalClickAction = medalClickAction
        }
        return viewHolder
    }

    /**
     * Each attach resets textSet on picture holders, so their text state is treated as unset again
     * after being reattached.
     */
    override fun onAttachHolder(holder: BaseViewHolder<FeedCard>) {
        super.onAttachHolder(holder)
        if (holder is DescriptionUpdater) {
            postViewHolders.add(holder)
        }
        if (holder is CirclePicPostViewHolder) {
            holder.textSet = false
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry.
     */
    override fun onDetachHolder(holder: BaseViewHolder<FeedCard>) {
        super.onDetachHolder(holder)
        if (holder is DescriptionUpdater) {
            postViewHolders.remove(holder)
        }
    }

    /**
     * Window callbacks go to the attach and detach hooks above.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder<FeedCard>) {
        onAttachHolder(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder<FeedCard>) {
        onDetachHolder(holder)
    }

    /**
     * Like the other setters, this affects only holders created afterward.
     */
    fun setPostItemClickAction(postItemClickAction: Action1<PostCard>?) {
        this.postItemClickAction = postItemClickAction
    }

    fun setUserClickAction(userClickAction: Action2<PostCard, String>?) {
        this.userClickAction = userClickAction
    }

    fun setCircleAreaClickAction(circleAreaClickAction: Action2<PostCard, TagModel>?) {
        this.circleAreaClickAction = circleAreaClickAction
    }

    fun setMoreClickAction(moreClickAction: Action1<PostCard>?) {
        this.moreClickAction = moreClickAction
    }

    fun setImageClickAction(imageClickAction: Action2<PostCard, String>?) {
        this.imageClickAction = imageClickAction
    }

    fun setLikeClickAction(likeClickAction: Action1<PostCard>?) {
        this.likeClickAction = likeClickAction
    }

    fun setCollectClickAction(collectClickAction: Action1<PostCard>?) {
        this.collectClickAction = collectClickAction
    }

    fun setCommentBtnClickAction(commentBtnClickAction: Action2<PostCard, String>?) {
        this.commentBtnClickAction = commentBtnClickAction
    }

    fun setShareClickAction(shareClickAction: Action2<PostCard, String>?) {
        this.shareClickAction = shareClickAction
    }

    fun setTagClickAction(tagClickAction: Action1<TagEntity>?) {
        this.tagClickAction = tagClickAction
    }

    fun setFollowForPostClickAction(followForPostClickAction: Action2<PostCard, CheckBox>?) {
        this.followForPostClickAction = followForPostClickAction
    }

    fun setCommentInputClickAction(commentInputClickAction: Action2<PostCard, String>?) {
        this.commentInputClickAction = commentInputClickAction
    }

    /**
     * Not settable from outside; it forwards the user id to the inherited openMedalActivity.
     */
    private val medalClickAction = Action1 { userId: String ->
        openMedalActivity(userId)
    }
}

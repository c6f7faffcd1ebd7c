package com.ss.android.evvidex.feed.model

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.LayoutRes

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bytedance.bdtracker.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.glide.GlideRequests
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.model.bean.FeedTagModel
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.ScreenUtil
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import com.ss.android.evvidex.feed.view.BaseFeedViewHolder

import platform.http.PageLifecycle

/**
 * Cover width and item width are fixed once per holder in onCreateViewHolder; binding only changes
 * the margins and content.
 */
class FindCircleAdapter(private val pageLifecycle: PageLifecycle,
                        val tagCollectionType: String,
                        @LayoutRes private val layoutResId: Int,
                        private val glideRequests: GlideRequests?)
    : BaseQuickAdapter<TagModel, BaseViewHolder>(layoutResId) {

    private val resources = EvviDexApplication.instance().resources

    /**
     * 圆角.
     */
    private val roundCornerRadius = resources.getDimensionPixelSize(R.dimen.circle_feed_item_round_corner)

    /**
     * 占位drawable.
     */
    private val placeholderDrawable = resources.getDrawable(R.drawable.shape_circle_item_sezhi3_round)

    /** item两边间距  */
    private val marginPage = resources.getDimensionPixelSize(R.dimen.margin_page)

    /** item elevation  */
    private val itemElevation = resources.getDimensionPixelSize(R.dimen.event_item_elevation)

    override fun convert(holder: BaseViewHolder, item: TagModel) {
        bindTopic(holder, item)
    }

    /**
     * Recycling goes through recycleCover, which also runs the base adapter's onViewRecycled.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        recycleCover(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // The item's own width is set to the cover size too, so each card is exactly as wide as
        // its cover.
        val imageCover = holder.getView<ImageView>(R.id.iv_topic_cover)
        imageCover?.apply {
            //动态改变图片的宽高
            val size = calculateCoverSize(holder.itemView.context)
            val lp = layoutParams
            //重置图片size
            lp.height = size
            lp.width = size
            //重置itemWidth
            holder.itemView.layoutParams?.width = size
        }
        return holder
    }

    /**
     * 计算图片宽度
     *
     * @param context context
     * @return 图片宽度
     */
    fun calculateCoverSize(context: Context): Int {
        val width = ScreenUtil.getScreenWidth(context)
        val gap = context.resources.getDimensionPixelOffset(R.dimen.circle_feed_item_gap)
        val marginPage = context.resources.getDimensionPixelSize(R.dimen.margin_page)
        // Dividing by 3.1 rather than 3 makes each cover a little narrower than a third. For
        // example, width 1080, gap 20 and margin 40 give (1080 - 60 - 40) / 3.1 = 316.1, which
        // becomes 316.
        return ((width - (gap * 3) - marginPage) / 3.1F).toInt()
    }

    protected fun bindTopic(helper: BaseViewHolder?, topic: TagModel?) {
        if (topic == null || helper == null) {
            return
        }
        val currentLayoutParams = helper.itemView.layoutParams
        if (currentLayoutParams is ViewGroup.MarginLayoutParams) {
            // Before Lollipop the first item's left margin is reduced by the item elevation; on
            // Lollipop or later it gets the full page margin.
            val offset = if (AppUtils.isLollipopOrLater) 0 else itemElevation
            // indexOf returns the first equal item, so a duplicate of the first topic also gets
            // the leading margin.
            val position = data.indexOf(topic)
            if (position == 0) {
                currentLayoutParams.leftMargin = marginPage - offset
            } else {
                // Holders are reused, so margins must be reset here as well as set for position 0.
                currentLayoutParams.leftMargin = 0
            }
            currentLayoutParams.rightMargin = 0
        }

        helper.addOnClickListener(R.id.ll_topic_item)
                .setText(R.id.tv_topic_title, FeedTagModel.getFormatTagName(topic.tagName))
                .setText(R.id.tv_topic_participant, BaseFeedViewHolder.formatCount(topic.participantCount) + "人已加入")
                .setText(R.id.tv_topic_work, BaseFeedViewHolder.formatCount(topic.postCount) + "组作品")

        val imageView = helper.getView<ImageView>(R.id.iv_topic_cover)

        //顶部圆角
        val cornerTransformation = RoundedCornersTransformation(roundCornerRadius,
                0,
                RoundedCornersTransformation.CornerType.TOP)
        // If genGlideRequests returns null, nothing loads and the cover keeps its old content.
        // Glide shows the fallback drawable when coverUrl is null.
        ImageLoaderUtils
                .genGlideRequests(pageLifecycle, imageView.context)
                ?.load(topic.coverUrl)
                ?.apply(RequestOptions().transforms(CenterCrop(), cornerTransformation))
                ?.placeholder(placeholderDrawable)
                ?.fallback(placeholderDrawable)
                ?.transition(DrawableTransitionOptions.withCrossFade())
                ?.into(imageView)
    }

    /**
     * 回收图片.
     */
    fun recycleCover(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        // Covers are cleared only when glideRequests was supplied, although loading never uses it.
        if (glideRequests != null) {
            val imageView = holder.getView<ImageView>(R.id.iv_topic_cover)
            if (imageView != null) {
                ImageLoaderUtils.clearView(glideRequests, pageLifecycle, imageView)
            }
        }
    }


}

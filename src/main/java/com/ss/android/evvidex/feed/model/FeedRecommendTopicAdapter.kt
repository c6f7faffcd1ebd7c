package com.ss.android.evvidex.feed.model

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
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

class FeedRecommendTopicAdapter(private val pageLifecycle: PageLifecycle, private val glideRequests: GlideRequests?) : BaseQuickAdapter<TagModel, BaseViewHolder>(R.layout.item_feed_recommend_topic) {
    /**
     * Despite its name, this is used as the corner radius of the top-corner transformation, not as
     * a size.
     */
    private val coverSize = EvviDexApplication.instance().resources.getDimensionPixelSize(R.dimen.circle_feed_item_round_corner)
    private val placeholderDrawable = EvviDexApplication.instance().resources.getDrawable(R.drawable.shape_circle_item_sezhi3_round)

    override fun convert(holder: BaseViewHolder?, item: TagModel?) {
        bindTopic(holder, item)
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        clearCover(holder)
    }

    /**
     * Width and height both get the same computed value, so the cover is square.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateViewHolder(parent, viewType).let {
            val coverSize = it.getView<ImageView>(R.id.iv_topic_cover)
            val coverDimenSize = getCoverSize(it.itemView.context)
            coverSize?.let {
                it.layoutParams.width = coverDimenSize
                it.layoutParams.height = coverDimenSize
            }
            return@let it
        }
    }

    /**
     * Width left after three gaps and one page margin, divided by 3.2. Example: screen 1080, gap
     * 12, margin 16 gives (1080 - 36 - 16) / 3.2 = 321.25, which toInt truncates to 321.
     */
    fun getCoverSize(context: Context): Int {
        return context.run {
            val itemGapCount = 3
            Int.run {
                (ScreenUtil.getScreenWidth(context) - resources.getDimensionPixelOffset(R.dimen.circle_feed_item_gap) * itemGapCount - resources.getDimensionPixelSize(R.dimen.margin_page)) / 3.2f
            }.toInt()
        }
    }

    private fun bindTopic(holder: BaseViewHolder?, topic: TagModel?) {
        if (topic == null || holder == null) {
            return
        }
        // The blank view is hidden only where indexOf returns 0. indexOf uses equals, so a later
        // item equal to the first one is also treated as first.
        holder.setGone(R.id.left_blank_view, data.indexOf(topic) == 0)
                .addOnClickListener(R.id.ll_topic_item)
                .setText(R.id.tv_topic_title, FeedTagModel.getFormatTagName(topic.tagName))
                .setText(R.id.tv_topic_participant, "${BaseFeedViewHolder.formatPV(topic.participantCount)}人")

        val mCoverIv = holder.getView<ImageView>(R.id.iv_topic_cover)
        val transFormationTopAndBottom = RoundedCornersTransformation(coverSize, 0, RoundedCornersTransformation.CornerType.TOP)
        // With no requests, the load is skipped and the image view keeps whatever it showed
        // before.
        val requests = ImageLoaderUtils.genGlideRequests(pageLifecycle, mCoverIv.context) ?: return
        requests.load(topic.coverUrl)?.apply(RequestOptions().transforms(
                CenterCrop(),
                transFormationTopAndBottom))
                ?.placeholder(placeholderDrawable)
                ?.fallback(placeholderDrawable)
                ?.transition(DrawableTransitionOptions.withCrossFade())?.into(mCoverIv)
    }

    /**
     * Runs super.onViewRecycled because the override delegates here. The cover is cleared only
     * when glideRequests was given, even though loading does not use it.
     */
    fun clearCover(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        if (glideRequests != null) {
            val mCoverIv = holder.getView<ImageView>(R.id.iv_topic_cover)
            mCoverIv?.let {
                ImageLoaderUtils.clearView(glideRequests, pageLifecycle, it)
            }
        }
    }
}

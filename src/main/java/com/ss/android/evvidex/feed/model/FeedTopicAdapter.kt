/*
 * Binds topics into item_feed_topic rows using BaseQuickAdapter: a clickable container, the raw
 * tag name, and a Glide cover that is center-cropped with all corners rounded. Recycled holders
 * have their Glide load cleared, but only when the adapter has GlideRequests.
 */
package com.ss.android.evvidex.feed.model

import android.widget.ImageView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.glide.GlideRequests
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.util.ImageLoaderUtils

import platform.http.PageLifecycle

class FeedTopicAdapter(private val pageLifecycle: PageLifecycle, private val glideRequests: GlideRequests?) : BaseQuickAdapter<TagModel, BaseViewHolder>(R.layout.item_feed_topic) {

    override fun convert(holder: BaseViewHolder?, item: TagModel?) {
        bindTopic(holder, item)
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        clearCover(holder)
    }

    private fun bindTopic(holder: BaseViewHolder?, topic: TagModel?) {
        if (topic == null || holder == null) {
            return
        }
        // Registers the container for BaseQuickAdapter's child click handling, so clicks reach its
        // item-child listener.
        holder.addOnClickListener(R.id.container)
        val mCoverIv = holder.getView<ImageView>(R.id.iv_topic_cover)
        // The corner radius is read from resources on every bind, and only a placeholder is set,
        // with no fallback. If genGlideRequests returns null, the chain stops and no image is
        // loaded.
        ImageLoaderUtils.genGlideRequests(pageLifecycle, mCoverIv.context)?.load(topic.coverUrl)?.apply(RequestOptions().transforms(
                CenterCrop(),
                RoundedCorners(mCoverIv.context.resources.getDimensionPixelSize(R.dimen.circle_feed_item_round_corner))))
                ?.placeholder(R.drawable.shape_sezhi3_round_topics)
                ?.transition(DrawableTransitionOptions.withCrossFade())?.into(mCoverIv)

        holder.setText(R.id.tv_topic_title, topic.tagName)
    }

    /**
     * Calls super.onViewRecycled first and clears the cover only when glideRequests is non-null.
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

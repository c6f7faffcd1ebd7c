/*
 * Shows EventModel entries as cards in a BaseQuickAdapter list. For each row, bindEvent sets the
 * margins, then the banner, then the title and status mark, then the prize and work count. The
 * constructor's useFullWidth flag picks between full-width cards and narrower cards laid side by
 * side. When a row is recycled, its banner image is cleared through the same PageLifecycle that
 * loaded it.
 */
package com.ss.android.evvidex.find.model

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.cardview.widget.CardView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bytedance.bdtracker.AppUtils
import com.bytedance.common.utility.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.MemoryRecycleUtils
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import java.util.Locale

import platform.android.extension.setVisible
import platform.http.PageLifecycle

import rx.functions.Action0

/**
 * layoutResId must inflate a layout that holds every view id this adapter reads. useFullWidth
 * defaults to true.
 */
class PhotographyContestAdapter(private val pageLifecycle: PageLifecycle,
                                @LayoutRes
                                private val layoutResId: Int,
                                private val useFullWidth: Boolean = true) : BaseQuickAdapter<EventModel, BaseViewHolder>(layoutResId) {

    private val resources: Resources = EvviDexApplication.instance().resources
    /**
     * The drawable and sizes are read once from the application's resources and shared by every
     * row.
     */
    private var placeholderDrawable: Drawable = resources.getDrawable(R.drawable.shape_event_page_sezhi3_round)
    private var roundCornerRadius: Int = resources.getDimensionPixelSize(R.dimen.event_item_round_corner)
    private val pageMargin: Int = resources.getDimensionPixelSize(R.dimen.margin_page)
    private val itemElevation: Int = resources.getDimensionPixelSize(R.dimen.event_item_elevation)

    override fun onViewRecycled(holder: BaseViewHolder) {
        recycleBannerView(holder)
    }

    override fun convert(holder: BaseViewHolder?, item: EventModel?) {
        bindEvent(holder, item)
    }

    /**
     * Both arguments are null-checked first because the base adapter passes nullable values.
     */
    protected fun bindEvent(holder: BaseViewHolder?, item: EventModel?) {
        if (holder == null || item == null) return

        // Before Lollipop, corner-overlap prevention is turned off on narrow cards only.
        if (!AppUtils.isLollipopOrLater && !useFullWidth) {
            holder.getView<CardView>(R.id.event_item_card_view)?.setPreventCornerOverlap(false)
        }

        // 调整外边距
        holder.itemView.layoutParams.apply {
            if (this is ViewGroup.MarginLayoutParams) {
                // Before Lollipop, the elevation size is taken off the first card's left margin.
                val offset = if (AppUtils.isLollipopOrLater) 0 else itemElevation

                if (useFullWidth) {
                    leftMargin = 0
                    rightMargin = 0
                    bottomMargin = 0
                    topMargin = 0
                    holder.itemView.setBackgroundResource(R.drawable.bg_event_item)
                } else {
                    // indexOf finds the first entry equal to this item. Only that card gets a left
                    // margin: pageMargin, minus the elevation offset on older versions.
                    if (data.indexOf(item) == 0) {
                        leftMargin = pageMargin - offset
                    } else {
                        leftMargin = 0
                    }
                    rightMargin = 0
                }
            }
        }

        bindBanner(holder, item)
        val isCompetition = item.eventType == "competition"
        // setGone(id, true) shows the view and false hides it. The title row appears only with a
        // non-empty title, and the type label only for "video_competition".
        holder.setGone(R.id.ll_title, item.title.isNotEmpty())
                .setText(R.id.tv_title, item.title)
                .setGone(R.id.tv_event_type, item.eventType == "video_competition")
                .setGone(R.id.tv_mark, isCompetition)
                .setGone(R.id.v_mark_triangle, isCompetition)
        if (isCompetition) {
            // Closed competitions read as ended. With a deadline, a positive dueDays gives days
            // until submission closes; otherwise remainingDays counts down to judging. For
            // example, deadline set, dueDays 0, remainingDays 5 gives "距评奖5天".
            holder.setText(R.id.tv_mark, when {
                item.status == "closed" -> "已结束"
                item.deadline != "" -> if (item.dueDays > 0) "距截稿${item.dueDays}天" else "距评奖${item.remainingDays}天"
                else -> "距截稿${item.remainingDays}天"
            })
        }
        bindPrizeAndPosts(holder, item)
        holder.addOnClickListener(R.id.rl_feed_event_item_view)
    }

    /**
     * Runs the base adapter's recycling first, then clears the banner. Calling this directly has
     * the same effect as a recycle.
     */
    fun recycleBannerView(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        holder.getView<ImageView?>(R.id.iv_banner)?.let {
            ImageLoaderUtils.clearView(pageLifecycle, holder.itemView.context, it)
        }
    }

    /**
     * A full-width banner is the screen width less 30dp. A narrow card's banner is six-sevenths of
     * the screen less 30dp, and the whole card takes that width.
     */
    private fun bindBanner(holder: BaseViewHolder, item: EventModel) {
        val context = holder.itemView.context
        val margin = 30
        val screenWidth = UIUtils.getScreenWidth(context)
        val bannerWidth: Float
        if (useFullWidth) {
            bannerWidth = screenWidth - UIUtils.dip2Px(context, margin.toFloat())
        } else {
            bannerWidth = (screenWidth * 6 / 7) - UIUtils.dip2Px(context, margin.toFloat())
            holder.itemView.layoutParams?.apply {
                width = bannerWidth.toInt()
            }
        }
        // Keeps a 16:9 ratio. For example, on a 1080px screen where 30dp is 90px, the width is 990
        // and the height is 556.
        val bannerHeight = (bannerWidth * 9 / 16).toInt()
        val imageView = holder.getView<ImageView>(R.id.iv_banner)
        imageView.layoutParams.apply {
            // The params are reassigned only when the height changes, so unchanged rows don't
            // request a new layout.
            if (height != bannerHeight) {
                height = bannerHeight
                imageView.layoutParams = this
            }
        }
        // With no images, the bitmap is set to null so a recycled row does not keep the previous
        // banner.
        val imgUrl = item.images.firstOrNull() ?: ""
        if (imgUrl != "") {
            loadBanner(imgUrl, imageView)
        } else {
            imageView.setImageBitmap(null)
        }
    }

    /**
     * Rounds only the top corners, after a center crop, and shows the shared placeholder before
     * cross-fading to the image.
     */
    private fun loadBanner(imageUrl: String, imageView: ImageView) {
        val parameter = RoundedCornersTransformation(roundCornerRadius, 0, RoundedCornersTransformation.CornerType.TOP)
        // Under memory pressure, an action is registered on the view that repeats this same load.
        if (MemoryRecycleUtils.needRecycleActiveMemory()) {
            MemoryRecycleUtils.setImageReloadAction(imageView, Action0 {
                loadBanner(imageUrl, imageView)
            })
        }
        // Each step of the chain is null-safe, so a null request builder skips the whole load.
        ImageLoaderUtils.genGlideRequests(pageLifecycle, imageView.context, imageView)?.run {
            load(imageUrl)
        }?.apply {
            transforms(CenterCrop(), parameter)
        }?.apply {
            placeholder(placeholderDrawable)?.transition(DrawableTransitionOptions.withCrossFade())
        }?.into(imageView)
    }

    /**
     * The prize label shows only for a non-blank description. The dot beside the posts count shows
     * only when a prize appears next to a packet label or a count.
     */
    private fun bindPrizeAndPosts(holder: BaseViewHolder, item: EventModel) {
        holder.run {
            var hasPrize = item.prizeDesc.isNotBlank()
            setGone(R.id.tv_prize, hasPrize)
            if (hasPrize) {
                setText(R.id.tv_prize, item.prizeDesc)
            }
            val packetIcon = getView<ImageView>(R.id.iv_packet)
            val packetText = getView<TextView>(R.id.tv_packet)
            val postTextView = getView<TextView>(R.id.tv_posts)
            val pointView = getView<View>(R.id.v_posts_point)
            if (item.isPacketEvent) {//红包活动
                packetIcon.setVisible(true)
                packetText.setVisible(true)
                postTextView.setVisible(false)
                pointView.setVisible(hasPrize)
            } else {
                packetIcon.setVisible(false)
                packetText.setVisible(false)
                val images = item.imageCount
                // Counts below 50 hide both the count and the dot. Returning from run ends the
                // method, because run is its last statement.
                if (images < 50) {
                    postTextView.setVisible(false)
                    pointView.setVisible(false)
                    return@run
                }

                // Counts from 50 to 9999 are shown whole, for example 320 gives "320件作品".
                if (images < 10000) {
                    postTextView.setVisible(true)
                    postTextView.text = String.format(Locale.ENGLISH, "%d件作品", images)
                    pointView.setVisible(hasPrize)
                    return@run
                }

                postTextView.setVisible(true)
                // From 10000 up, the count is shown in units of ten thousand to one decimal, for
                // example 12345 gives "1.2万件作品".
                postTextView.text = String.format(Locale.ENGLISH, "%.1f万件作品", images.toDouble() / 10000)
                pointView.setVisible(hasPrize)
            }
        }
    }
}

/*
 * Binds circle (TagModel) rows for a RecyclerView through BaseQuickAdapter: cover image, title,
 * participant and post counts, an optional description and manager block, a follow button and up
 * to three rounded preview images. Images load through Glide requests obtained from
 * ImageLoaderUtils with the given PageLifecycle, and those requests are cleared when a row is
 * recycled. A "follow" payload rebinds only the follow button instead of the whole row. pageName
 * decides whether the follow button is hidden for circles the user already belongs to.
 */
package com.ss.android.evvidex.topic.model

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import com.ss.android.evvidex.feed.view.BaseFeedViewHolder
import platform.http.PageLifecycle

class CircleListAdapter(
    private val pageLifecycle: PageLifecycle,
    private val pageName: String
) :
    BaseQuickAdapter<TagModel, BaseViewHolder>(
        R.layout.item_recommend_circle
    ) {

    /**
     * The placeholder and corner radius are read once from the application context and shared by
     * every preview image this adapter loads.
     */
    private val resources = EvviDexApplication.getAppContext().resources
    private val placeholder: Drawable = resources.getDrawable(
        R.drawable.shape_event_page_sezhi3_round
    )
    private val cornerRadius = EvviDexApplication.getAppContext().resources
        .getDimensionPixelSize(
            R.dimen.event_item_round_corner
        )

    override fun convert(
        helper: BaseViewHolder,
        item: TagModel
    ) {
        bindTagItem(helper, item)
    }

    companion object CircleListCompanion

    protected fun bindTagItem(
        helper: BaseViewHolder,
        item: TagModel
    ) {
        // Clicks on the row, the follow button and the manager text are reported through the
        // adapter's child click listener.
        helper.addOnClickListener(R.id.tag_list_item_layout).addOnClickListener(R.id.ctv_tag_follow)
            .addOnClickListener(R.id.tv_circle_manager)
        val ivTopicIcon = helper.getView<ImageView>(R.id.iv_topic_cover)
        var hasManager = false
        var hasDescription = false
        if (!item.description.isNullOrEmpty()) {
            hasDescription = true
        }
        val manager = item.getShowOwner()
        if (manager != null) {
            // The suffix is added only when there is more than one owner; a null owner list counts
            // as 0. Example: 3 owners gives the suffix, 1 owner gives none.
            val more = if ((item.owners?.size ?: 0) > 1) "等" else ""
            helper.setText(
                R.id.tv_circle_manager,
                "本圈由${manager.name}${more}管理"
            )
            hasManager = true
        }
        ImageLoaderUtils.displayImage(pageLifecycle, item.coverUrl, ivTopicIcon)
        // In BaseViewHolder.setGone the boolean means visible, so the description block is shown
        // when either part exists. Example: a manager but no description shows the block and the
        // manager line, but hides the description text and both spacers.
        helper.setText(R.id.tag_title_name, "#" + item.tagName)
            .setText(
                R.id.tag_attend_people_count,
                BaseFeedViewHolder.getFormatCountStr(item.participantCount).toString() + "人"
            )
            .setText(R.id.tag_work_count, BaseFeedViewHolder.getFormatCountStr(item.postCount).toString() + "件作品")
            .setText(R.id.tv_circle_description, item.description)
            .setGone(R.id.tv_circle_description, hasDescription)
            .setGone(R.id.space_between_manager_description, hasDescription && !hasManager)
            .setGone(R.id.ll_circle_description, hasDescription || hasManager)
            .setGone(R.id.space_below_description, hasDescription)
        helper.setGone(R.id.tv_circle_manager, hasManager)
        // A model is passed directly, so the -1 position is never used to look one up.
        bindFollowButton(helper, item, -1, true)

        val imageContainer = helper.itemView.findViewById<LinearLayout>(
            R.id.iv_circle_image_container
        )
        val imageIds =
            intArrayOf(
                R.id.iv_circle_image_one,
                R.id.iv_circle_image_two,
                R.id.iv_circle_image_three
            )

        // The preview strip is shown only when the first URL is non-null and non-empty; each of
        // the three slots is then filled or blanked.
        if (getImageUrl(item, 0) != null && getImageUrl(
                item,
                0
            ) != ""
        ) {
            imageContainer.visibility = View.VISIBLE
            // 遍历每个 ImageView
            for (i in 0..2) {
                loadImage(helper, item, i, imageIds[i])
            }
        } else {
            imageContainer.visibility = View.GONE
        }
    }

    /**
     * Returns null when the list is missing or the index is out of range, which loadImage treats
     * as an empty slot.
     */
    private fun getImageUrl(model: TagModel, index: Int): String? {
        val imageUrls = model.imageUrls
        return if (imageUrls != null && index in imageUrls.indices) {
            imageUrls[index]
        } else {
            null
        }
    }

    private fun loadImage(holder: BaseViewHolder, model: TagModel, index: Int, imageViewId: Int) {
        val imageView = holder.getView<ImageView>(imageViewId)
        val roundedCornersTransformation = RoundedCornersTransformation(
            cornerRadius,
            0, RoundedCornersTransformation.CornerType.ALL
        )
        val imageUrl = getImageUrl(model, index)
        // Example: with two URLs, slots 0 and 1 load with center crop and rounded corners, while
        // slot 2 is cleared and made INVISIBLE so it keeps its space in the row. If no Glide
        // request object is returned, the load is skipped.
        if (imageUrl != null) {
            imageView.visibility = View.VISIBLE
            ImageLoaderUtils.genGlideRequests(
                pageLifecycle,
                imageView.context,
                imageView
            )
                ?.load(imageUrl)
                ?.transforms(CenterCrop(), roundedCornersTransformation)
                ?.placeholder(placeholder)
                ?.transition(DrawableTransitionOptions.withCrossFade())
                ?.into(imageView)
        } else {
            ImageLoaderUtils.genGlideRequests(pageLifecycle, imageView.context)?.clear(imageView)
            imageView.visibility = View.INVISIBLE
        }
    }

    private fun bindFollowButton(
        holder: BaseViewHolder,
        model: TagModel?,
        position: Int,
        fullBind: Boolean
    ) {
        // On the payload path the model is null and the item is looked up by position, which the
        // caller has already shifted past header rows.
        val model = model ?: getItem(position)
        if (model != null) {
            // For a private circle, the checked state means any apply status other than NOT_JOIN;
            // for a public circle it mirrors isFollowing.
            holder.setText(
                R.id.ctv_tag_follow,
                TagInfoModel.getFollowStr(
                    model.isPrivateCircle,
                    model.applyStatus,
                    model.isFollowing,
                    false,
                    true
                )
            )
                .setChecked(
                    R.id.ctv_tag_follow,
                    if (model.isPrivateCircle) model.applyStatus != TagInfoModel.NOT_JOIN else model.isFollowing
                )
            // Only on these two pages is the button hidden once the user belongs to the circle
            // (following a public one, or JOINED to a private one); on other pages its visibility
            // is left unchanged here.
            if (pageName == "tab_me_circle" || pageName == "tab_user_circle") {
                if ((!model.isPrivateCircle && model.isFollowing) || (model.isPrivateCircle && model.applyStatus == TagInfoModel.JOINED)) {
                    holder.setGone(R.id.ctv_tag_follow, false)
                } else {
                    holder.setGone(R.id.ctv_tag_follow, true)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: List<Any>) {
        val viewType = holder.itemViewType
        // Header, empty, loading and footer rows carry no TagModel and go straight to the base
        // binding.
        if (viewType == BaseQuickAdapter.HEADER_VIEW) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        if (viewType == BaseQuickAdapter.EMPTY_VIEW) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        if (viewType == BaseQuickAdapter.LOADING_VIEW) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        if (viewType == BaseQuickAdapter.FOOTER_VIEW) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        var isSetFollow = false

        // A "follow" payload skips the full rebind. Example: with one header, adapter position 3
        // maps to item index 2.
        for (payload in payloads) {
            if (payload is String) {
                if (payload == "follow") {
                    isSetFollow = true
                    bindFollowButton(holder, null, position - headerLayoutCount, false)
                }
            }
        }
        if (!isSetFollow) {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        // Clearing each image view's Glide request on recycle stops pending loads from landing in
        // a view that is about to show another circle.
        val glideRequests =
            ImageLoaderUtils.genGlideRequests(pageLifecycle, holder.itemView.context)
        if (glideRequests != null) {
            holder.getView<ImageView>(R.id.iv_circle_image_one)?.let { glideRequests.clear(it) }
            holder.getView<ImageView>(R.id.iv_circle_image_two)?.let { glideRequests.clear(it) }
            holder.getView<ImageView>(R.id.iv_circle_image_three)?.let { glideRequests.clear(it) }
            holder.getView<ImageView>(R.id.iv_topic_cover)?.let { glideRequests.clear(it) }
        }
    }
}

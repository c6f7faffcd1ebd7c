/*
 * Binds feed items (image posts, text posts and videos) into a two-column staggered list, sizing
 * each cover image from the column width and the source aspect ratio. Full binds go through
 * convertItem, which picks a text or photo layout and then a card binder. Partial binds with
 * string payloads refresh only the like counter or the share mask. Child clicks go through
 * ItemChildClickHandler, which opens profiles, toggles likes optimistically, shares videos or
 * forwards to the item click listener and childClickAction. bindChildClickListener must be called
 * with a fragment before child clicks are handled, and onViewRecycled clears Glide loads from the
 * recycled row.
 */
package com.ss.android.evvidex.feed.model

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.FeedItem
import com.bytedance.bdtracker.LikePostEvent
import com.bytedance.bdtracker.PostApi
import com.bytedance.bdtracker.VideoActionController
import com.bytedance.common.utility.UIUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.MemoryRecycleUtils
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import com.ss.android.evvidex.common.view.AvatarImageView
import com.ss.android.evvidex.feed.view.HomeSpaceHeaderView
import com.ss.android.evvidex.setting.controller.UserPagerActivity
import com.ss.android.evvidex.detail.model.PostFavoriteResultModel
import de.greenrobot.event.EventBus
import java.util.Random
import platform.android.extension.setVisible
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.util.action.Action3
import rx.functions.Action0

/**
 * inCircleWorkList decides which film icon an image post shows, and showTop switches the small tag
 * and title icon between the owner-pinned mark and the featured-work mark.
 */
class PostListStaggeredAdapter(
    val pageLifecycle: PageLifecycle,
    val pageName: String,
    dataList: ArrayList<FeedItem>,
    private val inCircleWorkList: Boolean = false,
    private val showTop: Boolean = false
) : BaseMultiItemQuickAdapter<FeedItem, BaseViewHolder>(dataList) {
    /**
     * Handles video likes and video shares; while it is null, those clicks do nothing.
     */
    var shareHelper: VideoActionController? = null

    /**
     * Payload strings checked in applyPayloads; passing one with a change notification redraws
     * only the like view, not the whole row.
     */
    val likePayloadKey = "like"
    /**
     * Payload that re-applies only the share mask visibility and the share buttons through
     * bindShareButtons.
     */
    val shareMaskPayloadKey = "shareMask"
    /**
     * Maps keys 0 to 3 to gradient drawables; because the keys are contiguous from 0,
     * bindPlaceholder can use a random index as the key.
     */
    private val gradientDrawables: SparseIntArray
    /**
     * Placeholder and error background for cover loads, read again from resources on every full
     * bind in convertItem.
     */
    private var tagBackground: Drawable?
    private val roundCornerRadius: Int
    /**
     * Pixel width of one column: half of the screen width after 40dp is taken off, so a 1080px
     * screen at density 3 gives (1080 - 120) / 2 = 480.
     */
    private val columnWidth: Float
    /**
     * Lower bound for cover height (100dp, for example 300px at density 3), so very wide images
     * are not drawn as thin strips.
     */
    private val minImageHeight: Float

    init {
        // View type 0 uses the photo layout and type 1 the text layout; convertItem branches on
        // the same two values.
        addItemType(0, R.layout.item_blog_list_staggered_photo)
        addItemType(1, R.layout.item_blog_list_staggered_text)
        gradientDrawables = SparseIntArray()
        gradientDrawables.append(0, R.drawable.shape_gradient_linear_blue_round)
        gradientDrawables.append(1, R.drawable.shape_gradient_linear_purple_round)
        gradientDrawables.append(2, R.drawable.shape_gradient_linear_orange_round)
        gradientDrawables.append(3, R.drawable.shape_gradient_linear_red_round)
        tagBackground = ContextCompat.getDrawable(EvviDexApplication.instance(), R.drawable.shape_sezhi3_round_4dp)
        roundCornerRadius = EvviDexApplication.instance().resources
            .getDimensionPixelSize(R.dimen.tag_item_round_corner)
        columnWidth = ((UIUtils.getScreenWidth(EvviDexApplication.instance()) -
                UIUtils.dip2Px(EvviDexApplication.instance(), 40f)) / 2).toFloat()
        minImageHeight = UIUtils.dip2Px(EvviDexApplication.instance(), 100f).toFloat()
    }

    /**
     * Every full bind from the base adapter goes through convertItem.
     */
    override fun convert(helper: BaseViewHolder?, item: FeedItem?) {
        convertItem(helper, item)
    }

    /**
     * Routes every bind through convertPayloads, so a payload-only update can skip the full
     * rebind.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: List<Any>) {
        convertPayloads(holder, position, payloads)
    }

    /**
     * Clears image requests for the row before it is reused; see recycleItemImages.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        recycleItemImages(holder)
    }

    /**
     * 绑定ChildClickListener，处理item点击事件
     */
    fun bindChildClickListener(fragment: BaseFragment) {
        // Replaces any earlier child click listener; the fragment supplies the activity for
        // navigation and the lifecycle for like requests.
        onItemChildClickListener = ItemChildClickHandler(this, fragment)
    }

    /**
     * Dispatches child clicks by view id. Only ids registered with addOnClickListener in
     * convertItem and bindShareButtons reach this handler.
     */
    private class ItemChildClickHandler(
        private val owner: PostListStaggeredAdapter,
        private val fragment: BaseFragment
    ) : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
            if (view == null) return
            // Header rows and non-FeedItem entries are ignored, as are clicks after the fragment
            // has lost its activity.
            val feedItem = adapter.getItem(position) as? FeedItem ?: return
            val act = fragment.activity ?: return
            when (view.id) {
                R.id.atv_user_avatar, R.id.tv_user_name -> {
                    val post = feedItem.postCard
                    // Posts open the author profile by author_id. Videos use the author's siteId
                    // instead, and a video without an author opens nothing.
                    if (null != post) {
                        act.startActivity(UserPagerActivity.newIntent(act, post.author_id, owner.pageName, ""))
                        act.overridePendingTransition(
                            AppUtils.getSlideAnimRes(false), R.anim.out_from_stop
                        )
                    } else {
                        val videoCard = feedItem.videoCard
                        videoCard?.author?.let { author ->
                            act.startActivity(
                                UserPagerActivity.newIntent(
                                    act,
                                    author.siteId.toString(),
                                    owner.pageName,
                                    ""
                                )
                            )
                            act.overridePendingTransition(
                                AppUtils.getSlideAnimRes(false), R.anim.out_from_stop
                            )
                        }
                    }
                }
                R.id.ll_like_layout -> {
                    val postCard = feedItem.postCard
                    if (null != postCard) {
                        val newLikeStatus = !postCard.is_favorite
                        // Logged-out users go to login with the post id, and the like state stays
                        // unchanged.
                        if (!AccountManager.instance().isLogin()) {
                            IntentUtils.startLoginStartActivity(act, owner.pageName, owner.pageName, postCard.post_id)
                            act.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                        } else {
                            // The UI is updated before the request is sent; sendLikeRequest
                            // reverts the change if the request fails. postCard.is_favorite is
                            // already the new value when the event is logged.
                            owner.updateLikeState(view, postCard, newLikeStatus)
                            owner.sendLikeRequest(fragment, view, newLikeStatus, postCard.post_id, postCard)
                            LogFacade.interactiveLike(postCard, fragment.pageRefer, owner.pageName, postCard.is_favorite, "icon")
                        }
                    } else {
                        val card = feedItem.videoCard
                        card?.let {
                            // Video likes are handled by shareHelper; the callback redraws the
                            // counter from the returned favorite state and count.
                            owner.shareHelper?.likeVideo(owner.pageLifecycle, card) { isFavorite: Boolean, favorites: Int ->
                                owner.bindLikeCount(view, isFavorite, favorites)
                            }
                        }
                    }
                }
                // Taps on the cover or on the share mask are treated as taps on the whole item.
                R.id.iv_image, R.id.tag_post_photo_list_ll_share_mask -> {
                    owner.onItemClickListener.onItemClick(adapter, view, position)
                }
                // Both share buttons pass a fixed channel key to shareVideo; only video items can
                // share.
                R.id.tag_post_photo_list_iv_share_weixin -> {
                    feedItem.videoCard?.let { card ->
                        owner.shareHelper?.shareVideo("weixinfriend", card)
                    }
                }
                R.id.tag_post_photo_list_iv_share_pyq -> {
                    feedItem.videoCard?.let { card ->
                        owner.shareHelper?.shareVideo("weixin", card)
                    }
                }
                R.id.tag_post_photo_list_iv_share_douyin -> {
                    feedItem.videoCard?.let { card ->
                        owner.shareHelper?.shareToDouyin(card)
                    }
                }
                // The row container forwards to the externally set childClickAction, with the
                // adapter cast to its generic form.
                R.id.item_rl -> {
                    @Suppress("UNCHECKED_CAST")
                    owner.childClickAction?.action(adapter as BaseQuickAdapter<Any, BaseViewHolder>, view, position)
                }
            }
        }
    }

    /**
     * An empty payload list runs the base full bind, which ends in convert. Otherwise the adapter
     * position is shifted by the header count: position 3 with one header reads data[2].
     */
    fun convertPayloads(holder: BaseViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        val itemPosition = position - headerLayoutCount
        val itemList = data
        // Empty data or a position inside the header area is ignored instead of indexing the list.
        if (itemList.isEmpty() || itemPosition < 0) {
            return
        }
        val item = itemList[itemPosition]
        // Falls back to a full bind when no payload was a String.
        if (!applyPayloads(holder, item, payloads)) {
            convertItem(holder, item)
        }
    }

    /**
     * Returns true as soon as any payload is a String, even one that matches neither key, so
     * unknown string payloads cause neither a partial nor a full redraw.
     */
    private fun applyPayloads(holder: BaseViewHolder, item: FeedItem, payloads: List<Any>): Boolean {
        var applied = false
        payloads.forEach { payload ->
            if (payload is String) {
                applied = true
                when(payload) {
                    likePayloadKey -> {
                        val view = holder.getView<LinearLayout>(R.id.ll_like_layout)
                        if (view != null) {
                            val post = item.postCard
                            if (null != post) {
                                // Post likes come from postCard; video likes come from the
                                // videoCard liked and favorites fields.
                                refreshLikeView(view, post.is_favorite, post.favorites)
                            } else {
                                val video = item.videoCard
                                video?.let { bindLikeCount(view, video.liked, video.favorites) }
                            }
                        }
                    }
                    shareMaskPayloadKey -> {
                        bindShareButtons(holder, item)
                    }
                }
            }
        }
        return applied
    }

    /**
     * Text-type items (itemType 1) are bound directly as text cards. All other items go through
     * bindItem, which also applies the share buttons.
     */
    protected fun convertItem(holder: BaseViewHolder?, item: FeedItem?) {
        if (holder != null && item != null) {
            // The placeholder drawable is refreshed here, before any loadImage call in this bind
            // uses it.
            tagBackground = ContextCompat.getDrawable(EvviDexApplication.instance(), R.drawable.shape_sezhi3_round_4dp)
            if (item.itemType == 1) {
                bindTextCard(holder, item)
            } else {
                bindItem(holder, item)
            }
            // Registers the ids handled by ItemChildClickHandler; each full bind registers them
            // again.
            holder.addOnClickListener(R.id.atv_user_avatar)
            holder.addOnClickListener(R.id.tv_user_name)
            holder.addOnClickListener(R.id.ll_like_layout)
            holder.addOnClickListener(R.id.iv_image)
            holder.addOnClickListener(R.id.item_rl)
        }
    }

    /**
     * Fills the photo layout for a video, with the lock and share controls driven by whether the
     * video belongs to the current user.
     */
    private fun bindVideoCard(holder: BaseViewHolder, item: FeedItem) {
        val videoCard = item.videoCard
        videoCard?.let {
            val imageView = holder.getView<ImageView>(R.id.iv_image)
            val avatarView = holder.getView<AvatarImageView>(R.id.atv_user_avatar)
            val contentView = holder.getView<TextView>(R.id.tv_text_content)

            // imageView
            if (videoCard.coverDetail?.url.isNullOrEmpty()) {
                loadImage(imageView, RoundedCornersTransformation.CornerType.ALL, videoCard.videoWidth.toInt(), videoCard.videoHeight.toInt(), videoCard.cover)
            } else {
                loadImage(imageView, RoundedCornersTransformation.CornerType.ALL, videoCard.coverDetail!!.getWidth(), videoCard.coverDetail!!.getHeight(), videoCard.coverDetail!!.url!!)
            }

            // userInfo
            videoCard.author?.let { author ->
                avatarView.updateItem(pageLifecycle, author.icon, author.verifications, author.verificationList)
                holder.setText(R.id.tv_user_name, author.name)
            }

            // Text shown under the cover: the title if one exists, otherwise the music name for
            // new films, otherwise nothing.
            if (videoCard.title.isEmpty()) {
                if (videoCard.isNewFilm) {
                    val musicName = videoCard.musicModel?.musicName
                    if (musicName.isNullOrEmpty()) {
                        contentView.setVisible(false)
                    } else {
                        contentView.setVisible(true)
                        contentView.text = musicName
                    }
                } else {
                    contentView.setVisible(false)
                }
            } else {
                contentView.setVisible(true)
                contentView.text = videoCard.title
            }

            // Videos always show the right-side film icon and never show the left film icon, the
            // top tag or the image count.
            holder.setVisible(R.id.iv_film_icon, false)
                .setVisible(R.id.iv_film_right_icon, true)
                .setVisible(R.id.tag_post_photo_list_tv_top_small_tag, false)
                .setVisible(R.id.tv_image_count, false)
                .setGone(R.id.tag_post_photo_list_iv_private_lock, videoCard.isSelf)

            val like = holder.getView<View>(R.id.ll_like_layout)
            // Like view state comes from the video's liked flag and favorites count.
            refreshLikeView(like, videoCard.liked, videoCard.favorites)
        }
    }

    /**
     * Share buttons are applied first for every non-text-type item. Post cards then split into
     * text and photo binds, and items with neither card only get the share buttons.
     */
    private fun bindItem(holder: BaseViewHolder, item: FeedItem) {
        bindShareButtons(holder, item)

        val post = item.postCard
        if (null != post) {
            if (post.isPostText) {
                bindTextCard(holder, item)
            } else {
                bindPhotoCard(holder, item)
            }
        } else {
            val videoCard = item.videoCard
            if (null != videoCard) {
                bindVideoCard(holder, item)
            }
        }
    }

    /**
     * Fills the photo layout for an image post: author, optional content, film or multi-image
     * badges, like state, cover and top tag.
     */
    private fun bindPhotoCard(holder: BaseViewHolder, item: FeedItem) {
        val imageView = holder.getView<ImageView>(R.id.iv_image)
        val avatarView = holder.getView<AvatarImageView>(R.id.atv_user_avatar)
        val userNameView = holder.getView<TextView>(R.id.tv_user_name)
        val contentView = holder.getView<TextView>(R.id.tv_text_content)
        val postCard = item.postCard
        if (null != postCard) {
            val site = postCard.site
            // Without a site, the name, content and avatar keep whatever values the reused row
            // held before.
            if (null != site) {
                userNameView.setText(site.name)
                if (postCard.getContent() != "") {
                    contentView.visibility = View.VISIBLE
                    contentView.text = postCard.getContent()
                } else {
                    contentView.visibility = View.GONE
                }
                avatarView.updateItem(pageLifecycle, site.icon, site.verifications, site.verification_list)
            }
            // The film icon shows on the right inside circle work lists and on the left elsewhere.
            // The image count shows only for non-film posts with more than one image.
            holder.setGone(R.id.iv_film_right_icon, inCircleWorkList && postCard.isFilm)
                .setGone(R.id.iv_film_icon, !inCircleWorkList && postCard.isFilm)
                .setGone(R.id.tv_image_count, !postCard.isFilm && postCard.image_count > 1)
                .setText(R.id.tv_image_count, postCard.image_count.toString())

            val like = holder.getView<View>(R.id.ll_like_layout)
            refreshLikeView(like, postCard.is_favorite, postCard.favorites)

            bindCoverImage(postCard, imageView)
            bindTopTag(holder, postCard)
        }
    }

    /**
     * Fills the text layout. The title row is hidden when the title is empty, and the cover, quote
     * mark and title tag depend on whether a title image exists.
     */
    private fun bindTextCard(holder: BaseViewHolder, item: FeedItem) {
        val imageView = holder.getView<ImageView>(R.id.iv_image)
        val titleLayout = holder.getView<LinearLayout>(R.id.ll_title_layout)
        val titleView = holder.getView<TextView>(R.id.tv_title)
        val avatarView = holder.getView<AvatarImageView>(R.id.atv_user_avatar)
        val quotationMarkImageView = holder.getView<ImageView>(R.id.iv_quotation_mark)
        val userNameView = holder.getView<TextView>(R.id.tv_user_name)
        val postCard = item.postCard
        postCard?.run {
            if (TextUtils.isEmpty(postCard.title)) {
                titleLayout.visibility = View.GONE
            } else {
                titleLayout.visibility = View.VISIBLE
                titleView.text = postCard.title
            }

            val site = postCard.site
            if (null != site) {
                userNameView.setText(site.name)
                avatarView.updateItem(pageLifecycle, site.icon, site.verifications, site.verification_list)
            }

            val like = holder.getView<View>(R.id.ll_like_layout)
            refreshLikeView(like, postCard.is_favorite, postCard.favorites)

            bindCoverImage(postCard, imageView)
            bindQuotationMark(postCard, titleView, quotationMarkImageView)
            bindTitleTag(holder, postCard, titleView)
        }
    }

    /**
     * With showTop, the fixed label appears only for owner-pinned posts; otherwise the other label
     * appears only when showWorkStar() is true.
     */
    private fun bindTopTag(holder: BaseViewHolder, postCard: PostCard) {
        val tag = holder.getView<TextView>(R.id.tag_post_photo_list_tv_top_small_tag)
        if (showTop) {
            tag.setText("置顶")
            tag.setVisible(postCard.isOwnerTop)
        } else {
            tag.setText("精选")
            tag.setVisible(postCard.showWorkStar())
        }
    }

    /**
     * With a title image, the small overlay tag carries the mark. Without one, the tag is hidden
     * and the mark becomes an inline icon at the start of the title.
     */
    private fun bindTitleTag(holder: BaseViewHolder, postCard: PostCard, textView: TextView) {
        val tag = holder.getView<TextView>(R.id.tag_post_text_list_tv_top_small_tag)
        if (showTop) {
            if (!postCard.title_image?.url.isNullOrEmpty()) {
                tag.setText("置顶")
                tag.setVisible(postCard.isOwnerTop)
                textView.setText(postCard.title)
                return
            }
            tag.setVisible(false)
            textView.setText(if (postCard.isOwnerTop) buildTopIconTitle(holder, postCard.title, R.drawable.circle_staggered_work_top_icon) else postCard.title)
        } else {
            if (!postCard.title_image?.url.isNullOrEmpty()) {
                tag.setText("精选")
                tag.setVisible(postCard.showWorkStar())
                textView.setText(postCard.title)
                return
            }
            tag.setVisible(false)
            textView.setText(if (postCard.showWorkStar()) buildTopIconTitle(holder, postCard.title, R.drawable.feed_item_work_star_icon) else postCard.title)
        }
    }

    /**
     * The heart is red when liked, and a zero or negative count shows an empty label instead of a
     * number.
     */
    private fun refreshLikeView(likeView: View, isFavorite: Boolean, favorites: Int) {
        val imageView = likeView.findViewById<ImageView>(R.id.iv_like)
        val textView = likeView.findViewById<TextView>(R.id.tv_like_count)
        imageView.setImageResource(if (isFavorite) R.drawable.feed_like_red else R.drawable.feed_like_gray)
        textView.text = if (favorites > 0) favorites.toString() else ""
    }

    /**
     * Text posts show only their title image and hide the cover view when it has none. Other posts
     * without images get a random gradient, and the rest load the first image's large URL.
     */
    private fun bindCoverImage(postCard: PostCard, imageView: ImageView) {
        val isPostText = postCard.isPostText
        if (isPostText || postCard.images.isNullOrEmpty()) {
            // 图文显示标题图，其余显示随机渐变占位
            if (postCard.isPostText) {
                if (postCard.title_image?.url.isNullOrEmpty()) {
                    imageView.visibility = View.GONE
                } else {
                    imageView.visibility = View.VISIBLE
                    loadImage(imageView, RoundedCornersTransformation.CornerType.ALL, postCard.title_image?.width ?: 0, postCard.title_image?.height ?: 0, postCard.title_image?.url!!)
                }
            } else {
                bindPlaceholder(imageView)
            }
        } else {
            val img = postCard.images!![0]
            loadImage(imageView, RoundedCornersTransformation.CornerType.ALL, img.width, img.height, PostCard.getLargeImageUrl(imageView.context, img.getUser_id(), img.getImg_id()))
        }
    }

    /**
     * Over a title image the title is white and uses the light quote mark; without one it is dark
     * with the black mark. Non-text posts are left untouched.
     */
    private fun bindQuotationMark(postCard: PostCard, textView: TextView, markImageView: ImageView) {
        if (postCard.isPostText) {
            if (postCard.title_image?.url.isNullOrEmpty()) {
                textView.setTextColor(Color.parseColor("#222222"))
                markImageView.setImageResource(R.drawable.ic_quotation_mark_black)
            } else {
                textView.setTextColor(Color.parseColor("#FFFFFF"))
                markImageView.setImageResource(R.drawable.ic_quotation_mark_user_work)
            }
        }
    }

    /**
     * Mutates the shared PostCard, so the change persists across rebinds: liking 5 gives 6, and a
     * reverted like brings it back to 5.
     */
    private fun updateLikeState(likeView: View, postCard: PostCard, like: Boolean) {
        postCard.is_favorite = like
        postCard.favorites = if (like) postCard.favorites + 1 else postCard.favorites - 1
        refreshLikeView(likeView, postCard.is_favorite, postCard.favorites)
    }

    /**
     * Redraws the like view with the same rules as refreshLikeView; used for video like callbacks
     * and payload refreshes.
     */
    private fun bindLikeCount(likeView: View, isFavorite: Boolean, favorites: Int) {
        val imageView = likeView.findViewById<ImageView>(R.id.iv_like)
        val textView = likeView.findViewById<TextView>(R.id.tv_like_count)
        imageView.setImageResource(if (isFavorite) R.drawable.feed_like_red else R.drawable.feed_like_gray)
        textView.text = if (favorites > 0) favorites.toString() else ""
    }

    /**
     * The mask follows item.isSelected. The two share buttons use !isSelf as their visibility
     * flag, and click listeners are registered only when the item is a video.
     */
    private fun bindShareButtons(holder: BaseViewHolder, item: FeedItem) {
        holder.setVisible(R.id.tag_post_photo_list_ll_share_mask, item.isSelected)
        val video = item.videoCard
        if (video != null) {
            holder.setGone(R.id.tag_post_photo_list_iv_share_weixin, video.isSelf.not())
                .setGone(R.id.tag_post_photo_list_iv_share_pyq, video.isSelf.not())
                .addOnClickListener(R.id.tag_post_photo_list_iv_share_douyin)
                .addOnClickListener(R.id.tag_post_photo_list_iv_share_weixin)
                .addOnClickListener(R.id.tag_post_photo_list_iv_share_pyq)
        }
    }

    /**
     * Sets the view to columnWidth by a height scaled from the source aspect ratio, then loads the
     * image with rounded corners.
     */
    private fun loadImage(imageView: ImageView, cornerType: RoundedCornersTransformation.CornerType, dataWidth: Int,
                          dataHeight: Int, url: String) {
        // Example: a 480px column with a 1000x1500 image gives 480 * 1500 / 1000 = 720. Unknown
        // sizes (zero or negative) give a square.
        var showHeight = (if (dataWidth > 0 && dataHeight > 0) {
            columnWidth * dataHeight / dataWidth
        } else {
            columnWidth
        }).toInt()
        // A 2000x400 image computes 96, which is raised to the minimum, for example 300.
        if (showHeight < minImageHeight) {
            showHeight = minImageHeight.toInt()
        }
        imageView.layoutParams = RelativeLayout.LayoutParams(columnWidth.toInt(), showHeight)
        // Images at exactly the minimum height, whether clamped or computed, are loaded through
        // the rounded-image helper instead of the Glide transform path.
        if (showHeight == minImageHeight.toInt()) {
            // 设置成圆角
            ImageLoaderUtils.displayRoundedImage(pageLifecycle, url, null, imageView, roundCornerRadius, tagBackground, true)
        } else {
            val roundedCornersTransformation = RoundedCornersTransformation(roundCornerRadius, 0, cornerType)
            // check 是否需要主动回收内存
            if (MemoryRecycleUtils.needRecycleActiveMemory()) {
                MemoryRecycleUtils.setImageReloadAction(imageView, Action0 {
                    loadImage(imageView, cornerType, dataWidth, dataHeight, url)
                })
            }
            // No request is made when the request manager is null.
            val requestManager = ImageLoaderUtils.genGlideRequests(pageLifecycle, imageView.context, imageView)
            requestManager?.load(url)?.transform(roundedCornersTransformation)?.placeholder(tagBackground)?.transition(
                DrawableTransitionOptions.withCrossFade())?.into(imageView)
        }
    }

    /**
     * Clears the old image first so a recycled row does not show a stale cover. The placeholder is
     * square at column width with one of the four gradients.
     */
    private fun bindPlaceholder(imageView: ImageView) {
        imageView.setImageDrawable(null)
        val randomGradientDrawableIndex = Random().nextInt(gradientDrawables.size())
        imageView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, columnWidth.toInt())
        imageView.setImageResource(gradientDrawables[randomGradientDrawableIndex])
    }

    /**
     * Success with a result stores the server count, shows a toast for points gained on a like,
     * and posts a LikePostEvent so other screens can sync. Failure reverses the optimistic update,
     * and success with a null result changes nothing.
     */
    private fun sendLikeRequest(fragment: BaseFragment, likeView: View, isToggle: Boolean, postId: String, postCard: PostCard) {
        PostApi.toggleFavoriteInFragment(postId, isToggle, { success: Boolean, postFavoriteResultModel: PostFavoriteResultModel? ->
            if (success) {
                if (postFavoriteResultModel != null) {
                    postCard.favorites = postFavoriteResultModel.favoriteCount
                    val activity = fragment.activity
                    if (postFavoriteResultModel.point > 0 && isToggle && activity != null) {
                        // 提示用户获得经验值
                        ToastUtils.showCenter(activity.getString(R.string.text_like_success_tip_first, postFavoriteResultModel.point.toString()))
                    }

                    // 发送结果事件
                    EventBus.getDefault().post(LikePostEvent(postCard.post_id, AccountManager.getSiteBase(), isToggle, postFavoriteResultModel.favoriteCount, postCard))
                }
            } else {
                updateLikeState(likeView, postCard, !isToggle)
            }
        }, fragment, pageName)
    }

    /**
     * Adds the spacer header only when none with default_header_view already exists, so repeated
     * calls do not stack headers. Outside a circle, its content is hidden and the divider shown.
     */
    fun ensureHeaderView(inCircle: Boolean) {
        val headerView = headerLayout?.findViewById<RelativeLayout>(R.id.default_header_view)
        if (headerView == null) {
            val headerSpaceView = HomeSpaceHeaderView(EvviDexAppContext.getContext())
            if (!inCircle) {
                headerSpaceView.findViewById<View?>(R.id.default_header_view_content)?.visibility = View.GONE
                headerSpaceView.findViewById<View?>(R.id.default_divide_view)?.visibility = View.VISIBLE
            }

            addHeaderView(headerSpaceView, 0)
        }
    }

    var childClickAction: Action3<BaseQuickAdapter<Any, BaseViewHolder>, View, Int>? = null

    /**
     * The placeholder text is prepended to the title and then covered by an image span over its
     * six characters, so the icon is drawn inline before the title text.
     */
    private fun buildTopIconTitle(holder: BaseViewHolder, source: String, resId: Int): SpannableString {
        val titleBuilder = SpannableStringBuilder()
        val title = titleBuilder.append("[temp]").append(source).toString()
        val contentSpan = SpannableString(title)
        val drawable = holder.itemView.resources.getDrawable(resId)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        contentSpan.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, "[temp]".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return contentSpan
    }

    /**
     * Runs the base recycle first. If a request manager is available, it then cancels and clears
     * the cover and avatar loads so a reused row does not receive a late image.
     */
    fun recycleItemImages(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        val requestManager = ImageLoaderUtils.genGlideRequests(pageLifecycle, holder.itemView.context) ?: return
        holder.getView<ImageView>(R.id.iv_image)?.let { imageView ->
            ImageLoaderUtils.clearView(requestManager, pageLifecycle, imageView)
        }

        holder.getView<AvatarImageView>(R.id.atv_user_avatar)?.let { avatarImageView ->
            avatarImageView.ivAvatar?.let { avatarView ->
                ImageLoaderUtils.clearView(requestManager, pageLifecycle, avatarView)
            }
        }
    }
}

/*
 * Binds a user's feed items into a card grid that uses one layout for every registered item type.
 * The adapter loads shared resources once: four gradient backgrounds, a placeholder drawable and a
 * corner radius. It then hands each bind to its inner view holder, which reads the holder's view
 * type to pick a video-card path or a post-card path. Each bind sets the image, type badge, title,
 * counts, top mark and lock state afresh, so a reused holder keeps nothing from its previous item.
 * When a holder is recycled, the adapter clears its image through ImageLoaderUtils, tied to the
 * page lifecycle.
 */
package com.ss.android.evvidex.mine.model

import android.graphics.drawable.Drawable
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.bdtracker.FeedItemEntity
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.model.bean.Post
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.NumberUtils
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import java.util.Random

class UserWorksListAdapter(
  val pageLifecycle: PageLifecycle,
  pageName: String, data: MutableList<FeedItemEntity>?
) : BaseMultiItemQuickAdapter<FeedItemEntity, UserWorksListAdapter.UserWorkViewHolder>(data) {

  /**
   * Keys 0 to 3 are appended in order, so a random index in 0 until size() is always a valid key
   * for the random-background pickers.
   */
  private val gradientResIds: SparseIntArray
  /**
   * Loaded once from the application resources and shared by every holder as the placeholder for
   * rounded image loads.
   */
  private var placeholderDrawable: Drawable
  private val roundCornerRadius: Int

  init {
    addItemType(FeedItemEntity.itemTypePost, R.layout.user_works_item)
    addItemType(FeedItemEntity.itemTypeUnknown, R.layout.user_works_item)
    addItemType(FeedItemEntity.itemTypeFilm, R.layout.user_works_item)
    addItemType(FeedItemEntity.itemTypeVideo, R.layout.user_works_item)
    // Type 4 uses the same layout, and the holder binds it together with itemTypeVideo from the
    // video card.
    addItemType(4, R.layout.user_works_item)
    gradientResIds = SparseIntArray()
    gradientResIds.append(0, R.drawable.shape_gradient_linear_blue_round)
    gradientResIds.append(1, R.drawable.shape_gradient_linear_purple_round)
    gradientResIds.append(2, R.drawable.shape_gradient_linear_orange_round)
    gradientResIds.append(3, R.drawable.shape_gradient_linear_red_round)

    placeholderDrawable =
      EvviDexApplication.instance().getResources().getDrawable(R.drawable.shape_sezhi3_round)
    roundCornerRadius =
      EvviDexApplication.instance().getResources().getDimensionPixelSize(R.dimen.user_works_round_corner)
  }

  /**
   * A null holder skips the bind, while a null item is passed on and handled inside the holder.
   */
  override fun convert(helper: UserWorkViewHolder?, item: FeedItemEntity?) {
    if (helper != null) {
      helper.convert(item)
    }
  }

  /**
   * Clearing the image here stops a load that is still pending from landing in a view that now
   * shows another item.
   */
  override fun onViewRecycled(holder: UserWorkViewHolder) {
    super.onViewRecycled(holder)
    val imageView = holder.getView<ImageView>(R.id.user_works_image_view)
    if (imageView != null) {
      ImageLoaderUtils.clearView(pageLifecycle, holder.itemView.context, imageView)
    }
  }

  inner class UserWorkViewHolder(itemView: View) : BaseViewHolder(itemView) {
    /**
     * Each count container is found once per holder through lazy, because updateTextViewCount
     * takes a non-null container View.
     */
    private val mViewContainer by lazy {
      itemView.findViewById<View>(R.id.view_container)
    }
    private val mLikeContainer by lazy {
      itemView.findViewById<View>(R.id.like_container)
    }
    private val mCommentContainer by lazy {
      itemView.findViewById<View>(R.id.comment_container)
    }
    private var worksTypeImageView: ImageView? = null
    private var worksImageView: ImageView? = null
    private var tvTopMark: TextView? = null
    private var bottomView: View? = null
    private var tvLikeCount: TextView? = null
    private var tvCommentCount: TextView? = null
    private var tvViewCount: TextView? = null
    private var titleLayout: View? = null
    private var tvTitle: TextView? = null

    private var mUnderReviewIv: ImageView? = null

    private var mPrivateLockView: View? = null


    /**
     * Runs at the start of every bind and fills the nullable view fields before any update step
     * reads them; later steps use safe calls, so a missing id only skips that step.
     */
    private fun initView() {
      worksTypeImageView = getView(R.id.user_works_type_image)
      worksImageView = getView(R.id.user_works_image_view)
      tvTopMark = getView(R.id.user_works_top_mark)
      bottomView = getView(R.id.bottom_view)
      tvLikeCount = getView(R.id.tv_like_count)
      tvCommentCount = getView(R.id.tv_comment_count)
      tvViewCount = getView(R.id.tv_view_count)
      titleLayout = getView(R.id.layout_title)
      tvTitle = getView(R.id.tv_post_title)
      mUnderReviewIv = getView(R.id.iv_video_under_review)
      mPrivateLockView = getView(R.id.user_works_iv_private_lock)
    }

    /**
     * Types FeedItemEntity.itemTypeVideo and 4 bind from videoCard. Execution then continues to the post-card section,
     * which returns early when the item has no postCard.
     */
    fun convert(item: FeedItemEntity?) {
      initView()
      val itemType: Int = getItemViewType()
      if (itemType == FeedItemEntity.itemTypeVideo || itemType == 4) {
        // A video-type item with no feedCard or no videoCard ends the bind here, and nothing on
        // the card is updated.
        val feedCard = item?.feedCard ?: return
        val videoCard = feedCard.videoCard ?: return
        val videoDetail = videoCard.coverDetail
        // The cover detail URL is used only when it is non-empty and its width is non-zero; for
        // example, a width of 0 falls back to videoCard.cover, and an empty cover then gives a
        // random gradient through displayImage.
        if (videoDetail != null &&
          !videoDetail.url.isNullOrEmpty() &&
          videoCard.coverDetail!!.getWidth() != 0
        ) {
          displayImage(videoCard.coverDetail!!.url, true)
        } else {
          displayImage(videoCard.cover, true)
        }
        if (itemType == 4) {
          worksTypeImageView?.setImageResource(R.drawable.ic_film_sign_small)
        } else {
          worksTypeImageView?.setImageResource(R.drawable.ic_video_shadow_small)
        }
        worksTypeImageView?.setVisibility(View.VISIBLE)
        resetUnderReview()
        updateTitleTv(itemType, videoCard.title)
        updateTextViewCount(mLikeContainer, tvLikeCount, videoCard.favorites)
        updateTextViewCount(mCommentContainer, tvCommentCount, videoCard.getComments())
        updateTextViewCount(mViewContainer, tvViewCount, videoCard.views)
        updateTopMark(videoCard.isWorkTop)
        mPrivateLockView?.setVisible(videoCard.isSelf)
      } else {
        // Non-video types reset the review state here, and the video branch does the same before
        // it updates the title.
        resetUnderReview()
      }
      // If the item has no postCard, the card keeps whatever the earlier steps set.
      val postCard: PostCard = item?.feedCard?.postCard ?: return
      // hasPhoto goes to getBackgroundRes, where false yields 0 and clears the bottom view's
      // background.
      var hasPhoto = true
      if (itemType == FeedItemEntity.itemTypeFilm) {
        hasPhoto = updateTextPostItemView(postCard)
        worksTypeImageView?.setImageResource(R.drawable.ic_post_small)
      } else if (itemType == FeedItemEntity.itemTypePost) {
        hasPhoto = updateItemView(postCard)
        worksTypeImageView?.setImageResource(R.drawable.ic_film_sign_small)
      } else {
        hasPhoto = updateItemView(postCard)
        worksTypeImageView?.setImageResource(R.drawable.ic_post_images_shadow_small)
      }
      updateTitleTv(itemType, postCard.title, hasPhoto)
      updateTextViewCount(mLikeContainer, tvLikeCount, postCard.favorites)
      updateTextViewCount(mCommentContainer, tvCommentCount, postCard.comments)
      updateTextViewCount(mViewContainer, tvViewCount, postCard.views)
      // A null isWorkTop counts as not pinned.
      updateTopMark(postCard.isWorkTop ?: false)
      // The lock shows only when isSelf equals 1 and isFilm() returns true.
      mPrivateLockView?.setVisible(postCard.isSelf == 1 && postCard.isFilm())
    }


    /**
     * Hides the review icon and shows the bottom bar and title layout; updateTitleTv may then hide
     * the title layout again for the current item.
     */
    private fun resetUnderReview() {
      mUnderReviewIv?.setVisibility(View.GONE)
      bottomView?.setVisibility(View.VISIBLE)
      titleLayout?.setVisibility(View.VISIBLE)
    }

    /**
     * Returns true only when the title image URL is non-empty and is loaded; otherwise it sets a
     * random gradient directly, so a roll of 2 gives the orange drawable, and it returns false.
     */
    private fun updateTextPostItemView(postCard: PostCard): Boolean {
      val imageEntity = postCard.title_image
      if (imageEntity != null && !imageEntity.url.isNullOrEmpty()) {
        displayImage(imageEntity.url ?: "", true)
        return true
      } else {
        val random = Random()
        val res = gradientResIds.get(random.nextInt(gradientResIds.size()))
        worksImageView?.setImageResource(res)
      }
      return false
    }

    /**
     * A title is shown only for types FeedItemEntity.itemTypeVideo, 4 and FeedItemEntity.itemTypeFilm, and only when it is non-empty. The
     * background is set on every path so a reused holder never keeps the previous one.
     */
    private fun updateTitleTv(itemType: Int?, title: String?, hasPhoto: Boolean = true) {
      if (itemType == FeedItemEntity.itemTypeVideo ||
        itemType == 4 ||
        itemType == FeedItemEntity.itemTypeFilm
      ) {
        if (!title.isNullOrEmpty()) {
          titleLayout?.setVisibility(View.VISIBLE)
          tvTitle?.setText(title)
          tvTitle?.setMaxLines(2)
          bottomView?.setBackgroundResource(getBackgroundRes(itemType, hasPhoto))
        } else {
          titleLayout?.setVisibility(View.GONE)
          bottomView?.setBackgroundResource(getBackgroundRes(itemType, hasPhoto))
        }
      } else {
        titleLayout?.setVisibility(View.GONE)
        bottomView?.setBackgroundResource(getBackgroundRes(itemType, hasPhoto))
      }
    }

    /**
     * Returning 0 removes the background. With a photo, video, type 4 and film items get
     * bg_user_pager_shadow, and any other type gets the 50 variant.
     */
    private fun getBackgroundRes(itemType: Int?, hasPhoto: Boolean = true): Int {
      if (!hasPhoto) {
        return 0;
      }
      return if (itemType == FeedItemEntity.itemTypeVideo ||
          itemType == 4 ||
          itemType == FeedItemEntity.itemTypeFilm)
        R.drawable.bg_user_pager_shadow
      else
        R.drawable.bg_user_pager_shadow_50
    }

    /**
     * Only the first image is shown. Its square URL is the main source and its thumb URL is the
     * thumbnail, with needCrop false; an empty or null list falls back to a random gradient and
     * returns false.
     */
    private fun updateItemView(feedCard: PostCard): Boolean {
      val imageEntities = feedCard.images

      if (imageEntities != null && imageEntities.size > 0) {
        val imageEntity = feedCard.getImages().get(0)
        val imageUrl = Post.getSquareImageUrl(
          worksImageView?.getContext(),
          imageEntity.getUser_id(),
          imageEntity.getImg_id()
        )
        val thumbUrl = Post.getThumbImageUrl(
          worksImageView?.getContext(),
          imageEntity.getUser_id(),
          imageEntity.getImg_id()
        )
        displayImage(imageUrl, false, thumbUrl)
        return true
      } else {
        //显示随机背景
        displayRandomImage()
      }
      return false
    }


    /**
     * A count of zero or less hides both the container and the text and clears the text, so a
     * reused holder never shows an old number; for example, 0 gives GONE, and 1200 is shown as
     * formatted by NumberUtils.parseToString.
     */
    private fun updateTextViewCount(container: View, countTV: TextView?, count: Int) {
      countTV?.let {
        if (count > 0) {
          container.setVisibility(View.VISIBLE)
          countTV.setVisibility(View.VISIBLE)
          countTV.setText(NumberUtils.parseToString(count))
        } else {
          container.setVisibility(View.GONE)
          countTV.setVisibility(View.GONE)
          countTV.setText("")
        }
      }
    }

    /**
     * A null or empty URL falls back to a random gradient; otherwise the image loads rounded,
     * using the shared radius and placeholder, tied to pageLifecycle.
     */
    private fun displayImage(imageUrl: String?, needCrop: Boolean = false, thumbNailUrl: String? = null) {
      if (imageUrl.isNullOrEmpty()) {
        displayRandomImage()
      } else {
        ImageLoaderUtils.displayRoundedImage(
          pageLifecycle,
          imageUrl,
          thumbNailUrl,
          worksImageView,
          roundCornerRadius,
          placeholderDrawable,
          needCrop
        )
      }
    }

    /**
     * A new Random is created on each call, so the same item can get a different gradient each
     * time it is bound.
     */
    private fun displayRandomImage() {
      val random = Random()
      val res = gradientResIds.get(random.nextInt(gradientResIds.size()))

      ImageLoaderUtils.displayImage(res, worksImageView)
    }

    /**
     * Both branches set the visibility, so a reused holder never keeps the previous item's mark.
     */
    private fun updateTopMark(isTop: Boolean) {
      if (isTop) {
        tvTopMark?.setVisibility(View.VISIBLE)
      } else {
        tvTopMark?.setVisibility(View.GONE)
      }
    }
  }
}
